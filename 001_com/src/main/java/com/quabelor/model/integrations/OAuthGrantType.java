/*
 * Parses OAuth grant types by name and returns null for unknown names; a null code propagates
 * valueOf's NullPointerException, since only IllegalArgumentException is caught.
 */
package com.quabelor.model.integrations;

public enum OAuthGrantType
{
    PASSWORD;

    public static OAuthGrantType fromCode(String code) {
        try {
            OAuthGrantType type = OAuthGrantType.valueOf(code);
            return type;
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
