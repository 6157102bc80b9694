/*
 * Serializable holder of three strings for one response: the request uuid, the raw response text
 * and the response properties, each stored and returned as given with no parsing.
 */
package com.quabelor.reb.client.properties;

import java.io.Serializable;

public class ExternalPropertySetResponse implements Serializable {

	private static final long serialVersionUID = 3672576604522247694L;

	private String requestUuid;
			
	private String responseRaw;

	private String responseProperties;

	public String getRequestUuid() {
		return requestUuid;
	}

	public void setRequestUuid(String requestUuid) {
		this.requestUuid = requestUuid;
	}

	public String getResponseRaw() {
		return responseRaw;
	}

	public void setResponseRaw(String responseRaw) {
		this.responseRaw = responseRaw;
	}

	public String getResponseProperties() {
		return responseProperties;
	}

	public void setResponseProperties(String responsePropertyMap) {
		this.responseProperties = responsePropertyMap;
	}
	
}
