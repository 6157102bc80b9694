package com.quabelor.model.integrations;

public enum OAuthAuthenticationScheme
{
	FORM, HEADER, QUERY;

	/**
	 * Returns null for a null or unknown scheme name.
	 */
	public static OAuthAuthenticationScheme safeValueOf(String oAuthAuthenticationScheme)
   {
        try {
            OAuthAuthenticationScheme type = OAuthAuthenticationScheme.valueOf(oAuthAuthenticationScheme);
            return type;
        } catch (RuntimeException re) {
            // If a bad value was given this method will return null instead of causing an
            // IllegalArgumentException to be thrown
            return null;
        }
	}
}
