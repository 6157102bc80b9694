/*
 * Result of a web-service login attempt. It holds the user name that was tried, the authenticated
 * user and that user's id, a result type and a message. The constants supply fixed message texts
 * for success and for each refusal case. Interface fields are implicitly public, static and final,
 * so these texts are shared constants.
 */
package com.mitebex.apex.model;

public interface WebServiceAuthentication {
    static final String MSG_INVALID_USERNAME_PASSWORD = "Invalid username or password.";
    static final String MSG_UNKNOWN_USER = "Username is not in the system. Please try again.";
    static final String MGS_INACTIVE_USER = "Your Account is not active. For details, contact your Alertrix Administrator. ";
    static final String MSG_INACTIVE_ORGANIZATION = "Your Company is not active. For details, contact your Alertrix Administrator. ";
    static final String MSG_INACTIVE_SITE = "Your Site is not active. For details, contact your Alertrix Administrator. ";
    static final String MSG_NOACCESS = "This account is not permitted to access Alertrix. Please contact your Alertrix Administrator. ";
    static final String MSG_SUCCESS = "Authentication was successful.";

    /**
     * Accessors for the authenticated user object; the separate id accessors below hold that
     * user's id as its own value.
     */
    WebServiceUser getAuthenticatedWebServiceUser();

    void setAuthenticatedWebServiceUser(WebServiceUser webServiceUser);

    String getAuthenticationMessage();

    void setAuthenticationMessage(String message);

    String getAttemptedUsername();

    void setAttemptedUsername(String attemptedUsername);

    AuthenticationResultType getAuthenticationResult();

    void setAuthenticationResult(AuthenticationResultType result);

    /**
     * Returned as a primitive long, so it cannot signal "no user" with null.
     */
    long getAuthenticatedWebServiceUserId();

    void setAuthenticatedWebServiceUserId(long webServiceUserId);
}
