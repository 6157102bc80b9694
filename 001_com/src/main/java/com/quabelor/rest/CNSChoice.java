/*
 * Serializable holder pairing a choice value with an encriptedResponse string; both are plain
 * get/set properties without validation, so either may be null.
 */
package com.quabelor.rest;

import java.io.Serializable;

public class CNSChoice implements Serializable {

	private static final long serialVersionUID = 5474003146542436145L;

	private String value;
	
	private String encriptedResponse;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getEncriptedResponse() {
		return encriptedResponse;
	}

	public void setEncriptedResponse(String encriptedResponse) {
		this.encriptedResponse = encriptedResponse;
	}
}
