package oracle.iam.platform.pluginframework;

/**
 * Thrown when a plug-in definition cannot be read or a plug-in cannot be created.
 */
public class PluginException extends Exception {

    /**
     * The cause may be null, as when PluginReader finds a required attribute missing.
     */
    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
