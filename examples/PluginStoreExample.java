import oracle.iam.platform.pluginframework.InternalStore;

/**
 * Loads the plug-in definitions of the metadata repository named by -Diam.mds.root and answers
 * lookups for the point java.lang.Runnable.
 */
public class PluginStoreExample {

    public static void main(String[] args) throws Exception {
        String point = "java.lang.Runnable";
        // The store reads the repository through Platform, so -Diam.mds.root must be set before
        // this line.
        InternalStore store = new InternalStore();
        System.out.println("Plug-in IDs of " + point + ": " + store.getAllPluginIDs(point));
        System.out.println("Plug-in names: " + store.getAllPluginNames(point));
        System.out.println("Versions of java.lang.Thread: " + store.getAllVersions("java.lang.Thread"));
        System.out.println("By name and version: " + store.getPluginByName(point, "ThreadPlugin", "1.0"));
        // Gives null when no definition of java.lang.Thread for this point has version 1.0.
        System.out.println("Instance: " + store.getPluginInstance(point, "java.lang.Thread", "1.0"));
    }
}
