package oracle.iam.platform.pluginframework;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.xml.transform.dom.DOMSource;

import oracle.iam.platform.Platform;
import oracle.iam.platform.pluginframework.resources.LRB;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;
import oracle.mds.query.QueryItem;

import org.w3c.dom.Document;

/**
 * This class is used to get the 'plug-in instance', based on the plug-in point
 * ID, plug-in ID and version, from the plug-in definitions stored in MDS under
 * /metadata. It implements {@link PluginStore} and all the methods which fetch
 * the 'plug-in instance'.
 * 
 */

public class InternalStore implements PluginStore
{
    /**
     * Plug-in definitions read once in the constructor; every lookup below scans this list, so
     * definitions added to MDS later are not seen by this instance.
     */
    private List<Plugin> allPlugins; 
    public InternalStore() 
    {
        MDSInstance mdsInstance = Platform.getMDSInstance();
        // READ_COMMITTED session used only to fetch each matched document; the query itself runs
        // against the instance, not this session.
        MDSSession sess = mdsInstance.createSession(new SessionOptions(IsolationLevel.READ_COMMITTED,null,null), null);
        Condition condition = getCondition();
        DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance,condition);
        Iterator<DocumentResult> results = docQuery.execute();
        allPlugins = new ArrayList<Plugin>();
        while (results.hasNext()) 
        {
            DocumentResult result = results.next(); 
            MOReference moref =result.getMOName().getMDSReference().getMOReference();
            MetadataObject mobj = null;
            try 
            {
                mobj = sess.getMetadataObject(moref);
            }
            catch (MetadataNotFoundException e) 
            {
                // A document listed by the query but gone by fetch time is reported and skipped,
                // so one missing object does not stop loading the rest.
                e.printErrorMessage();
                continue;
            }
            Document pluginXML = mobj.getDocument();
            try 
            {
                // Schema validation runs only when a validator is configured; without one every
                // document goes straight to the reader.
                if (PluginFramework.getSchemaValidator() != null) 
                {
                    Loggers.LOGGER.log(Level.FINEST, "IAM-1052007", result.getMOName()
                                    .getAbsoluteName());
                    PluginFramework.getSchemaValidator().validate(
                                    new DOMSource(pluginXML));    
                }
            }
            catch (Exception e) 
            {
                // Any validation failure drops the whole document, not single plug-ins inside it.
                Loggers.LOGGER
                                .log(Level.WARNING, "IAM-1050029", new Object[]{result.getMOName().getAbsoluteName(),PluginFramework.getStackTrace(e)});
                continue;
            }
            try 
            {
                List<Plugin> plugins = new PluginReader().extractPlugins(pluginXML);
                // Validation runs before addAll, so a plug-in whose classes are missing or
                // mismatched never reaches allPlugins.
                validate(plugins);
                allPlugins.addAll(plugins);
            }
            catch (PluginException e) 
            {
                // A read or validation PluginException drops the whole document; already-loaded
                // documents are kept.
                Loggers.LOGGER.log(Level.SEVERE, "IAM-1050023", result.getMOName().getAbsoluteName());
            }
        }
        sess.release();
    }
    
    /**
     * Removes, in place, each plug-in whose class cannot be loaded or does not implement or extend
     * its plug-in point class. Offenders are gathered first and removed after the loop, because
     * removing while iterating the list would throw ConcurrentModificationException.
     */
    private void validate(List<Plugin> plugins)
    {
        List<Plugin> toRemove = new ArrayList<Plugin> ();
        for (Plugin plugin:plugins)
        {
            String pluginPointID = plugin.getPluginPointID();
            String pluginID = plugin.getPluginID();
            Loggers.LOGGER.log (Level.FINE, "Validating pluign..  "+ plugin);
            Class<?> pluginClass;
            try
            {
                pluginClass = Thread.currentThread().getContextClassLoader().loadClass(pluginID);
                Class<?> pluginPointClass = Thread.currentThread().getContextClassLoader().loadClass(pluginPointID);
                if (!pluginPointClass.isAssignableFrom(pluginClass)){
                    Object[] params = {pluginID,pluginPointID};
                    Loggers.LOGGER.log (Level.WARNING, "IAM-1054000" , params);
                    toRemove.add (plugin);
                }
            }catch(ClassNotFoundException cnfe)
            {
                // The exception message is matched against both IDs to pick which warning to log;
                // if it matches neither, no warning is written but the plug-in is still removed.
                String clsName = cnfe.getMessage();
                if (clsName.equals (pluginID)){
                    Object[] params = {pluginID,pluginPointID};
                    Loggers.LOGGER.log (Level.WARNING, "IAM-1054002" , params);
                }else if (clsName.equals (pluginPointID)){
                    Object[] params = {pluginPointID,pluginID};
                    Loggers.LOGGER.log (Level.WARNING, "IAM-1054001" , params);
                }
                toRemove.add(plugin);
            }
        }
        plugins.removeAll(toRemove);
    }

    /**
     * Matches every document under /metadata, at any depth, whose XML contains an oimplugins
     * element.
     */
    private Condition getCondition()
    {
        QueryItem tag = new QueryItem("", "oimplugins");
        ElementCondition elementcondition = ConditionFactory.createElementCondition(tag);
        NameCondition filecondition = ConditionFactory.createNameCondition("/metadata","%", true);
        return filecondition.and(elementcondition);
    }
    
    /**
     * This method returns all the 'pluginIDs' registered for the given <tt>pluginPointID</tt>.
     * 
     * @param pluginPointID the name of the plugin-point to which this plug-in belongs.
     * @return List<String> the list of pluginIDs for the given <tt>pluginPointID</tt>.
     * @throws PluginStoreException
     */
    @Override
    public List<String> getAllPluginIDs(String pluginPointID)
                    throws PluginStoreException
    {
        return getAllPluginIDsOrNames(pluginPointID, 0); 
    }
    
    /**
     * This method returns all the 'plugin names' registered for the given <tt>pluginPointID</tt>.
     * 
     * @param pluginPointID the name of the plugin-point to which this plug-in belongs.
     * @return List<String> the list of plugin names for the given <tt>pluginPointID</tt>.
     * @throws PluginStoreException
     */
    @Override
    public List<String> getAllPluginNames(String pluginPointID)
                    throws PluginStoreException
    {
        return getAllPluginIDsOrNames (pluginPointID,1);
    }
    
    /**
     * type 0 collects plug-in IDs; any other value collects names. Order follows allPlugins, and
     * duplicates are kept. An unknown point gives an empty list, never null.
     */
    private List<String> getAllPluginIDsOrNames(String pluginPointID , int type)
    throws PluginStoreException
    {
        //type = 0 ->list of ids   else name
        List<String> pluginIDs = new ArrayList<String>();
        for (Plugin plugin: allPlugins)
        {
            // Calling equals on the argument means a null pluginPointID throws
            // NullPointerException; a null stored value simply does not match.
            if (pluginPointID.equals (plugin.getPluginPointID()))
            {
                if (type == 0)
                    pluginIDs.add (plugin.getPluginID());
                else
                    pluginIDs.add (plugin.getName());
            }
        }
        return pluginIDs;
    }
    /**
     * This method returns the list of registered plugins.
     * 
     * @param pluginPointID the name of the plugin-point to which this plug-in belongs.
     * @return List<Plugin> the list of registered plugins.
     * @throws PluginStoreException
     */
    @Override
    public List<Plugin> getAllPlugins(String pluginPointID)
                    throws PluginStoreException
    {
        List<Plugin> plugins = new ArrayList<Plugin>();
        for (Plugin plugin: allPlugins)
        {
            if(pluginPointID.equals (plugin.getPluginPointID()))
                plugins.add (plugin);
        }
        return plugins;
    }

    /**
     * This method returns all the 'versions' registered for the given <tt>pluginID</tt>.
     * 
     * @param pluginID
     *            the ID of the plugin
     * @return List<String> the list of versions for the given plugin
     * @throws PluginStoreException
     */
    @Override
    public List<String> getAllVersions(String pluginID)
                    throws PluginStoreException
    {
        List<String> versions = new ArrayList<String>();
        for (Plugin plugin: allPlugins)
        {
            // Versions are gathered across all plug-in points that share this pluginID.
            if(pluginID.equals (plugin.getPluginID()))
                versions.add (plugin.getVersion());
        }
        return versions;
    }

    /**
     * The method returns 'template' if the plugin is registered,
     * otherwise null.
     * 
     * @param pluginPointID the plug-in point to which the plug-in belong
     * @param pluginID the given pluginID
     * @return Plugin
     * @throws PluginStoreException
     */
    @Override
    public Plugin getPlugin(String pluginPointID, String pluginID)
                    throws PluginStoreException
    {
        Plugin returnPlugin = null;
        for (Plugin plugin: allPlugins)
        {
            // The loop does not break, so when several entries match, the last one loaded wins.
            if (pluginPointID.equals (plugin.getPluginPointID()) && pluginID.equals (plugin.getPluginID()))
                returnPlugin = plugin;
        }
        return returnPlugin; 
    }

    /**
     * This method returns the 'template' for the given <tt>pluginID</tt>,
     * <tt>pluginPointID</tt> and <tt>version</tt>, if the plugin with version
     * <tt>version</tt> is registered, otherwise null.
     * 
     * @param pluginPointID the plug-in point to which the plug-in belong
     * @param pluginID the pluginID
     * @param version
     *            the version of the plugin.
     * @return Plugin the plugin
     * @throws PluginStoreException
     */
    @Override
    public Plugin getPlugin(String pluginPointID, String pluginID, String version)
                    throws PluginStoreException
    {
        Plugin returnPlugin = null;
        for (Plugin plugin: allPlugins)
        {
            if (pluginPointID.equals (plugin.getPluginPointID()) && pluginID.equals (plugin.getPluginID()) && version.equals (plugin.getVersion()))
                returnPlugin = plugin;
        }
        return returnPlugin;
    }       

   
    /**
     * This method returns the 'template' of a plug-in which matches <tt>pluginName</tt>.  
     * @param pluginPointID the ID of the plugin-point to which this plug-in belongs
     * @param pluginName
     *            the name of the plugin
     * @return Plugin the plug-in
     * @throws PluginStoreException
     */
    @Override
    public Plugin getPluginByName(String pluginPointID, String pluginName)
                    throws PluginStoreException
    {
        Plugin matchedPlugin = null;
        for (Plugin plugin: allPlugins)
        {
            if (pluginPointID.equals (plugin.getPluginPointID()) && pluginName.equals (plugin.getName()))
                matchedPlugin = plugin;
        }
        return matchedPlugin;
    }
    
    /**
     * This method returns the 'template' of a plug-in
     * <tt>{@link Plugin}</tt> which matches <tt>pluginName</tt> and <tt>version<tt> 
     * 
     * @param pluginPointID the ID of the plugin-point to which this plug-in belongs
     * @param pluginName
     *            the name of the plugin
     * @param version
     *              the version of the plugin
     * @return Plugin the plug-in
     * @throws PluginStoreException
     */
    @Override
    public Plugin getPluginByName(String pluginPointID, String pluginName,String version)
                    throws PluginStoreException
    {
        Plugin matchedPlugin = null;
        for (Plugin plugin: allPlugins)
        {
            if (pluginPointID.equals (plugin.getPluginPointID()) && pluginName.equals (plugin.getName()) && version.equals (plugin.getVersion()))
                matchedPlugin = plugin;
        }
        return matchedPlugin;
    }
    

    /**
     * This method returns the an instance of the plug-in registered for the
     * given <tt>pluginID</tt> and <tt>pluginPointID</tt>.
     * 
     * @param pluginPointID the plug-in point to which the plug-in belong
     * @param pluginID
     *            the ID of the plugin
     * @param version
     *            the version of the plugin
     * @return Object the plugin.
     * @throws PluginStoreException
     *             , PluginException
     */
    @Override
    public Object getPluginInstance(String pluginPointID, String pluginID,
                    String version) throws PluginStoreException, PluginException
    {
        // Returns null, not an exception, when no matching definition is registered.
        Plugin plugin = getPlugin (pluginPointID,pluginID,version);
        if (plugin != null)
        {
            try
            {
                Class pluginClass = Thread.currentThread().getContextClassLoader().loadClass(pluginID);
                // Needs a public no-argument constructor; any load or instantiation failure is
                // logged and rethrown as PluginException.
                return pluginClass.newInstance();
            }
            catch (Exception e)
            {
                Object[] params = {e.getMessage()};
                Loggers.LOGGER.log(Level.SEVERE, "IAM-1050006", params);
                throw new PluginException(LRB.DEFAULT.getString("IAM-1050007", params), e);
            }
        }
        return null;
    }
    
    /**
     * Returns an instance of the plugin if <tt>pluginID implements pluginPointID</tt>
     * @param pluginPointID interface name
     * @param pluginID implementation name
     * @return plugin instance
     * @throws PluginStoreException
     * @throws PluginException
     */
    @Override
    public Object getPluginInstance(String pluginPointID, String pluginID)
                    throws PluginStoreException, PluginException
    {
        // Unlike the three-argument form, this ignores the MDS definitions and loads both classes
        // straight from the context class loader.
        try
        {
            Class<?> pluginClass;
            Loggers.LOGGER.log(Level.FINE, "Trying to load plugin from classpath");
            pluginClass = Thread.currentThread().getContextClassLoader().loadClass(pluginID);
            Class<?> pluginPointClass = Thread.currentThread().getContextClassLoader().loadClass(pluginPointID);
            if (pluginPointClass.isAssignableFrom(pluginClass)) {
                Loggers.LOGGER.log (Level.INFO, "Instantiating plugin class: "+ pluginClass);
                return pluginClass.newInstance();
            }
            // A class that does not implement the plug-in point yields null, the same as a load
            // failure, so callers cannot tell the two apart.
            return null;     
                     
        }catch(Exception e){
            Loggers.LOGGER.log(Level.SEVERE, "Not able to load class "+ pluginID +
                            " from classpath.", e);
            return null;
        }
    }

    /**
     * Always returns null.
     */
    @Override
    public List<Document> getPluginMETAINFDocs(String pluginPointID,
                                               String pluginID, String version)
                    throws PluginStoreException, PluginException
    {
       return null;
    }
}
