/*
 * Stand-in for the metadata repository (MDS), which no registry serves: the repository is a folder,
 * and the document /metadata/a/b.xml is the file metadata/a/b.xml below it.
 */
package oracle.mds.core;

import java.nio.file.Files;

public class MDSSession {

    private boolean released;

    MDSSession() {
    }

    /**
     * Reads the document; one that is no longer there raises MetadataNotFoundException.
     */
    public MetadataObject getMetadataObject(MOReference ref) throws MetadataNotFoundException {
        if (released) {
            throw new IllegalStateException("The session has been released");
        }
        if (!Files.isRegularFile(ref.getFile())) {
            throw new MetadataNotFoundException("Metadata object " + ref.getAbsoluteName() + " not found");
        }
        return new MetadataObject(ref.getFile());
    }

    /**
     * Ends the session; it reads no document after this.
     */
    public void release() {
        released = true;
    }
}
