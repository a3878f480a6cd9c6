/*
 * Stand-in for the metadata repository (MDS), which no registry serves: the repository is a folder,
 * and the document /metadata/a/b.xml is the file metadata/a/b.xml below it.
 */
package oracle.mds.core;

import java.nio.file.Path;

/**
 * Reference to one document; it also serves as the document's name.
 */
public class MOReference {

    private final String absoluteName;
    private final Path file;

    public MOReference(String absoluteName, Path file) {
        this.absoluteName = absoluteName;
        this.file = file;
    }

    public String getAbsoluteName() {
        return absoluteName;
    }

    public MOReference getMDSReference() {
        return this;
    }

    public MOReference getMOReference() {
        return this;
    }

    Path getFile() {
        return file;
    }
}
