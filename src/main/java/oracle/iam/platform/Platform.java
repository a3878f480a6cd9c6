package oracle.iam.platform;

import java.nio.file.Paths;

import oracle.mds.core.MDSInstance;

/**
 * Access to the platform's shared services.
 */
public final class Platform {

    /** System property naming the folder that holds the metadata repository. */
    public static final String MDS_ROOT_PROPERTY = "iam.mds.root";

    private static MDSInstance mdsInstance;

    private Platform() {
    }

    /**
     * The metadata repository, opened on first use.
     */
    public static synchronized MDSInstance getMDSInstance() {
        // Opened once and then kept; a later change of iam.mds.root is not seen. An unset property
        // makes Paths.get fail here.
        if (mdsInstance == null) {
            mdsInstance = new MDSInstance(Paths.get(System.getProperty(MDS_ROOT_PROPERTY)));
        }
        return mdsInstance;
    }
}
