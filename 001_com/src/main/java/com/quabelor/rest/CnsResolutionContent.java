/*
 * Mutable bean describing one notification's recipient, delivery and form settings, turned into a
 * CnsNotificationContent by getNotificationContent. The setters only store what they are given.
 * The conversion hands each field to the matching content setter and rebuilds the commodity map as
 * a NotificationCommodity. CnsResoutionForm runs this conversion once per entry when it builds a
 * CNSCreateNotificationForm.
 */
package com.quabelor.rest;

import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackItem;
import com.quabelor.reb.client.panel.ResponseChoice;

import java.util.List;
import java.util.Map;

import org.joda.time.Interval;

public class CnsResolutionContent {

	private Long notificationId;
	private String device;
	private String provider;
	private String country;
	private DeviceType deviceType;
	private String clientId;
	/**
	 * Defaults to "en" so a converted content has a language code even if setLanguageCode is never
	 * called; calling setLanguageCode(null) replaces the default with null.
	 */
	private String languageCode = "en";
	private List<Interval> deliveryWindows;
	private String formName;
	private String engineName;
	private String senderUserId;
	private String recipientUUID;
	/**
	 * Maps each key to a list of values; getNotificationContent feeds each entry to
	 * NotificationCommodity.addData, and a null map leaves the content's commodity unset.
	 */
	private Map<String, List<String>> commodity;
	/**
	 * Each list element maps ResponseChoice.Field keys to a CNSChoice; the list is handed to the
	 * content unchanged.
	 */
	private List<Map<ResponseChoice.Field, CNSChoice>> responses;
	private List<NotificationCallbackItem> callbacks;
	
	public CnsResolutionContent(){}
	
	/**
	 * Builds a new content on every call, so repeated calls give separate instances, and fields
	 * reassigned on this bean afterwards are not seen by contents already returned.
	 */
	public CnsNotificationContent getNotificationContent(){
		CnsNotificationContent content = new CnsNotificationContent();
		content.setNotificationId(notificationId);
		content.setDevice(device);
		content.setProvider(provider);
		content.setCountry(country);
		content.setDeviceType(deviceType);
		content.setClientId(clientId);
		content.setLanguageCode(languageCode);
		content.setDeliveryWindows(deliveryWindows);
		content.setFormName(formName);
		content.setEngineName(engineName);
		content.setResponses(responses);
		content.setCallbacks(callbacks);
		content.setRecipientUUID(recipientUUID);
		content.setSenderUserId(senderUserId);
		
		// When commodity is null, setCommodity is never called, so the content keeps whatever
		// commodity it starts with. An empty map still yields an empty NotificationCommodity.
		if(commodity != null){
			NotificationCommodity nc = new NotificationCommodity();
			// Entries are added in the map's iteration order; for example {"a": ["1", "2"]}
			// becomes a single addData("a", ["1", "2"]) call.
			for (Map.Entry<String, List<String>> entry : commodity.entrySet()) {
				nc.addData(entry.getKey(), entry.getValue());
			}
			content.setCommodity(nc);
		}
		return content;
	}
	
	public Long getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(Long notificationId) {
		this.notificationId = notificationId;
	}
	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	public String getProvider() {
		return provider;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public DeviceType getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}
	
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getLanguageCode() {
		return languageCode;
	}
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}
	public List<Interval> getDeliveryWindows() {
		return deliveryWindows;
	}
	public void setDeliveryWindows(List<Interval> deliveryWindows) {
		this.deliveryWindows = deliveryWindows;
	}
	public String getFormName() {
		return formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}
	public String getEngineName() {
		return engineName;
	}
	public void setEngineName(String engineName) {
		this.engineName = engineName;
	}

	public Map<String, List<String>> getCommodity() {
		return commodity;
	}

	public void setCommodity(Map<String, List<String>> commodity) {
		this.commodity = commodity;
	}

	public List<Map<ResponseChoice.Field, CNSChoice>> getResponses() {
		return responses;
	}

	public void setResponses(List<Map<ResponseChoice.Field, CNSChoice>> responses) {
		this.responses = responses;
	}

	public List<NotificationCallbackItem> getCallbacks() {
		return callbacks;
	}

	public void setCallbacks(List<NotificationCallbackItem> callbacks) {
		this.callbacks = callbacks;
	}

	public String getSenderUserId() {
		return senderUserId;
	}
	
	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}
	
	public String getRecipientUUID() {
		return recipientUUID;
	}
	
	public void setRecipientUUID(String recipientUUID) {
		this.recipientUUID = recipientUUID;
	}
}
