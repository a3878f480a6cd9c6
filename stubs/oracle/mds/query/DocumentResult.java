/*
 * Stand-in for the metadata repository (MDS), which no registry serves: the repository is a folder,
 * and the document /metadata/a/b.xml is the file metadata/a/b.xml below it.
 */
package oracle.mds.query;

import oracle.mds.core.MOReference;

/**
 * A document that a query found.
 */
public class DocumentResult {

    private final MOReference name;

    DocumentResult(MOReference name) {
        this.name = name;
    }

    public MOReference getMOName() {
        return name;
    }
}
