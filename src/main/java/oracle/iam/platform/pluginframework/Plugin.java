package oracle.iam.platform.pluginframework;

/**
 * A plug-in definition: the plug-in point it serves, its ID (the class that implements it), its
 * name and its version.
 */
public class Plugin {

    private final String pluginPointID;
    private final String pluginID;
    private final String name;
    private final String version;

    /**
     * Nothing is checked. PluginReader gives an empty name or version, not null, when the
     * attribute is absent.
     */
    public Plugin(String pluginPointID, String pluginID, String name, String version) {
        this.pluginPointID = pluginPointID;
        this.pluginID = pluginID;
        this.name = name;
        this.version = version;
    }

    public String getPluginPointID() {
        return pluginPointID;
    }

    public String getPluginID() {
        return pluginID;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "Plugin[point=" + pluginPointID + ", id=" + pluginID + ", name=" + name + ", version=" + version + "]";
    }
}
