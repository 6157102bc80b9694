/*
 * HTTP client provider for conference calls that supplies a URL, a response URL, credentials and a
 * fixed list of request parameters. It reports itself as applicable to conferences but not to
 * simple SMS, and it has no protocol data to check. Every parameter lookup returns the list set
 * through setParameters, whatever the country code, and the proxy URL is always empty.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpClientConferenceServiceProvider extends ProtocolServiceProviderImpl implements
        HttpClientServiceProvider {

    private static final long serialVersionUID = -1091914809866734171L;

    private String url;
    
    private String responseUrl;

    private String username;

    private String password;

    /**
     * Stored as given, and getParameters returns this same reference, so it is null until
     * setParameters is called.
     */
    private List<NameValuePair> parameters;

    @Override
    public boolean isSimpleSMSApplicable() {
        return false;
    }

    @Override
    public boolean isConferenceApplicable() {
        return true;
    }

    public HttpClientConferenceServiceProvider() {
        super();
        setProtocolCategory(MessageProtocol.HTTPCONFERENCE);
    }

    @Override
    protected void checkProtocolData() {
    }

    @Override
    public List<NameValuePair> getParameters() {
        return parameters;
    }
   
    @Override
    public List<NameValuePair> getParameters( String countryCode) {
        return getParameters();
    }

    @Override
    public List<NameValuePair> getFullParameters(String countryCode) {
        return getParameters(countryCode);
    }

    public void setParameters(List<NameValuePair> parameters) {
        this.parameters = parameters;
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
    public boolean ndaProcessable() {
        return true;
    }
    
    @Override
    public String getProxyUrl() {
    	// Always the empty string, never null.
    	return "";
    }

	@Override
	public String getResponseUrl() {
		return this.responseUrl;
	}
	
	public void setResponseUrl(String value) {
		this.responseUrl = value;
	}
}
