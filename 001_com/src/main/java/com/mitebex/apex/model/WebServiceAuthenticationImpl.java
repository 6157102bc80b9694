/*
 * Mutable carrier for one web-service login outcome, with plain getters and setters for each
 * value. Equality and hashing use only the authenticated user and the message, so two outcomes can
 * be equal even when the attempted name, result type or user id differ.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.AlarmPointObject;

public class WebServiceAuthenticationImpl extends AlarmPointObject implements WebServiceAuthentication{

    private WebServiceUser authenticatedWebServiceUser;
    private String authenticationMessage;
    private String attemptedUsername;
    private AuthenticationResultType authenticationResult;
    /**
     * Primitive field, so it reads 0 until it is set. It is stored independently and is never
     * derived from authenticatedWebServiceUser.
     */
    private long authenticatedWebServiceUserId;

    @Override
	public WebServiceUser getAuthenticatedWebServiceUser() {
        return authenticatedWebServiceUser;
    }

    @Override
	public void setAuthenticatedWebServiceUser(WebServiceUser w) {
        authenticatedWebServiceUser = w;
    }

    @Override
	public String getAuthenticationMessage() {
        return authenticationMessage;
    }

    @Override
	public void setAuthenticationMessage(String message) {
        authenticationMessage = message;
    }

    @Override
	public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is used rather than a class comparison, so an instance of a subclass can
        // equal an instance of this class.
        if (!(o instanceof WebServiceAuthenticationImpl)) return false;

        WebServiceAuthenticationImpl that = (WebServiceAuthenticationImpl) o;

        // A null user on one side equals only a null user on the other; otherwise the user's own
        // equals decides.
        if (!(authenticatedWebServiceUser != null ? authenticatedWebServiceUser.equals(that.authenticatedWebServiceUser) : that.authenticatedWebServiceUser == null)) return false;
        if (!(authenticationMessage != null ? authenticationMessage.equals(that.authenticationMessage) : that.authenticationMessage == null)) return false;

        return true;
    }

    @Override
	public int hashCode() {
        // Uses the same two fields as equals, combined with the usual multiplier of 31. When both
        // are null the hash is 0, and with only a message it equals the message's hash.
        int result = (authenticatedWebServiceUser != null ? authenticatedWebServiceUser.hashCode() : 0);
        result = 31 * result + (authenticationMessage != null ? authenticationMessage.hashCode() : 0);
        return result;
    }

    @Override
	public String getAttemptedUsername() {
        return attemptedUsername;
    }

    @Override
	public void setAttemptedUsername(String attemptedUsername) {
        this.attemptedUsername = attemptedUsername;
    }

    @Override
	public AuthenticationResultType getAuthenticationResult() {
        return authenticationResult;
    }

    @Override
	public void setAuthenticationResult(AuthenticationResultType result) {
        authenticationResult = result;
    }

    @Override
	public long getAuthenticatedWebServiceUserId() {
        return authenticatedWebServiceUserId;
    }

    @Override
	public void setAuthenticatedWebServiceUserId(long webServiceUserId) {
        authenticatedWebServiceUserId = webServiceUserId;
    }
}
