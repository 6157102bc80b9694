package com.mitebex.apex.model;

/**
 * The interface declaration for an object that encapsulates a password reset request.
 *
 */
public interface PasswordResetRequestResult {
	/**
	 * Gets the authentication result of the user's request.
	 * @return the authentication result.
	 */
	public AuthenticationResultType getRequestResult();
	
	/**
	 * Sets the authentication result of the user's request.
	 * @param requestResult the authentication result.
	 */
	public void setRequestResult(AuthenticationResultType requestResult);
	
	/**
	 * Gets the request token to send in an email.
	 * @return the request token
	 */
	public String getRequestToken();
	
	/**
	 * Sets the request token to send in an email.
	 * @param requestToken
	 */
	public void setRequestToken(String requestToken);
	/**
	 * Gets the weblogin name that was attempted when requesting to reset the password.
	 * @return the weblogin name that was attempted.
	 */
	public String getAttemptedWebLoginName();
	
	/**
	 * Sets the weblogin name that was attempted when requesting to reset the password.
	 * @param webLoginName the weblogin name that was attempted.
	 */
	public void setAttemptedWebLoginName(String webLoginName);
	
	/**
	 * Gets the audit message associated with the request.
	 * @return the audit message.
	 */
	public String getAuditMessage();
	
	/**
	 * Sets the audit message associated with the request.
	 * @param auditMessage the audit message.
	 */
	public void setAuditMessage(String auditMessage);
	
	/**
	 * Gets the locale of the request
	 * @return the locale of the request.
	 */
	public String getLocale();
	
	/**
	 * Sets the locale of the request.
	 * @param locale the locale of the request.
	 */
	public void setLocale(String locale);
}
