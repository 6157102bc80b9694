/*
 * Outcome codes for an authentication attempt, with one identity check for every code except
 * UNKNOWN_COMPANY, which has none.
 */
package com.mitebex.apex.model;

public enum AuthenticationResultType
{
    SUCCESSFUL,
    UNSUCCESSFUL,
    UNKNOW_USER,
    USER_LOCKED_OUT,
    NULL_ORGANIZATION,
    UNKNOWN_COMPANY,
    DENIED_RESET_FOR_SAML_COMPANY,
    DENIED_RESET_NO_PERMISSION,
    LDAP_CONNECTION_ERROR;

    /**
     * Each predicate tests identity with a single constant and none groups several codes, so
     * testing for any failure means using !isSuccessful().
     */
    public boolean isSuccessful()
    {
        return this == SUCCESSFUL;
    }

    public boolean isUserLockedOut()
    {
        return this == USER_LOCKED_OUT;
    }

    public boolean isUnknownUser()
    {
        return this == UNKNOW_USER;
    }

    public boolean isNullCompany()
    {
        return this == NULL_ORGANIZATION;
    }

    public boolean isLdapConnectionError()
    {
        return this == LDAP_CONNECTION_ERROR;
    }

    /**
     * True only for the generic UNSUCCESSFUL code; other failure codes such as USER_LOCKED_OUT
     * return false here.
     */
    public boolean isUnsuccessful()
    {
        return this == UNSUCCESSFUL;
    }

    public boolean isResetDeniedForSamlCompany()
    {
        return this == AuthenticationResultType.DENIED_RESET_FOR_SAML_COMPANY;
    }

    public boolean isResetDeniedForNoChangePasswordPermission()
    {
        return this == AuthenticationResultType.DENIED_RESET_NO_PERMISSION;
    }
}
