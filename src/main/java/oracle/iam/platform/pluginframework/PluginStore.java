/*
 * Lookups over registered plug-in definitions, as lists or single definitions, keyed by plug-in
 * point, plug-in ID, name and version, plus creation of a plug-in's instance and retrieval of its
 * META-INF documents.
 */
package oracle.iam.platform.pluginframework;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Answers lookups of the registered plug-ins and creates their instances.
 */
public interface PluginStore {

    List<String> getAllPluginIDs(String pluginPointID) throws PluginStoreException;

    List<String> getAllPluginNames(String pluginPointID) throws PluginStoreException;

    List<Plugin> getAllPlugins(String pluginPointID) throws PluginStoreException;

    /**
     * This lookup takes only a plug-in ID, while every other lookup here also names a plug-in
     * point.
     */
    List<String> getAllVersions(String pluginID) throws PluginStoreException;

    Plugin getPlugin(String pluginPointID, String pluginID) throws PluginStoreException;

    Plugin getPlugin(String pluginPointID, String pluginID, String version) throws PluginStoreException;

    Plugin getPluginByName(String pluginPointID, String pluginName) throws PluginStoreException;

    Plugin getPluginByName(String pluginPointID, String pluginName, String version) throws PluginStoreException;

    /**
     * Has two failure kinds: PluginStoreException when the lookup cannot be answered, and
     * PluginException when the plug-in cannot be created.
     */
    Object getPluginInstance(String pluginPointID, String pluginID, String version)
        throws PluginStoreException, PluginException;

    Object getPluginInstance(String pluginPointID, String pluginID) throws PluginStoreException, PluginException;

    List<Document> getPluginMETAINFDocs(String pluginPointID, String pluginID, String version)
        throws PluginStoreException, PluginException;
}
