package oracle.iam.platform.pluginframework;

/**
 * Thrown when the plug-in store cannot answer a lookup.
 */
public class PluginStoreException extends Exception {
}
