/*
 * Names the kinds of authentication and password reset event an audit record can describe.
 */
package com.mitebex.apex.model;

public enum SecurityAuditType
{
    AUTHENTICATION,
    SAML_AUTHENTICATION,
    MOBILE_GATEWAY_AUTHENTICATION,
    SUDO_AUTHENTICATION,
    URL_ALIAS_AUTHENTICATION,
    WEB_SERVICE_AUTHENTICATION,
    PASSWORD_RESET,
    PASSWORD_RESET_AUTHENTICATION
}
