package oracle.iam.platform.utils.ldapconfig.handler;

import java.util.Map;

import javax.naming.NamingException;

/**
 * Prepares an Active Directory identity store from the templates in the ad folder.
 */
public class ADConfigHandler extends OIDConfigHandler {

    public ADConfigHandler(Map<String, Object> params)
        throws NamingException {
        // Templates are read from the ad folder; any step whose file is missing there is skipped.
        super(params, "ad");
    }
}
