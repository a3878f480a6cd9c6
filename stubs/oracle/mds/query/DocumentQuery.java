/*
 * Stand-in for the metadata repository (MDS), which no registry serves: the repository is a folder,
 * and the document /metadata/a/b.xml is the file metadata/a/b.xml below it.
 */
package oracle.mds.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.MOReference;

/**
 * Finds the documents of the repository that pass a condition; a file that is not well-formed XML
 * is no document.
 */
public class DocumentQuery {

    private final MDSInstance instance;
    private final Condition condition;

    DocumentQuery(MDSInstance instance, Condition condition) {
        this.instance = instance;
        this.condition = condition;
    }

    public Iterator<DocumentResult> execute() {
        List<DocumentResult> results = new ArrayList<DocumentResult>();
        MDSSession session = instance.createSession(null, null);
        for (MOReference ref : instance.listDocuments()) {
            MetadataObject document;
            try {
                document = session.getMetadataObject(ref);
            } catch (MetadataNotFoundException | IllegalStateException e) {
                continue;
            }
            if (condition.matches(ref, document)) {
                results.add(new DocumentResult(ref));
            }
        }
        return results.iterator();
    }
}
