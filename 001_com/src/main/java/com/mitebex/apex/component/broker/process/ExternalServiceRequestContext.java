/*
 * Holds the incident string and script request object for an external service request. It also
 * keeps a creation time in epoch milliseconds, fixed at construction. Incident and request object
 * can be replaced later, but the creation time cannot.
 */
package com.mitebex.apex.component.broker.process;

import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

import java.util.Date;

public class ExternalServiceRequestContext {
	
	private String incident;
	private ScriptObject requestObject;
	private long createdTime;
	
	public ExternalServiceRequestContext(String incident, ScriptObject requestObject) {
		this.incident = incident;
		this.requestObject = requestObject;
		// The value is epoch milliseconds, as from System.currentTimeMillis. No setter exists, so
		// it always reflects construction.
		this.createdTime = new Date().getTime();
	}
	
	public String getIncident() {
		return incident;
	}
	
	public void setIncident(String incident) {
		this.incident = incident;
	}
	
	public ScriptObject getRequestObject() {
		return requestObject;
	}
	
	public void setRequestObject(ScriptObject requestObject) {
		this.requestObject = requestObject;
	}
	
	/**
	 * Throws NullPointerException when the request object is null.
	 */
	public String getRequestObjectName() {
		return getRequestObject().getName();
	}
	
	public long getCreatedTime() {
		return this.createdTime;
	}
	
}
