package com.mitebex.apex.model;

import com.mitebex.apex.AlarmPointObject;

/**
 * The implementation object for password reset validation result.
 *
 */
public class PasswordResetValidationResultImpl extends AlarmPointObject implements PasswordResetValidationResult {

	private ResultType resultType;
	private long orgId;
	private long personId;

	/**
	 * Gets the result
	 *
	 */
	public ResultType getResultType() {
		return resultType;
	}

	/**
	 * Sets the result.
	 *
	 */
	public void setResultType(ResultType resultType) {
		this.resultType = resultType;
	}

	/**
	 * Gets the ID of the organization entity associated with the password reset request (if one exists)
	 *
	 */
	public long getOrgId() {
		return orgId;
	}

	/**
	 * Sets the ID of the organization entity associated with the password reset request (if one exists)
	 *
	 */
	public void setOrgId(long orgId) {
		this.orgId = orgId;
	}

	/**
	 * Gets the ID of the person entity associated with the password reset request (if one exists).
	 *
	 */
	public long getPersonId() {
		return personId;
	}

	/**
	 * Sets the ID of the person entity associated with the password reset request (if one exists).
	 *
	 */
	public void setPersonId(long personId) {
		this.personId = personId;
	}
	
	/**
	 * Indicates if the validation result is an expired result.
	 * @return true if expired; otherwise, false.
	 */
	public boolean isExpired() {
		return resultType == ResultType.EXPIRED_REQUEST_TOKEN || resultType == ResultType.EXPIRED_SMS_TOKEN;
	}
	
	/**
	 * Indicates if the validation result is an invalid result.
	 * @return true if invalid; otherwise, false.
	 */
	public boolean isInvalid() {
		return resultType == ResultType.INVALID_REQUEST_TOKEN || resultType == ResultType.INVALID_SMS_TOKEN;
	}

	@Override
	public boolean isNoPasswordResetPermission() {
		return resultType == ResultType.NO_CHANGE_PASSWORD_PERMISSION;
	}
}
