/*
 * Holds the framework's shared schema validator, built once under the class lock and then returned
 * to every caller, and renders a throwable's stack trace as a string.
 */
package oracle.iam.platform.pluginframework;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Shared services of the plug-in framework.
 */
public final class PluginFramework {

    private static Validator schemaValidator;

    private PluginFramework() {
    }

    /**
     * Validator of the plug-in definition schema (oimplugins.xsd), built on first use.
     */
    public static synchronized Validator getSchemaValidator() throws SAXException {
        if (schemaValidator == null) {
            // The relative name resolves against this class's package folder, so oimplugins.xsd
            // must sit beside PluginFramework on the class path.
            schemaValidator = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(PluginFramework.class.getResource("oimplugins.xsd"))
                .newValidator();
        }
        return schemaValidator;
    }

    public static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        // The text includes the cause chain, exactly as printStackTrace would write it to a
        // stream.
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
