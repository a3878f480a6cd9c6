/*
 * Stand-in for the metadata repository (MDS), which no registry serves: the repository is a folder,
 * and the document /metadata/a/b.xml is the file metadata/a/b.xml below it.
 */
package oracle.mds.core;

public enum IsolationLevel {
    READ_COMMITTED
}
