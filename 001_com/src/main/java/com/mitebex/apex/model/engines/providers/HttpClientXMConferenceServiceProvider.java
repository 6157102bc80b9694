/*
 * Models an HTTP conference provider whose protocol category is HTTPXMCONFERENCE. It keeps
 * endpoint URLs, credentials, call parties, an initial pause and one list of name-value
 * parameters. getParametersAndSystemFlags turns that list into CustomNameValuePair entries and
 * marks the names found in the static SYSTEM_PARAMETERS map. When no parameters are stored, it
 * returns the map's default entries instead. The country-code parameter lookups ignore the country
 * and return the same stored list.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.model.engines.providers.parameter.CustomNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

public class HttpClientXMConferenceServiceProvider extends ProtocolServiceProviderImpl implements HttpClientServiceProvider {

	private static final long serialVersionUID = -716040537637202409L;
	/**
	 * Static map shared by every instance, from parameter name to its default value; its key set
	 * decides which parameter names get the system flag.
	 */
	private static Map<String,String> SYSTEM_PARAMETERS = new HashMap<String,String>();

	static { 
		SYSTEM_PARAMETERS.put("SendDigits", "$(extension)");
   }

	private String url;
	private String responseUrl;
	private String username;
	private String password;
	private String to;
	private String from;
	private String statusCallBackUrl;
	private String interactionScriptUrl;
	private String callerIdValidationUrl;
	private String statusWebhookUrl;
	/**
	 * Defaults to 1 until setInitialPause replaces it.
	 */
	private Long initialPause = 1L;
	
	/**
	 * The only parameter list of this provider; it may be null until setParameters is called, and
	 * getParametersAndSystemFlags handles that case.
	 */
	private List<NameValuePair> parameters;

	/**
	 * Builds a new list on each call, so callers can change the result without touching the stored
	 * parameters. If the stored list is null or empty, the result holds only the SYSTEM_PARAMETERS
	 * defaults, each flagged true. Otherwise the result holds every stored entry in order, and
	 * only the first entry of each system name is flagged. For example, [SendDigits=1,
	 * SendDigits=2, Foo=x] gives SendDigits=1 flagged, then SendDigits=2 and Foo=x unflagged. A
	 * system name missing from a non-empty list is not added.
	 */
	public List<CustomNameValuePair> getParametersAndSystemFlags() {
		List<CustomNameValuePair> getParametersAndSystemFlags = new ArrayList<CustomNameValuePair>();		
		List<NameValuePair> parameters = this.getParameters();
		if (parameters == null || parameters.isEmpty()) {
			if (parameters == null) {
				parameters = new ArrayList<NameValuePair>();
			}
			for (Map.Entry<String, String> entry : SYSTEM_PARAMETERS.entrySet()) {
				getParametersAndSystemFlags.add(new CustomNameValuePair(entry.getKey(), entry.getValue(), true));
			}
		} else {
			Set<String> processedSystemParameters = new HashSet<String>();
			for (NameValuePair p : parameters) {
				// The processed set ensures only one entry per system name carries the flag, even
				// when the stored list repeats that name.
				if (SYSTEM_PARAMETERS.containsKey(p.getName()) && !processedSystemParameters.contains(p.getName())) {
					getParametersAndSystemFlags.add(new CustomNameValuePair(p.getName(), p.getValue(), true));
					processedSystemParameters.add(p.getName());
				} else {
					getParametersAndSystemFlags.add(new CustomNameValuePair(p.getName(), p.getValue()));
				}
			}
		}
		return getParametersAndSystemFlags;
	}


	public HttpClientXMConferenceServiceProvider() {
		setProtocolCategory(MessageProtocol.HTTPXMCONFERENCE);
	}

	@Override
	protected void checkProtocolData() {
	}
	
	@Override
	public List<NameValuePair> getParameters() {
		return parameters;
	}

	@Override
	public List<NameValuePair> getParameters(String countryCode) {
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
	public String getResponseUrl() {
		return responseUrl;
	}

	public void setResponseUrl(String responseUrl) {
		this.responseUrl = responseUrl;
	}

	@Override
	public boolean isSimpleSMSApplicable() {
		return false;
	}
	
	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
	
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
	
	public String getStatusCallBackUrl() {
		return statusCallBackUrl;
	}

	public void setStatusCallBackUrl(String statusCallBackUrl) {
		this.statusCallBackUrl = statusCallBackUrl;
	}
	
	public String getInteractionScriptUrl() {
		return interactionScriptUrl;
	}

	public void setInteractionScriptUrl(String interactionScriptUrl) {
		this.interactionScriptUrl = interactionScriptUrl;
	}
	
	public String getStatusWebhookUrl() {
		return statusWebhookUrl;
	}
	
	public void setStatusWebhookUrl(String statusWebhookUrl) {
		this.statusWebhookUrl = statusWebhookUrl;
	}

	public Long getInitialPause() {
		return initialPause;
	}

	public void setInitialPause(Long initialPause) {
		this.initialPause = initialPause;
	}

	@Override
	public boolean isConferenceApplicable() {
		return true;
	}
	
	@Override
	public boolean ndaProcessable() {
		return true;
	}

	@Override
	public String getProxyUrl() {
		return "";
	}
	
	public void setCallerIdValidationUrl(String callerIdValidationUrl) {
		this.callerIdValidationUrl = callerIdValidationUrl;
	}

	public String getCallerIdValidationUrl() {
		return callerIdValidationUrl;
	}
	
}
