/*
 * Turns a parsed definition document into Plugin objects in document order: one for each plugin
 * element, tagged with the pluginpoint of the plugins element that contains it.
 */
package oracle.iam.platform.pluginframework;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the plug-in definitions of a document:
 * {@code <oimplugins><plugins pluginpoint="POINT"><plugin pluginclass="CLASS" version="V" name="N"/>}.
 */
public class PluginReader {

    public List<Plugin> extractPlugins(Document document) throws PluginException {
        List<Plugin> plugins = new ArrayList<Plugin>();
        NodeList points = document.getElementsByTagName("plugins");
        for (int i = 0; i < points.getLength(); i++) {
            Element point = (Element) points.item(i);
            String pluginPointID = requiredAttribute(point, "pluginpoint");
            // getElementsByTagName matches plugin elements at any depth below point, not only its
            // direct children.
            NodeList definitions = point.getElementsByTagName("plugin");
            for (int j = 0; j < definitions.getLength(); j++) {
                Element definition = (Element) definitions.item(j);
                // Only pluginclass is required. A missing name or version becomes the empty
                // string, so a bare plugin pluginclass="java.lang.Thread" under
                // pluginpoint="java.lang.Runnable" gives Plugin[point=java.lang.Runnable,
                // id=java.lang.Thread, name=, version=].
                plugins.add(new Plugin(pluginPointID, requiredAttribute(definition, "pluginclass"),
                                       definition.getAttribute("name"), definition.getAttribute("version")));
            }
        }
        return plugins;
    }

    private static String requiredAttribute(Element element, String name) throws PluginException {
        if (!element.hasAttribute(name)) {
            // The first missing required attribute aborts the whole document: the plugins read so
            // far are dropped, and the exception has no cause.
            throw new PluginException("The element " + element.getTagName() + " has no " + name + " attribute", null);
        }
        return element.getAttribute(name);
    }
}
