/*
 * Stand-in for the metadata repository (MDS), which no registry serves: the repository is a folder,
 * and the document /metadata/a/b.xml is the file metadata/a/b.xml below it.
 */
package oracle.mds.query;

import oracle.mds.core.MetadataObject;
import oracle.mds.core.MOReference;

/**
 * Passes the documents that hold an element of the given name.
 */
public class ElementCondition extends Condition {

    private final QueryItem element;

    ElementCondition(QueryItem element) {
        this.element = element;
    }

    boolean matches(MOReference ref, MetadataObject document) {
        String namespace = element.namespace.isEmpty() ? null : element.namespace;
        return document.getDocument().getElementsByTagNameNS(namespace, element.localName).getLength() > 0;
    }
}
