/*
 * Configures a Voxeo-category HTTP provider that adds a token id to its request parameters and
 * carries an optional proxy URL.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.model.engines.providers.parameter.CustomNameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VoxeoServiceProvider extends HttpClientDefaultServiceProvider {

	private static final long serialVersionUID = -3565091916097814337L;

	/**
	 * Shared by all instances: two system parameters whose values are $(name) placeholders.
	 */
	private static Map<String, String> SYSTEM_PARAMETERS = new HashMap<String, String>();

	static {
		SYSTEM_PARAMETERS.put("ntfn_id", "$(ntfn_id)");
		SYSTEM_PARAMETERS.put("node_id", "$(node_id)");
	}
	
	private String tokenId;
	private String proxyUrl;

	public VoxeoServiceProvider() {
		setProtocolCategory(MessageProtocol.VOXEO);
	}

	public List<CustomNameValuePair> getParametersAndSystemFlags() {

		// Passes the shared system parameters and false to the parent method.
		return super.getParametersAndSystemFlags(SYSTEM_PARAMETERS, false);

	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
	
	@Override
	public List<NameValuePair> getFullParameters(String countryCode) {
		// countryCode is not used; tokenid is appended after the configured parameters and holds
		// null when no token has been set.
		List<NameValuePair> nameValuePairs = getParameters();
		nameValuePairs.add(new BasicNameValuePair("tokenid", getTokenId()));
		return nameValuePairs;
	}
	
	@Override
	public String getProxyUrl() {
        return proxyUrl;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }
}
