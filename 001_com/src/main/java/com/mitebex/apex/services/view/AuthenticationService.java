package com.mitebex.apex.services.view;

import com.mitebex.apex.model.Authentication;
import com.mitebex.apex.model.PasswordReset;
import com.mitebex.apex.model.WebServiceAuthentication;

/**
 * Most login methods return null rather than throwing when the login or password does not match,
 * so every caller must null-check the result.
 */
public interface AuthenticationService {

	/**
	 * Authenticates the given web login and password against the organization
	 * with the given id. If no such login is present, or the password is
	 * incorrect, returns null.
	 *
	 * @param loginIdentifier
	 * @param loginPassword
	 * @param organizationId
	 * @return
	 */
	Authentication authenticateWebLogin(String loginIdentifier, String loginPassword,
			long organizationId);

	/**
	 * Authenticates the given web login and password against the given organization
	 * with password expiry check
	 * If no such login is present, or the password is
	 * incorrect, returns null.
	 *
	 * @param loginIdentifier
	 * @return
	 */
	public Authentication authenticateWebLogin(String loginIdentifier, String loginPassword, String organizationName);

	/**
	 * Similar to authenticateWebLogin. Authenticates web login without checking the
	 * password against the login.
	 *
	 * @param loginIdentifier
	 * @param organizationId
	 * @return
	 */
	Authentication authenticateWebLoginWithoutPassword(String loginIdentifier, Long organizationId);

	/**
	 * Authenticates Web Login using SSO token
	 * 
	 * @param loginIdentifier
	 * @param organizationId
	 * @return
	 */
	Authentication authenticateSSOWebLogin(String loginIdentifier, String url, String username, long organizationId);

	/**
	 * Authenticates Web Login using SAML Assertion
	 * 
	 * @param loginIdentifier
	 * @param organizationId
	 * @return
	 */
	Authentication authenticateSAMLWebLogin(String loginIdentifier, String assertion, String username, long organizationId);

	/**
	 * Authenticates the given phone login and password combination. If no such
	 * login is present or the password is incorrect, returns null.
	 *
	 * @param loginIdentifier
	 * @param loginPassword
	 * @return
	 */
	Authentication authenticatePhoneLogin(String loginIdentifier, String loginPassword);

	/**
	 * Authenticates the given phone login and password against the organization
	 * with the given id. If no such login is present, or the password is
	 * incorrect, returns null.
	 *
	 * @param loginIdentifier
	 * @param loginPassword
	 * @param organizationId
	 * @return
	 */
	Authentication authenticatePhoneLogin(String loginIdentifier, String loginPassword, long organizationId);

	/**
	 * Authenticates the Web Service User's login (WebServiceUserName) and
	 * WebServicePassword combination in the given organization, and returns a
	 * WebServiceAuthentication with an new Appending ID for that organization.
	 * If no such organization and WebServiceUserName/WebServicePassword
	 * combination exists, returns null. NOTE: WebServiceUserName is a mandatory
	 * parameter. WebServicePassword is optional, so an emty String identifies
	 * the absent password.
	 *
	 * @param webServiceUserName
	 * @param webServicePassword
	 * @return
	 */
	WebServiceAuthentication authenticateWebServiceLogin(String organizationName, String webServiceUserName, String webServicePassword);

	/**
	 * Authenticates the given sudo login to the provided target user if the
	 * provided authentication token is still valid. If the user information is
	 * not the same as the target, then an error message is returned. In all
	 * other cases a valid target user authentication is returned.
	 * 
	 * @param proxySessionId
	 * @param userName
	 * @param organizationId
	 * @param targetUserId
	 * @return
	 */
	Authentication authenticateSudoLogin(String proxySessionId, String userName, long organizationId, final long targetUserId);

	/**
	 * Similar to authenticateWebLogin. Authenticates the given web URL alias and password
	 * combination. If no such login is present or the password is incorrect,
	 * returns null. The web url alias is unique.
	 *
	 * @param urlAlias
	 * @param password
	 * @return
	 */
	Authentication authenticateWebURLAliasLogin(String urlAlias, String password);

	/**
	 * Similar to authenticateWebLogin. Authenticates web alias login without checking the
	 * password against the alias.
	 *
	 * @param urlAlias
	 * @param organizationId
	 * @return
	 */
	Authentication authenticateWebURLAliasLogin(String urlAlias, long organizationId);

    /**
     * Return password request reset details
     * @param token
     * @return
     */
	PasswordReset getPasswordResetByToken(String token);

    /**
     * Return password request reset details by sms token
     * @param smsToken
     * @return
     */
    PasswordReset getPasswordResetBySmsToken(String smsToken);

}
