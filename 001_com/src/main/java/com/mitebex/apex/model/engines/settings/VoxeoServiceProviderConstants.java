/*
 * Adds a token id parameter name to the HTTP provider constants.
 */
package com.mitebex.apex.model.engines.settings;

public interface VoxeoServiceProviderConstants extends HttpClientServiceProviderConstants {
    public static final String TOKEN_ID = "tokenid";

}
