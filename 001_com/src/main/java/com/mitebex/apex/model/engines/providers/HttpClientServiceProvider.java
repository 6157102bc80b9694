/*
 * Contract for providers that send through an HTTP client: target, response and proxy URLs,
 * credentials, and request parameters, including parameter lookups that take a number argument.
 */
package com.mitebex.apex.model.engines.providers;

import java.util.List;

import org.apache.http.NameValuePair;

public interface HttpClientServiceProvider extends ProtocolServiceProvider {

	public String getUrl();
	
	public String getUsername();
	
	public String getPassword();
	
	public String getResponseUrl();
	
	public List<NameValuePair> getParameters();
	
	public List<NameValuePair> getFullParameters(String number);
	
	public List<NameValuePair> getParameters(String number);
	
	public String getProxyUrl();
	
}
