/*
 * Default HTTP client provider for simple SMS that combines a URL, a response URL and credentials
 * with parameters managed by ParameterServiceProviderBase. getParametersAndSystemFlags merges
 * these configured parameters with a map of system parameters and flags the entries that are
 * system ones. The proxy URL is always empty.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.model.engines.providers.parameter.CustomNameValuePair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

public class HttpClientDefaultServiceProvider extends ParameterServiceProviderBase implements HttpClientServiceProvider {

	private static final long serialVersionUID = -411981740047331657L;
	
	private String url;

	private String responseUrl;

	private String username;

	private String password;

	@Override
	public boolean isSimpleSMSApplicable() {
		return true;
	}

	public HttpClientDefaultServiceProvider() {
		super();
		setProtocolCategory(MessageProtocol.HTTPC);
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getResponseUrl() {
		return responseUrl;
	}

	public void setResponseUrl(String value) {
		this.responseUrl = value;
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
	
	/**
	 * A configured parameter is flagged as a system one when its name is a key of
	 * systemParameters, but only on its first occurrence; later parameters with the same name, and
	 * names not in the map, are added unflagged. In case-insensitive mode only the parameter name
	 * is lowercased before the lookup, so the map keys must be lowercase to match. Output follows
	 * the configured order, flagged entries keep the configured value rather than the map's, and
	 * systemParameters must be non-null.
	 */
	protected List<CustomNameValuePair> getParametersAndSystemFlags(Map<String, String> systemParameters, boolean caseSensitive) {
	    List<CustomNameValuePair>  getParametersAndSystemFlags = new ArrayList<>();
	    List<NameValuePair> parameters = getParameters();
	    
	    if(parameters != null && !parameters.isEmpty()) {
	        Set<String> processedSystemParameters = new HashSet<>();
	        
	        for(NameValuePair p : parameters) {
	                // Example: with map key "to" and parameters To=a, to=b, x=c in
	                // case-insensitive mode, To is flagged, to is unflagged because "to" was
	                // already processed, and x is unflagged; in case-sensitive mode the same input
	                // flags only to=b.
	                if(caseSensitive && systemParameters.containsKey(p.getName()) && !processedSystemParameters.contains(p.getName())) {
	                    getParametersAndSystemFlags.add(new CustomNameValuePair(p.getName(), p.getValue(), true));
	                    processedSystemParameters.add(p.getName());
	                }
	                else if(!caseSensitive && systemParameters.containsKey(p.getName().toLowerCase()) && !processedSystemParameters.contains(p.getName().toLowerCase())) {
	                    getParametersAndSystemFlags.add(new CustomNameValuePair(p.getName(), p.getValue(), true));
	                    processedSystemParameters.add(p.getName().toLowerCase());
	                }
	                else {
	                    getParametersAndSystemFlags.add(new CustomNameValuePair(p.getName(), p.getValue()));
	                }
	            }
	    }
	    else {
	        if(parameters == null)
	            parameters = new ArrayList<>();
	        
	        // With no configured parameters, every system parameter is added flagged, with its own
	        // value, in the map's iteration order.
	        for (Map.Entry<String, String> entry : systemParameters.entrySet()) {
                getParametersAndSystemFlags.add(new CustomNameValuePair(entry.getKey(), entry.getValue(), true));
            }
	    }

	    return getParametersAndSystemFlags;
	}
	
	@Override
	public String getProxyUrl() {
	    return "";
    }
	
}
