package oracle.iam.platform.utils.ldapconfig.handler;

import java.util.Map;

import javax.naming.NamingException;

/**
 * Prepares an ODSEE identity store from the templates in the odsee folder.
 */
public class ODSEEConfigHandler extends OIDConfigHandler {

    public ODSEEConfigHandler(Map<String, Object> params)
        throws NamingException {
        // Templates are read from the odsee folder; any step whose file is missing there is
        // skipped.
        super(params, "odsee");
    }
}
