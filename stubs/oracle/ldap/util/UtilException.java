/*
 * Stand-in for the LDIF loader's exception in the directory vendor's LDAP SDK, which no registry
 * serves. It carries the LDAP result code of the failed operation.
 */
package oracle.ldap.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;

public class UtilException extends Exception {

    private static final Pattern ERROR_CODE = Pattern.compile("error code (\\d+)");

    private final NamingException namingException;

    public UtilException(String message, Exception cause) {
        super(message, cause);
        namingException = (cause instanceof NamingException) ? (NamingException) cause : null;
    }

    /**
     * The LDAP result code the directory returned (68: entry exists, 20: value exists), or -1
     * when the failure did not come from the directory.
     */
    public int getLDAPErrorCode() {
        if (namingException != null && namingException.getMessage() != null) {
            Matcher m = ERROR_CODE.matcher(namingException.getMessage());
            if (m.find()) {
                return Integer.parseInt(m.group(1));
            }
        }
        return -1;
    }

    public NamingException returnNamingException() {
        return namingException;
    }
}
