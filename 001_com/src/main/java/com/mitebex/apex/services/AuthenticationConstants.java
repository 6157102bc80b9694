/*
 * Holds the string keys under which authentication values are stored, such as company, user,
 * person, tokens, permissions, logged-in user id and locale; the class cannot be instantiated.
 */
package com.mitebex.apex.services;

/**
 * Utility class holding authentication-related attribute keys.
 *
 */
public final class AuthenticationConstants
{
    /**
     * Utility class with private constructor.
     */
    private AuthenticationConstants()
    {
    }

    public static final String COMPANY = "company";
    public static final String COMPANY_NAME = "companyName";
    public static final String USER_NAME = "userName";
    /**
     * Differs from USER_NAME only in letter case, so in any case-sensitive lookup the two keys
     * name separate entries.
     */
    public static final String LOWERCASE_USER_NAME = "username";
    public static final String PERSON = "person";
    public static final String EMAIL_TOKEN = "emailToken";
    public static final String SMS_TOKEN = "smsToken";
    public static final String CURRENT_PERMISSIONS = "currentPermissions";
    public static final String LOGGED_IN_USER_ID = "loggedInUserId";
    public static final String LOCALE = "locale";
}
