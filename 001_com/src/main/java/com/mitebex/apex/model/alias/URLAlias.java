/*
 * Declares an alias for a target URL, made of a key, a host, an expiry, a context path and a
 * parameter map rendered as a query string. It also holds the parameter names and URL syntax
 * constants that implementations share.
 */
package com.mitebex.apex.model.alias;

import java.sql.Timestamp;

public interface URLAlias {
    public static final String URL_ALIAS_CONTEXT = "/ua";

    public static final String DEFAULT_WEBSERVER_URL = "http://DEFAULT_WEBSERVERURL";
    public static final int DEFAULT_ALIAS_KEY_SIZE = 6;
    public static final String IDENTIFIER_PARAMETER_KEY = "identifier";
    /**
     * Separators follow standard URL syntax: "=" between key and value, "?" before the query, "&"
     * between pairs and "/" between path segments.
     */
    public static final String PARAMETER_SEPARATOR = "=";
    public static final String QUERY_DELIMITER = "?";
    public static final String PARAMETER_DELIMITER = "&";
    public static final String URL_PATH_SEPARATOR = "/";

    /**
     * These context path prefixes end with a slash, unlike URL_ALIAS_CONTEXT, and one of them can
     * be chosen through setUrlAliasContext.
     */
    public static final String URL_ALIAS_ALARMPOINT_CONTEXT = "/alarmpoint/ua/";

    public static final String URL_ALIAS_QUABELOR_CONTEXT = "/quabelor/ua/";

    public static final String URL_ALIAS_REB_CONTEXT = "/ua/";

    /**
     * Names of the keys used to read and write the alias's query parameters.
     */
    public static final String NOTIFICATION_ID_PARAMETER_KEY = "notificationId";
    public static final String RESPONSE_CHOICE_PARAMETER_KEY = "responseChoice";
    public static final String RESPONSE_CHOICE_REDIRECT_URL = "redirectUrl";
    public static final String ALLOW_COMMENTS = "allowComments";
    public static final String COMPANY_PARAMETER_KEY = "company";
    public static final String USERNAME_PARAMETER_KEY = "username";
    public static final String USERID_PARAMETER_KEY = "userId";
    public static final String DEVICE_TYPE_PARAMETER_KEY = "deviceType";
    public static final String EVENTID_PARAMETER_KEY = "eventId";
    public static final String RESPONSE_PARAMETER_KEY = "response";
    public static final String COMPANYID_PARAMETER_KEY = "companyId";

    public String getTargetUrl();

    public void setTargetUrl(String targetUrl);

    public String getHost();

    public void setHost(String host);

    public String getKey();

    public Timestamp getExpiryDate();

    public void setExpiryInterval(int i);

    public void addParameter(String key, String value);

    public String removeParameter(String key);

    public String getParameter(String key);

    public boolean hasParameters();

    public String getQueryString();

    public String getAliasUrl();

    public String getTargetUrl(boolean b);

    public void setUrlAliasContext(String urlAliasContext);
}
