package oracle.iam.platform.pluginframework;

import java.util.logging.Logger;

/**
 * Logger of the plug-in framework; a message code such as IAM-1054000 is printed as its text from
 * the pluginframework resource bundle.
 */
public final class Loggers {

    /**
     * The bundle is named as a class; each record's message is a code such as IAM-1054000.
     */
    public static final Logger LOGGER =
        Logger.getLogger("oracle.iam.platform.pluginframework", "oracle.iam.platform.pluginframework.resources.LRB");

    private Loggers() {
    }
}
