/*
 * Models an HTTP SMS provider (protocol category HTTPXMSMS) that keeps default sender, encoding,
 * content and parameter settings plus a list of per-country HttpSmsRouteOverride entries. Each
 * country-keyed getter uses findMatchingOverride to get the first override whose country code
 * equals the argument and falls back to the provider-level value when none matches. The fallback
 * rules differ. getFrom, getEncodingType(String), getSourceTON and getShortCodeCompliance fall
 * back only when no override matches. getContent, getFinalEncoding and getParameters also fall
 * back when the matching override's own value is null or empty.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.component.device.LogMessages;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.services.view.ShortCodeCompliance;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpClientXMSmsServiceProvider extends ParameterServiceProviderBase implements HttpClientServiceProvider {
    private static final long serialVersionUID = -715046789375698630L;

    private String url;
    private String responseUrl;
    private String username;
    private String password;
    private String from;
    private int sourceTON;
    private String encodingType;
    /**
     * Starts as NONE; getShortCodeCompliance(String) returns this only when no override matches
     * the country.
     */
    private ShortCodeCompliance shortCodeCompliance = ShortCodeCompliance.NONE;
    /**
     * Searched in list order by findMatchingOverride, so for a repeated country code only the
     * earlier override is ever used.
     */
    private List<HttpSmsRouteOverride> routeOverrides = new ArrayList<HttpSmsRouteOverride>();
    private String requestType;
    private String content;
    private String contentType;

    public HttpClientXMSmsServiceProvider() {
        setProtocolCategory(MessageProtocol.HTTPXMSMS);
    }

    public List<HttpSmsRouteOverride> getRouteOverrides() {
        return routeOverrides;
    }

    /**
     * The override needs a non-null country code, since findMatchingOverride calls equals on every
     * override's country code.
     */
    public void addRouteOverride(HttpSmsRouteOverride override) {
        routeOverrides.add(override);
    }

    /**
     * Checks every override before assigning anything, so one null country code throws and leaves
     * the current list in place. The caller's list is then stored by reference rather than copied.
     */
    public void setRouteOverrides(List<HttpSmsRouteOverride> routeOverrides) {
        for (HttpSmsRouteOverride override : routeOverrides) {
            if (override.getCountryCode() == null) {
                throw new AlarmPointInvalidArgumentException(logString(LogMessages.HTTPC_INVALID_OVERRIDE_COUNTRY));
            }
        }
        this.routeOverrides = routeOverrides;
    }

    @Override
    public void accept(ProviderVisitor visitor) {
        // The cast picks the visitor's HttpClientServiceProvider overload.
        visitor.visit((HttpClientServiceProvider) this);
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getResponseUrl() {
        return responseUrl;
    }

    public void setResponseUrl(String responseUrl) {
        this.responseUrl = responseUrl;
    }

    @Override
    public boolean isSimpleSMSApplicable() {
        return true;
    }

    public String getFrom() {
        return from;
    }

    /**
     * Returns the matching override's source address even if that address is null.
     */
    public String getFrom(String county) {
        HttpSmsRouteOverride found = findMatchingOverride(county);
        return found == null ? getFrom() : found.getSourceAddress();
    }

    /**
     * Unlike getFinalEncoding, this returns the override's encoding even when it is null. Example:
     * with a "44" override whose encoding is null and a provider encoding of "X", this gives null
     * while getFinalEncoding("44") gives "X".
     */
    public String getEncodingType(String county) {
        HttpSmsRouteOverride found = findMatchingOverride(county);
        return found == null ? encodingType : found.getEncodingType();
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public ShortCodeCompliance getShortCodeCompliance() {
        return shortCodeCompliance;
    }

    public void setShortCodeCompliance(ShortCodeCompliance shortCodeCompliance) {
        this.shortCodeCompliance = shortCodeCompliance;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSourceTON() {
        return sourceTON;
    }

    public void setSourceTON(int sourceTON) {
        this.sourceTON = sourceTON;
    }

    /**
     * A matching override always wins, so its default int of 0 replaces the provider's sourceTON.
     */
    public int getSourceTON(String county) {
        HttpSmsRouteOverride found = findMatchingOverride(county);
        return found == null ? sourceTON : found.getSourceAddressTON();
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public boolean ndaProcessable() {
        return true;
    }

    /**
     * The short code is the sender address, so country overrides apply through getFrom(String).
     */
    @Override
    public String getShortCode(String countryCode) {
        return getFrom(countryCode);
    }

    @Override
    public String getShortCode() {
        return getFrom();
    }

    @Override
    public ShortCodeCompliance getShortCodeCompliance(String countryCode) {
        HttpSmsRouteOverride found = findMatchingOverride(countryCode);
        return found == null ? getShortCodeCompliance() : found.getShortCodeCompliance();
    }

    public String getContent(String countryCode) {
        HttpSmsRouteOverride found = findMatchingOverride(countryCode);
        // Falls back when no override matches or the override's content is null; empty content
        // from an override is still returned.
        return found == null || found.getContent() == null ? getContent() : found.getContent();
    }

    public String getFinalEncoding(String countryCode) {
        HttpSmsRouteOverride found = findMatchingOverride(countryCode);
        return found == null || found.getEncodingType() == null ? getEncodingType() : found.getEncodingType();
    }

    @Override
    public List<NameValuePair> getParameters(String countryCode) {
        HttpSmsRouteOverride found = findMatchingOverride(countryCode);
        // An override with an empty parameter list counts as absent, so the inherited
        // provider-level parameters are used.
        return (found == null || found.getParameters().isEmpty()) ? getParameters() : found.getParameters();
    }

    @Override
    public List<NameValuePair> getFullParameters(String countryCode) {
        return getParameters(countryCode);
    }

    /**
     * Compares with the constant's name, since the enum does not override toString; a null
     * requestType yields false.
     */
    public boolean useRequestParameters() {
        return HttpClientXMSmsRequestType.REQUEST_TYPE_PARAMETERS.toString().equals(getRequestType());
    }

    /**
     * An out-of-range index is ignored without error.
     */
    public void removeRouteOverride(int index) {
        if (index >= 0 && index < getRouteOverrides().size())
            getRouteOverrides().remove(index);
    }

    /**
     * Returns null when nothing matches, including when countryCode is null, because equals(null)
     * is false.
     */
    private HttpSmsRouteOverride findMatchingOverride(String countryCode) {
        for (HttpSmsRouteOverride override : getRouteOverrides()) {
            if (override.getCountryCode().equals(countryCode))
                return override;
        }

        return null;
    }

    @Override
    public String getProxyUrl() {
        return "";
    }

    public String getEncodingType() { return encodingType; }

    public void setEncodingType(String encodingType) { this.encodingType = encodingType; }
}
