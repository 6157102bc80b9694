package com.quabelor.reb.server.annotation;

import java.io.Serializable;

/**
 * The response choice text that an annotation or its audit refers to.
 */
public class Response implements Serializable {

	private static final long serialVersionUID = 1L;

	private String response;

	public Response() {
	}

	public Response(String response) {
		this.response = response;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
