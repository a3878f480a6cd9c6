package oracle.iam.passwordmgmt.exception;

/**
 * Thrown by the challenge-response service.
 */
public class ChallengeResponseException extends Exception {
}
