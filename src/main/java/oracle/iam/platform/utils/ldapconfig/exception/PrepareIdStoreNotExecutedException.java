package oracle.iam.platform.utils.ldapconfig.exception;

/**
 * Thrown when a step needs the identity store to be prepared first.
 */
public class PrepareIdStoreNotExecutedException extends Exception {

    /**
     * Message and cause go to Exception unchanged.
     */
    public PrepareIdStoreNotExecutedException(String message, Throwable cause) {
        super(message, cause);
    }
}
