/*
 * Defines request parameter names for HTTP-based service providers, and default values written as
 * $(name) placeholders.
 */
package com.mitebex.apex.model.engines.settings;

public interface HttpClientServiceProviderConstants {
    public static final String NTFN_ID = "ntfn_id";
    public static final String NODE_ID = "node_id";
    public static final String CUSTOMERD_ID = "customer_id";
    public static final String NODE_NAME = "node_name";
    public static final String RESPONSE_BODY = "response_body";
    public static final String PHONE = "phone";
    public static final String SEND_DIGITS = "SendDigits";

    /**
     * Each default wraps a key in "$(" and ")", so DEFAULT_VALUE_NTFN_ID is "$(ntfn_id)". The
     * send-digits default uses "extension", which is not one of the keys above.
     */
    public static final String DEFAULT_VALUE_NTFN_ID = "$(" + NTFN_ID + ")";
    public static final String DEFAULT_VALUE_NODE_ID = "$(" + NODE_ID + ")";
    public static final String DEFAULT_VALUE_PHONE = "$(" + PHONE + ")";
    public static final String DEFAULT_VALUE_SEND_DIGITS = "$(extension)";
}
