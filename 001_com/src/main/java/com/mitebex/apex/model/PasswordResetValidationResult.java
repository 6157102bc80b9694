package com.mitebex.apex.model;

/**
 * The interface declaration for password reset validation result.
 *
 */
public interface PasswordResetValidationResult {

	enum ResultType {
		SUCCESS, 
		INVALID_REQUEST_TOKEN, 
		INVALID_SMS_TOKEN,
		EXPIRED_REQUEST_TOKEN,
		EXPIRED_SMS_TOKEN,
		NO_CHANGE_PASSWORD_PERMISSION
	};
	
	/**
	 * Gets the result.
	 * @return the result.
	 */
	public ResultType getResultType();
	
	/**
	 * Sets the result.
	 * @param resultType the result of the operation
	 */
	public void setResultType(ResultType resultType);
	
	/**
	 * Gets the ID of the person entity associated with the password reset request (if one exists).
	 * @return the person entity id (or 0 if none).
	 */
	public long getPersonId();
	
	/**
	 * Sets the ID of the person entity associated with the password reset request (if one exists).
	 * @param personId the person entity id.
	 */
	public void setPersonId(long personId);
	
	/**
	 * Gets the ID of the organization entity associated with the password reset request (if one exists)
	 * @return the organization enity id (or 0 if none).
	 */
	public long getOrgId();
	
	/**
	 * Sets the ID of the organization entity associated with the password reset request (if one exists)
	 * @param orgId the organization entity id.
	 */
	public void setOrgId(long orgId);
	
	/**
	 * Indicates if the validation result is an expired result.
	 * @return true if expired; otherwise, false.
	 */
	public boolean isExpired();
	
	/**
	 * Indicates if the validation result is an invalid result.
	 * @return true if invalid; otherwise, false.
	 */
	public boolean isInvalid();

	/**
	 * Indicates if the validation fails because the account doesn't have change password permission.
	 * @return true if no change password permission; otherwise, false.
	 */
	public boolean isNoPasswordResetPermission();
}
