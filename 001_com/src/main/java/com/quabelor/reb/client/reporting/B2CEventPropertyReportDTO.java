/*
 * Holds report values for one event on top of what EventPropertyReportBaseDTO provides: several
 * string attributes, delivery window strings, callback items and a free-form string-to-string
 * property map. Each accessor reads or writes its field directly, so nothing is validated,
 * defaulted or copied. The lists and the map are shared by reference with whoever set them, and
 * each stays null until its setter runs.
 */
package com.quabelor.reb.client.reporting;

import java.util.List;
import java.util.Map;

public class B2CEventPropertyReportDTO extends EventPropertyReportBaseDTO {
	/**
	 * Java serialization compares this id between the writing and reading class, so keep it stable
	 * while the field layout stays compatible.
	 */
	private static final long serialVersionUID = -2861253223235125445L;

	private String devicePIN;
	private String engine;
	private String form;
	private String userServiceProvider;
	private String protocolServiceProvider;
	private String sender;
	
	private List<String> deliveryWindows;
	
	/**
	 * Stored as given, so changes the caller makes to the list later are visible through
	 * getCallbackItems.
	 */
	private List<CallbackItemDTO> callbackItems;

	/**
	 * getProperties hands back this same map, so putting entries through the returned map changes
	 * this object.
	 */
	private Map<String, String> properties;
	
	public String getDevicePIN() {
		return devicePIN;
	}

	public void setDevicePIN(String devicePIN) {
		this.devicePIN = devicePIN;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(String engine) {
		this.engine = engine;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getUserServiceProvider() {
		return userServiceProvider;
	}

	public void setUserServiceProvider(String userServiceProvider) {
		this.userServiceProvider = userServiceProvider;
	}

	public String getProtocolServiceProvider() {
		return protocolServiceProvider;
	}

	public void setProtocolServiceProvider(String protocolServiceProvider) {
		this.protocolServiceProvider = protocolServiceProvider;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public Map<String, String> getProperties(){
		return this.properties;
	}
	
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;	
	}

	public List<String> getDeliveryWindows() {
		return deliveryWindows;
	}

	public void setDeliveryWindows(List<String> deliveryWindows) {
		this.deliveryWindows = deliveryWindows;
	}

    public List<CallbackItemDTO> getCallbackItems()
    {
        return callbackItems;
    }

    public void setCallbackItems(List<CallbackItemDTO> callbackItems)
    {
        this.callbackItems = callbackItems;
    }	
}
