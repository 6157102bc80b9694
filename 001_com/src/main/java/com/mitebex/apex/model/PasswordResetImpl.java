package com.mitebex.apex.model;

import java.util.Date;

/**
 * The implementation for a password reset request.
 * 
 */
public class PasswordResetImpl extends AlarmPointModelObject implements PasswordReset {
    private static final long serialVersionUID = -8302832489275726089L;
    private String requestToken;
    private long personId;
    private long orgId;
    private String smsToken;
    private Date smsExpiration;
    private Date requestExpiration;

    /**
     * Gets the password reset request token.
     * @return the password reset request token.
     */
    public String getRequestToken() {
        return requestToken;
    }

    /**
     * Sets the password reset request token.
     * @param requestToken the password reset request token.
     */
    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    /**
     * Gets the person ID.
     * @return the person ID.
     */
    public long getPersonId() {
        return this.personId;
    }

    /**
     * Sets the person ID.
     * @param personId the person ID.
     */
    public void setPersonId(long personId) {
        this.personId = personId;
    }

    /**
     * Gets the organization ID.
     * @return the organization ID.
     */
    public long getOrgId() {
        return this.orgId;
    }

    /**
     * Sets the organization ID.
     * @param orgId the organization ID.
     */
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    /**
     * Gets the SMS token.
     * @return the SMS token.
     */
    public String getSmsToken() {
        return smsToken;
    }

    /**
     * Sets the SMS token.
     * @param smsToken the SMS token.
     */
    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }

    /**
     * Gets the SMS token expiration.
     * @return the SMS token expiration.
     */
    public Date getSmsExpiration() {
        return smsExpiration;
    }

    /**
     * Sets the SMS token expiration.
     * @param smsExpiration the SMS token expiration.
     */
    public void setSmsExpiration(Date smsExpiration) {
        this.smsExpiration = smsExpiration;
    }

    /**
     * Gets the request token expiration.
     * @return the request token expiration.
     */
    public Date getRequestExpiration() {
        return requestExpiration;
    }

    /**
     * Sets the request token expiration.
     * @param requestExpiration the request token expiration.
     */
    public void setRequestExpiration(Date requestExpiration) {
        this.requestExpiration = requestExpiration;
    }

    /**
     * Determines if the request token is expired.
     * @param currentTime the current time
     * @return true if expired; otherwise, false.
     */
    public boolean isRequestTokenExpired(Date currentTime) {
        return currentTime.after(this.getRequestExpiration());
    }

    /**
     * Determines if the sms token is expired.
     * @param currentTime the current time
     * @return true if expired; otherwise, false.
     */
    public boolean isSmsTokenExpired(Date currentTime) {
        return currentTime.after(this.getSmsExpiration());
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return PasswordResetImpl.class;
    }
}
