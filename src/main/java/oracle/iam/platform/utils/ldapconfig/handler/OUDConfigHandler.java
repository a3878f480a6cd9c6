package oracle.iam.platform.utils.ldapconfig.handler;

import java.util.Map;

import javax.naming.NamingException;

/**
 * Prepares an OUD identity store from the templates in the oud folder.
 */
public class OUDConfigHandler extends OIDConfigHandler {

    public OUDConfigHandler(Map<String, Object> params)
        throws NamingException {
        // Templates are read from the oud folder; missing files skip their step.
        super(params, "oud");
    }
}
