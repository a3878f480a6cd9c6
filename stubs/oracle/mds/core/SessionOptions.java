/*
 * Stand-in for the metadata repository (MDS), which no registry serves: the repository is a folder,
 * and the document /metadata/a/b.xml is the file metadata/a/b.xml below it.
 */
package oracle.mds.core;

/**
 * Options of a session; a folder has no transactions or customizations, so they change nothing.
 */
public class SessionOptions {

    public SessionOptions(IsolationLevel isolationLevel, Object customizationConfig, Object locale) {
    }
}
