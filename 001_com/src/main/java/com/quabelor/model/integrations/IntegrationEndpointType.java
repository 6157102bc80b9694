/*
 * Endpoint kinds, each carrying a display string from getEndpointName that differs from its
 * constant name.
 */
package com.quabelor.model.integrations;

public enum IntegrationEndpointType {

	QUABELOR("quabeLor"),
	EXTERNAL("External"),
	XM_FORM("xM-Form");

	private String endpointName;

	IntegrationEndpointType(String endpointName){
        this.endpointName = endpointName;
	}

	public String getEndpointName() {
		return endpointName;
	}
}
