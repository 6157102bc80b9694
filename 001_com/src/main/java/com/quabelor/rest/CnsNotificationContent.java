/*
 * Carries one notification's delivery settings, content and reply options as a serializable bean
 * filled through setters; only the ID and responses have getters here. Callbacks start as an empty
 * list, which addOrReplaceCallback keeps to one per type, while setCallbacks swaps in a whole new
 * list.
 */
package com.quabelor.rest;

import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackItem;
import com.quabelor.reb.client.panel.ResponseChoice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.Interval;

/**
 * One notification of a CNSCreateNotificationForm: where and how to deliver it, its content,
 * response choices and the callbacks through which CNS reports back.
 */
public class CnsNotificationContent implements Serializable {

	/**
	 * Instances serialized under a different value of this field fail to deserialize, so changing
	 * it breaks reading stored or sent forms.
	 */
	private static final long serialVersionUID = 2876517309145827742L;

	private Long notificationId;
	private String device;
	private String provider;
	private String country;
	private DeviceType deviceType;
	private String clientId;
	private String languageCode;
	private List<Interval> deliveryWindows;
	private String formName;
	private String engineName;
	private String senderUserId;
	private String recipientUUID;
	private NotificationCommodity commodity;
	/**
	 * One map per response choice, from the choice's field to its CNS value.
	 */
	private List<Map<ResponseChoice.Field, CNSChoice>> responses;
	/**
	 * Starts as an empty mutable list so addOrReplaceCallback works without calling setCallbacks
	 * first.
	 */
	private List<NotificationCallbackItem> callbacks = new ArrayList<NotificationCallbackItem>();

	public Long getNotificationId() {
		return notificationId;
	}
	public void setNotificationId(Long notificationId) {
		this.notificationId = notificationId;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}
	public void setDeliveryWindows(List<Interval> deliveryWindows) {
		this.deliveryWindows = deliveryWindows;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}
	public void setEngineName(String engineName) {
		this.engineName = engineName;
	}
	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}
	public void setRecipientUUID(String recipientUUID) {
		this.recipientUUID = recipientUUID;
	}
	public void setCommodity(NotificationCommodity commodity) {
		this.commodity = commodity;
	}
	public List<Map<ResponseChoice.Field, CNSChoice>> getResponses() {
		return responses;
	}
	public void setResponses(List<Map<ResponseChoice.Field, CNSChoice>> responses) {
		this.responses = responses;
	}
	/**
	 * Replaces the list itself, and addOrReplaceCallback later removes from and adds to the list
	 * passed here, so it must be non-null and mutable; otherwise that method throws.
	 */
	public void setCallbacks(List<NotificationCallbackItem> callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Keeps one callback per type: a callback of a type already held takes the place of the old
	 * one.
	 */
	public void addOrReplaceCallback(NotificationCallbackItem callback) {
		// Types are compared by identity (==), not equals.
		callbacks.removeIf(existing -> existing.getType() == callback.getType());
		// Adding after the removal puts the new callback last, e.g. [A of type X, B of type Y]
		// plus C of type X gives [B, C].
		callbacks.add(callback);
	}
}
