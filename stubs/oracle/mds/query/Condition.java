/*
 * Stand-in for the metadata repository (MDS), which no registry serves: the repository is a folder,
 * and the document /metadata/a/b.xml is the file metadata/a/b.xml below it.
 */
package oracle.mds.query;

import oracle.mds.core.MetadataObject;
import oracle.mds.core.MOReference;

/**
 * A test that a document of the repository passes or fails.
 */
public abstract class Condition {

    abstract boolean matches(MOReference ref, MetadataObject document);

    /**
     * Passes the documents that pass both conditions.
     */
    public Condition and(Condition other) {
        Condition first = this;
        return new Condition() {
            boolean matches(MOReference ref, MetadataObject document) {
                return first.matches(ref, document) && other.matches(ref, document);
            }
        };
    }
}
