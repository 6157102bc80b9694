package com.mitebex.apex.model;

import java.util.Date;

/**
 * The interface declaration for the FAPasswordReset.
 *
 */
public interface PasswordReset {
    /**
     * Gets the FAPasswordReset unique identifier.
     * @return the FAPasswordReset unique identifier.
     */
    public long getId();

    /**
     * Sets the FAPasswordReset unique identifier.
     * @param id the FAPasswordReset unique identifier.
     */
    public void setId(long id);

    /**
     * Gets the password reset request token.
     * @return the password reset request token.
     */
    public String getRequestToken();

    /**
     * Sets the password reset request token.
     * @param requestToken the password reset request token.
     */
    public void setRequestToken(String requestToken);

    /**
     * Gets the person ID.
     * @return the person ID.
     */
    public long getPersonId();

    /**
     * Sets the person ID.
     * @param personId the person ID.
     */
    public void setPersonId(long personId);

    /**
     * Gets the organization ID.
     * @return the organization ID.
     */
    public long getOrgId();

    /**
     * Sets the organization ID.
     * @param orgId the organization ID.
     */
    public void setOrgId(long orgId);

    /**
     * Gets the SMS token.
     * @return the SMS token.
     */
    public String getSmsToken();

    /**
     * Sets the SMS token.
     * @param smsToken the SMS token.
     */
    public void setSmsToken(String smsToken);

    /**
     * Gets the SMS token expiration.
     * @return the SMS token expiration.
     */
    public Date getSmsExpiration();

    /**
     * Sets the SMS token expiration.
     * @param smsExpiration the SMS token expiration.
     */
    public void setSmsExpiration(Date smsExpiration);

    /**
     * Gets the request token expiration.
     * @return the request token expiration.
     */
    public Date getRequestExpiration();

    /**
     * Sets the request token expiration.
     * @param requestExpiration the request token expiration.
     */
    public void setRequestExpiration(Date requestExpiration);

    /**
     * Determines if the request token is expired.
     * @param currentTime the current time
     * @return true if expired; otherwise, false.
     */
    public boolean isRequestTokenExpired(Date currentTime);

    /**
     * Determines if the sms token is expired.
     * @param currentTime the current time
     * @return true if expired; otherwise, false.
     */
    public boolean isSmsTokenExpired(Date currentTime);
}
