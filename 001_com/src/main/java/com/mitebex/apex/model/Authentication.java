/*
 * Describes the outcome of a login attempt. It defines user-facing message constants and accessors
 * for the authenticated person and its id, the attempted and sudo usernames, a result type, and
 * the lock-out reset and expired-credential flags. Implementations fill these in as an attempt is
 * processed, and readers branch on the result type and flags.
 */
package com.mitebex.apex.model;

public interface Authentication
{
    /**
     * At least one of these constants is matched by exact string equality (see
     * MSG_DELETED_EXPIRED_TRIAL_LOGIN_ATTEMPT), so changing its wording changes behavior. Several
     * messages below end with a trailing space left by their concatenation.
     */
    public static final String MSG_INVALID_USERNAME_PASSWORD = "Invalid username or password.";

    public static final String MSG_UNKNOWN_USER = "Username not present in the system.";

    public static final String MSG_SAML_NATIVE_USER = "User does not have SAML login permission.";

    public static final String MSG_LOCKED_OUT_COUNT_RESET = "Locked out count for this account is reset.";

    public static final String MSG_LOCKED_OUT_USER = "This account has been locked out.  "
        + "Please Contact your Notifly Administrator for help.";

    public static final String MSG_INACTIVE_USER = "Your Account is not active. For details, contact your "
        + "Notifly Administrator. ";

    public static final String MSG_INACTIVE_ORGANIZATION = "Your Company is not active. For details,"
        + " contact your Notifly Administrator. ";

    /**
     * The terminated, maintenance and state messages each name which roles may still log in while
     * the company is in that condition.
     */
    public static final String MSG_TERMINATED_ORGANIZATION = "Your company is not Active. Only super "
        + "admins can log in. ";

    public static final String MSG_TERMINATED_TRIAL_ORGANIZATION = "Your Notifly trial has expired - contact "
        + "us to extend your trial or learn about upgrading.";

    public static final String MSG_MAINTENANCE_ORGANIZATION = "Your company is not Active. Only super admins "
        + "and company administrators can log in. ";

    public static final String MSG_STATE_ORGANIZATION = "Your company is not Active. Only company "
        + "administrators and developers can log in. ";

    public static final String MSG_INACTIVE_SITE = "Your Site is not active. For details, contact your "
        + "Notifly Administrator. ";

    public static final String MSG_NOACCESS = "This account is not permitted to access Notifly. "
        + "Please contact your Notifly Administrator. ";

    public static final String MSG_SUCCESS = "Authentication was successful.";

    public static final String MSG_MOBILE_GATEWAY_NOACCESS = "This account is not permitted to access Mobile Gateway. "
        + "Please contact your Notifly Administrator. ";

    public static final String MSG_INVALID_ORGANIZATION = "Company does not exist. Please contact your " +
        "Notifly Administrator. ";

    public static final String MSG_SSO_NOT_ALLOWED = "Company is not enabled for SSO Authentication. " +
        "Please contact your Notifly Administrator. ";

    public static final String MSG_MISSING_CHANGE_PASSWORD_PERMISSION =
        "Your password has expired and you do not have the required permission to change it. "
            + "Please contact your Notifly Administrator. ";

    /**
     * The 100 in this text is a literal and does not track any length constant.
     */
    public static final String MSG_LOGIN_ID_TOO_LONG = "The Login ID cannot exceed 100 characters";

    public static final String MSG_COOKIES_NOT_ENABLED = "Please enable cookies and try again.";

    public static final String MSG_MISSING_PERMISSION_SUDO = "This account is not "
        + "permitted to sign in as another User. Please contact your Notifly Administrator.";

    /**
     * This must go through String.format with the company before it is shown, otherwise the raw %s
     * appears.
     */
    public static final String MSG_SAML_NOT_ALLOWED = "Failed to verify SAML request for company %s";

    public static final String MSG_SAML_USER_GOING_NATIVE = "Login denied to SAML user.";

    public static final String MSG_SAML_MISMATCH_USER_ID = "No matching SAML attribute value for Notifly User ID.";

    /**
     * The four reset messages cover a refusal for SAML organizations, a normal reset, a reset with
     * nobody to notify and a fallback that notifies the supervisor.
     */
    public static final String MSG_RESET_REQUESTED_FOR_SAML = "Notifly passwords cannot be reset for organizations using SAML.";

    public static final String MSG_RESET_REQUESTED = "A password reset has been requested.";

    public static final String MSG_RESET_REQUESTED_NO_RECIPIENTS = "A password reset has been requested but nobody could be notified.";

    public static final String MSG_RESET_REQUESTED_NOTIFY_SUPERVISOR = "A password reset has been requested by a user with no notifiable devices. Their supervisor has been notified.";

    /**
     * AuthenticationImpl.isViralTrialOrgDeleted returns true only when the stored message equals
     * this text exactly, so the deleted-trial state is carried by the message itself.
     */
    public static final String MSG_DELETED_EXPIRED_TRIAL_LOGIN_ATTEMPT = "The company you are trying to log into was deleted.";

    /**
     * The person object and its numeric id are separate properties, and setting one does not set
     * the other.
     */
    public Person getAuthenticatedPerson();

    public void setAuthenticatedPerson(Person p);

    public String getAuthenticationMessage();

    public void setAuthenticationMessage(String message);

    public String getAttemptedUsername();

    public void setAttemptedUsername(String attemptedUsername);

    public AuthenticationResultType getAuthenticationResult();

    public void setAuthenticationResult(AuthenticationResultType result);

    public long getAuthenticatedPersonId();

    public void setAuthenticatedPersonId(long personId);

    public String getSudoUsername();

    public void setSudoUsername(String sudoUsername);

    public boolean isLockOutReset();

    public void setLockOutReset(boolean isLockOutReset);

    /**
     * @param hasUserCredentialExpired the hasUserCredentialExpired to set
     */
    public void setHasUserCredentialExpired(boolean hasUserCredentialExpired);

    /**
     * @return the hasUserCredentialExpired
     */
    public boolean hasUserCredentialExpired();

    /**
     * Boolean method to determine if user was attempting to authenticate into a trial account that has since been deleted
     * @return boolean flag to show if a trial account has been deleted
     */
    public boolean isViralTrialOrgDeleted();
}
