/*
 * Stand-in for the metadata repository (MDS), which no registry serves: the repository is a folder,
 * and the document /metadata/a/b.xml is the file metadata/a/b.xml below it.
 */
package oracle.mds.core;

public class MetadataNotFoundException extends Exception {

    public MetadataNotFoundException(String message) {
        super(message);
    }

    public void printErrorMessage() {
        System.err.println(getMessage());
    }
}
