/*
 * Mutable, field-backed Authentication result in which each accessor reads or writes one field
 * without checks. Equality and hashing use only the authenticated person and the message, and
 * toString reflects over all fields. The deleted-trial flag is derived from the message rather
 * than stored.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.AlarmPointObject;

import org.apache.commons.lang.builder.ToStringBuilder;

public class AuthenticationImpl extends AlarmPointObject implements Authentication
{
    private Person authenticatedPerson;

    private String authenticationMessage;

    private String attemptedUsername;

    private String sudoUsername;

    private AuthenticationResultType authenticationResult;

    /**
     * Because this is primitive, it reads 0 until set, and setting authenticatedPerson does not
     * update it.
     */
    private long authenticatedPersonId;

    /**
     * Both flags are false on a fresh instance.
     */
    private boolean isLockOutReset;

    private boolean hasUserCredentialExpired;

    public AuthenticationImpl()
    {
    }

    /**
     * Sets only the message, leaving the result type and the person null, so anyone reading
     * getAuthenticationResult must set it separately or handle null.
     */
    public AuthenticationImpl(String msg)
    {
        this.authenticationMessage = msg;
    }

    /**
     * Returns the authenticated user person object
     */
    public Person getAuthenticatedPerson()
    {
        return authenticatedPerson;
    }

    public void setAuthenticatedPerson(Person p)
    {
        this.authenticatedPerson = p;
    }

    /**
     * Returns an authentication message intended for the user.
     */
    public String getAuthenticationMessage()
    {
        return authenticationMessage;
    }

    public void setAuthenticationMessage(String msg)
    {
        authenticationMessage = msg;
    }

    /**
     * 
     * Two authentications are equal only if they have the same authenticated person and authentication message.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */

    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Uses instanceof rather than a class comparison, so a subclass instance can equal an
        // AuthenticationImpl with the same person and message.
        if (!(o instanceof AuthenticationImpl))
        {
            return false;
        }

        final AuthenticationImpl that = (AuthenticationImpl) o;

        // Null-safe comparison: two null persons match, but a null and a non-null person do not.
        if (this.authenticatedPerson != null ? !this.authenticatedPerson.equals(that.authenticatedPerson)
                : that.authenticatedPerson != null)
        {
            return false;
        }

        if (this.authenticationMessage != null ? !this.authenticationMessage.equals(that.authenticationMessage)
                : that.authenticationMessage != null)
        {
            return false;
        }

        // Result type, usernames, person id and flags are ignored, so a SUCCESSFUL and an
        // UNSUCCESSFUL instance with the same person and message are equal.
        return true;
    }

    /**
     * 
     * @see java.lang.Object#hashCode()
     */

    public int hashCode()
    {
        // Hashes the same two fields as equals, so equal objects get equal hashes; a null person
        // contributes 0.
        int result = this.authenticatedPerson != null ? this.authenticatedPerson.hashCode() : 0;
        // For example, a null person and message "x" give 31 * 0 + "x".hashCode() = 120.
        result = 31 * result + (this.authenticationMessage != null ? this.authenticationMessage.hashCode() : 0);
        return result;
    }

    /**
     * 
     * @see com.mitebex.apex.model.Authentication#getAttemptedUsername()
     */

    public String getAttemptedUsername()
    {
        return this.attemptedUsername;
    }

    /**
     * 
     * @see com.mitebex.apex.model.Authentication#setAttemptedUsername(java.lang.String)
     */

    public void setAttemptedUsername(String attemptedUsername)
    {
        this.attemptedUsername = attemptedUsername;
    }

    /**
     * 
     * @see com.mitebex.apex.model.Authentication#getAuthenticationResult()
     */

    public AuthenticationResultType getAuthenticationResult()
    {
        return this.authenticationResult;
    }

    /**
     * 
     * @see com.mitebex.apex.model.Authentication#setAuthenticationResult(com.mitebex.apex.model.AuthenticationResultType)
     */

    public void setAuthenticationResult(AuthenticationResultType result)
    {
        this.authenticationResult = result;
    }

    /**
     * 
     * @see com.mitebex.apex.model.Authentication#getAuthenticatedPersonId()
     */

    public long getAuthenticatedPersonId()
    {
        return this.authenticatedPersonId;
    }

    /**
     * 
     * @see com.mitebex.apex.model.Authentication#setAuthenticatedPersonId(long)
     */

    public void setAuthenticatedPersonId(long personId)
    {
        this.authenticatedPersonId = personId;
    }

    /**
     * 
     * @see com.mitebex.apex.model.Authentication#getSudoUsername()
     */

    public String getSudoUsername()
    {
        return this.sudoUsername;
    }

    /**
     * 
     * @see com.mitebex.apex.model.Authentication#setSudoUsername(String)
     */

    public void setSudoUsername(String sudoUsername)
    {
        this.sudoUsername = sudoUsername;
    }

    /**
     * 
     * @see com.mitebex.apex.model.Authentication#isLockOutReset()
     */
    @Override
    public boolean isLockOutReset()
    {
        return this.isLockOutReset;
    }

    /**
     * 
     * @see com.mitebex.apex.model.Authentication#setLockOutReset(boolean)
     */
    @Override
    public void setLockOutReset(boolean isLockOutReset)
    {
        this.isLockOutReset = isLockOutReset;
    }

    /**
     * 
     * @see com.mitebex.apex.model.Authentication#hasUserCredentialExpired()
     */
    @Override
    public boolean hasUserCredentialExpired()
    {
        return hasUserCredentialExpired;
    }

    /**
     * 
     * @see com.mitebex.apex.model.Authentication#setHasUserCredentialExpired(boolean)
     */
    @Override
    public void setHasUserCredentialExpired(boolean hasUserCredentialExpired)
    {
        this.hasUserCredentialExpired = hasUserCredentialExpired;
    }

    /**
     * 
     * @see com.mitebex.apex.AlarmPointObject#toString()
     */

    public String toString()
    {
        // Reflection lists every field, including the whole authenticated person through its own
        // toString.
        return ToStringBuilder.reflectionToString(this);
    }

    /**
     * @see com.mitebex.apex.model.Authentication#isViralTrialOrgDeleted()
     */
    @Override
    public boolean isViralTrialOrgDeleted()
    {
        // Calling equals on the constant keeps a null message safe, because it yields false
        // instead of throwing.
        return MSG_DELETED_EXPIRED_TRIAL_LOGIN_ATTEMPT.equals(getAuthenticationMessage());
    }
}
