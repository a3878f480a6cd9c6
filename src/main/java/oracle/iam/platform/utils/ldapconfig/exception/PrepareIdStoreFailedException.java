package oracle.iam.platform.utils.ldapconfig.exception;

/**
 * Thrown when preparing the identity store fails.
 */
public class PrepareIdStoreFailedException extends Exception {

    /**
     * OIDConfigHandler puts the wrapped exception's toString in the message.
     */
    public PrepareIdStoreFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
