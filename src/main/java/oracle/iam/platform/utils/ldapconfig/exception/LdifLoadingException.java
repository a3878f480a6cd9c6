package oracle.iam.platform.utils.ldapconfig.exception;

/**
 * Thrown when an LDIF file cannot be loaded into the identity store.
 */
public class LdifLoadingException extends Exception {

    /**
     * prepareIDStore wraps it in PrepareIdStoreFailedException.
     */
    public LdifLoadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
