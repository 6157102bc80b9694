/*
 * Authentication modes with two fixed groupings: the modes that need a URL and the modes that
 * count as OAuth2.
 */
package com.quabelor.model.integrations;

import java.util.EnumSet;

public enum AuthenticationType {
    NO_AUTH,
    BASIC,
    OAUTH2,
    OAUTH2_FORCE,
    OAUTH2_GOOGLE,
    OAUTH_SLACK,
    SERVICENOW,
    QUABELOR;


    /**
     * Only NO_AUTH, BASIC, OAUTH2 and SERVICENOW need a URL; OAUTH2_GOOGLE, for example, does not.
     */
    private static EnumSet<AuthenticationType> REQUIRE_URLS = EnumSet.of(NO_AUTH, BASIC, OAUTH2, SERVICENOW);
    private static EnumSet<AuthenticationType> IS_OAUTH2_TYPE = EnumSet.of(OAUTH2, OAUTH2_FORCE);

    public static AuthenticationType fromCode(String code) {
        try {
            // Matching is exact and case-sensitive, so an unknown code such as "basic" returns
            // null.
            AuthenticationType type = AuthenticationType.valueOf(code);
            return type;
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }


    public static boolean isOAuth2Type(AuthenticationType type) {
        return IS_OAUTH2_TYPE.contains(type);
    }

    public static boolean requireUrl(AuthenticationType type) {
        return REQUIRE_URLS.contains(type);
    }

    public boolean isOAuth2Type() {
        return isOAuth2Type(this);
    }


}
