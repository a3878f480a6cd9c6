package oracle.iam.platform.utils.ldapconfig.exception;

/**
 * Thrown when the parameters or the identity store fail a check.
 */
public class ValidationFailedException extends Exception {

    /**
     * The message names what failed, such as a missing user container.
     */
    public ValidationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
