package oracle.iam.passwordmgmt.api;

import java.util.Locale;
import java.util.Set;

import oracle.iam.passwordmgmt.exception.ChallengeResponseException;

/**
 * Extended challenge-response service.
 */
public interface ChallengeResponseServiceExtended {
	
	/**
	 * Gets the challenges for a given user.
	 * @param locale the {@link java.util.Locale} for challenge questions
	 * @param userLogin login of the user
	 * @return set of {@link Challenge} questions
	 * @throws ChallengeResponseException
	 */
	public Set getChallengesx(Locale locale, String userLogin)
	throws ChallengeResponseException;

	
	/**
	 * Gets the challenges for the currently logged-in user.
	 * @param locale the {@link java.util.Locale} for challenge questions
	 * @param type the type of questions to fetch
	 * @return set of {@link Challenge} questions
	 * @throws ChallengeResponseException
	 */
	public Set getChallengesForLoggedInUserx(Locale locale, String type)
	throws ChallengeResponseException;
	
	
	/**
	 * Gets the challenges for a user
	 * @param userLogin login of the user
	 * @param locale the {@link java.util.Locale} for challenge questions
	 * @param ignoreValidityDate whether the user validity date should be ignored
	 * @return set of {@link Challenge} questions
	 * @throws ChallengeResponseException
	 */
	public Set getChallengesForUserx(String userLogin,
			Locale locale, String ignoreValidityDate)
	throws ChallengeResponseException;
	
	
	/**
	 * Sets the challenge responses for the logged in User
	 * @param challengeResponses set of {@link UserChallengeResponse} to be set for the user
	 * @param ignoreValidityDate whether the user validity date should be ignored
	 * @throws ChallengeResponseException
	 */
	public void setChallengeResponsesForLoggedInUserx(Set challengeResponses, String ignoreValidityDate)
	throws ChallengeResponseException;
}
