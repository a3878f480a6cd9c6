package oracle.iam.platform.utils.ldapconfig;

import java.util.logging.Logger;

/**
 * Logger of the LDAP configuration tool; a message code such as IAM-0079001 is printed as its text
 * from the utils resource bundle.
 */
public final class __ {

    /**
     * Codes IAM-0079xxx are looked up in this bundle, which is named as a class.
     */
    public static final Logger LOGGER =
        Logger.getLogger("oracle.iam.platform.utils.ldapconfig", "oracle.iam.platform.utils.resources.LRB");

    private __() {
    }
}
