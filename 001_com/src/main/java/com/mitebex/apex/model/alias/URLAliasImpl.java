package com.mitebex.apex.model.alias;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A short URL (the host, the alias context and a generated key) that stands for a longer target URL, with the
 * parameters that go with the target, until it expires.
 */
public class URLAliasImpl implements URLAlias, Serializable {

    private static final long serialVersionUID = -8260410327542231877L;

    private long id;
    private String key;
    private String targetUrl;
    private String host;
    private Timestamp expiryDate;
    private String urlAliasContext = URL_ALIAS_CONTEXT;
    private Map<String, String> parameters = new LinkedHashMap<String, String>();

    public URLAliasImpl() {
    }

    /**
     * @param timeout seconds until the alias expires (none when not positive)
     */
    public URLAliasImpl(String targetUrl, String host, int timeout) {
        setTargetUrl(targetUrl);
        setHost(host);
        setExpiryInterval(timeout);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * @param withParameters whether the alias's parameters are appended as the target's query
     */
    public String getTargetUrl(boolean withParameters) {
        if (!withParameters || !hasParameters() || targetUrl == null) {
            return targetUrl;
        }
        return targetUrl + (targetUrl.contains(QUERY_DELIMITER) ? PARAMETER_DELIMITER : QUERY_DELIMITER) + getQueryString();
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Timestamp getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Timestamp expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * @param seconds seconds from now until the alias expires; not positive means it never expires
     */
    public void setExpiryInterval(int seconds) {
        this.expiryDate = seconds > 0 ? new Timestamp(System.currentTimeMillis() + seconds * 1000L) : null;
    }

    public String getUrlAliasContext() {
        return urlAliasContext;
    }

    public void setUrlAliasContext(String urlAliasContext) {
        this.urlAliasContext = urlAliasContext;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public void addParameter(String key, String value) {
        getParameters().put(key, value);
    }

    public String removeParameter(String key) {
        return getParameters().remove(key);
    }

    public String getParameter(String key) {
        return getParameters().get(key);
    }

    public boolean hasParameters() {
        return getParameters() != null && !getParameters().isEmpty();
    }

    /**
     * @return the parameters as key=value pairs joined by &amp;, in the order they were added
     */
    public String getQueryString() {
        StringBuilder query = new StringBuilder();
        if (hasParameters()) {
            for (Map.Entry<String, String> parameter : getParameters().entrySet()) {
                if (query.length() > 0) {
                    query.append(PARAMETER_DELIMITER);
                }
                query.append(parameter.getKey()).append(PARAMETER_SEPARATOR).append(parameter.getValue() == null ? "" : parameter.getValue());
            }
        }
        return query.toString();
    }

    /**
     * @return the short URL: host, alias context and key
     */
    public String getAliasUrl() {
        String context = urlAliasContext == null ? "" : urlAliasContext;
        String separator = context.endsWith(URL_PATH_SEPARATOR) ? "" : URL_PATH_SEPARATOR;
        return (host == null ? "" : host) + context + separator + key;
    }
}
