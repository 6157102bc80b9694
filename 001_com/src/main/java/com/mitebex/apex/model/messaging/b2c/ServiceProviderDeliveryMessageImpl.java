/*
 * Holds one outbound message meant for a chain of protocol service providers, keeping most of its
 * content in a NotificationCommodity key-value store. Providers are tried in list order:
 * getServiceProvider returns the head of the list, moveToNextProvider removes it, and
 * isLastProtocolProvider reports when one or none remain. Client id, service name, billing id,
 * language code and device type are read from the commodity. When the deprecated fields are
 * non-null, the matching getters first copy them into the commodity. Delivery windows drive the
 * scheduling delay and the latest allowed time, while callbacks and errors are kept in their own
 * lists.
 */
package com.mitebex.apex.model.messaging.b2c;

import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.b2c.CnsRegistry;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.engines.providers.QueryableProvider;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.mitebex.apex.services.PhoneNumberProcessor;
import com.mitebex.apex.services.b2c.CApiCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Interval;

public class ServiceProviderDeliveryMessageImpl extends MessageBaseImpl implements ServiceProviderDeliveryMessage {
	private static final long serialVersionUID = 752180920119258195L;

	private final static String LANGUAGE_CODE = "languageCode";
	private final static String CLIENT_ID = "clientId";
	private final static String BILLING_ID = "billingId";
	private final static String SERVICE_NAME = "serviceName";
	
	/**
	 * Ordered failover list where index 0 is the current provider. setServiceProviders stores the
	 * caller's list itself, so moveToNextProvider removes entries from that same list.
	 */
	private List<ProtocolServiceProvider> serviceProviders = new ArrayList<ProtocolServiceProvider>();
	/**
	 * Backing store for most getters; setCommodity passes new data to addData on this object
	 * instead of replacing it.
	 */
	private NotificationCommodity commodity = new NotificationCommodity();
	private List<NotificationCallbackItem> callbacks = new ArrayList<NotificationCallbackItem>();
	/**
	 * Null means no scheduling limit: the delay is 0 and no latest time is reported.
	 */
	private List<Interval> deliveryWindows;
	/**
	 * Holds distinct, non-blank error texts in insertion order.
	 */
	private List<String> errors = new ArrayList<String>();
	
	@Deprecated
	private DeviceType deviceType;
	@Deprecated 
	private CnsRegistry cnsRegistry;
	@Deprecated
	private String languageCode;
	
	@Override
	public ProtocolServiceProvider getServiceProvider() {
		
		if(serviceProviders.isEmpty()) {
			return null;
		}
		
		return serviceProviders.get(0);
	}
	
	@Override
	public void moveToNextProvider() {
		
		if(serviceProviders.isEmpty()) {
			return;
		}
		
		serviceProviders.remove(0);
	}

	/**
	 * The deprecated field, when set, is written into the commodity first, so on every call it
	 * overrides whatever device type the commodity already held.
	 */
	@Override
	public DeviceType getDeviceType() {
		
		if(deviceType != null) {
			setDeviceType(deviceType);
		}
		
		return commodity.getDeviceType();
	}
	
	public void setDeviceType(DeviceType deviceType) {
		commodity.setDeviceType(deviceType);
	}

	@Override
	public String getSenderDisplayName() {
		return commodity.getStringValue(NotificationVariable.EMAIL_SENDER_DISPLAY_NAME.toString());
	}

	/**
	 * True for size 1 and also for an empty list, so callers cannot tell those two cases apart
	 * from this alone.
	 */
	@Override
	public boolean isLastProtocolProvider() {
		return (serviceProviders.size() <= 1);
	}
	
	public void setServiceProviders(List<ProtocolServiceProvider> serviceProviders) {
		this.serviceProviders = serviceProviders;
	}

	public void setCommodity(NotificationCommodity commodity) {
		this.commodity.addData(commodity);
	}
	
	/**
	 * Stored in the commodity under the key message.
	 */
	public void setBody(String body) {
		commodity.addData("message", body);
	}
	
	@Override
	public String getBody() {
		return commodity.getBody();
	}

	@Override
	public String getHtmlBody() {
		return commodity.getHtmlBody();
	}

	@Override
	public String getSubject() {
		return commodity.getSubject();
	}
	
	@Override
	public Object getPropertyValue(String propertyName) {
		return commodity.getData().get(propertyName);
	}

	@Override
	public String getCallbackResponseUrl() {
		NotificationCallbackItem responseCallback = CApiCommon.getResponseCallback(callbacks);
		
		return (responseCallback == null) ? null : responseCallback.getUrl();
	}
	
	@Override
	public String getCallbackStatusUrl() {
		NotificationCallbackItem statusCallback = getResponseCallback();
		
		return (statusCallback == null) ? null : statusCallback.getUrl();
	}
	
	@Override
	public String getCallbackDeliveryStatusUrl() {
		NotificationCallbackItem deliveryCallback = getDeliveryStatusCallback();
		
		return (deliveryCallback == null) ? null : deliveryCallback.getUrl();
	}

	/**
	 * Appends rather than replaces, so repeated calls accumulate items; a null list is ignored.
	 */
	public void setCallbacks(List<NotificationCallbackItem> callbacks) {
		if(callbacks != null) {
			this.callbacks.addAll(callbacks);
		}
	}
	
	/**
	 * Returns 0 when there are no windows or when now falls inside one. Joda's contains includes
	 * the start and excludes the end. It returns -1 when no window starts after now, which
	 * includes a non-null empty list. Otherwise it returns the milliseconds until the earliest
	 * future start; for example, windows starting 10 and 2 minutes from now give 120000.
	 */
	@Override
	public long calculateDelayUntilScheduledDelivery() {
		
		if(deliveryWindows == null) {
			return 0;
		}
		
		// Reading the clock once keeps the containment test and the returned difference on the
		// same instant.
		long currentMillis = System.currentTimeMillis();
		DateTime nextDeliveryWindowStart = null;
		DateTime now = new DateTime(currentMillis);
		
		for(Interval deliveryWindow : deliveryWindows) {
			if(deliveryWindow.contains(now)) {
				return 0;
			}
			
			if(deliveryWindow.getStart().isAfter(now)) {
				if(nextDeliveryWindowStart == null) {
					nextDeliveryWindowStart = deliveryWindow.getStart();
				}
				else if(deliveryWindow.getStart().isBefore(nextDeliveryWindowStart)) {
					nextDeliveryWindowStart = deliveryWindow.getStart();
				}
			}
		}
		
		// no delivery window starts after now
		if(nextDeliveryWindowStart == null) {
			return -1;
		}
		
		return nextDeliveryWindowStart.getMillis() - now.getMillis();
	}

	/**
	 * Takes the maximum end over all windows, whatever their order; for example, ends at 10:00 and
	 * 14:00 give 14:00.
	 */
	@Override
	public DateTime getLatestTimeInDeliveryWindows() {
		
		if((deliveryWindows == null) || deliveryWindows.isEmpty()) {
			return null;
		}
		
		DateTime latestTime = deliveryWindows.get(0).getEnd();
		
		for(Interval deliveryWindow : deliveryWindows) {
			DateTime windowEndTime = deliveryWindow.getEnd();
			if(windowEndTime.isAfter(latestTime)) {
				latestTime = windowEndTime;
			}
		}
		
		return latestTime;
	}
	
	@Override
	public boolean callbackWhenProviderAccepted() {
		return true;
	}

	public List<Interval> getDeliveryWindows() {
		return deliveryWindows;
	}
	
	public void setDeliveryWindows(List<Interval> deliveryWindows) {
		this.deliveryWindows = deliveryWindows;
	}

	/**
	 * A null or blank text is dropped and a repeated text is ignored.
	 */
	@Override
	public void addError(String error) {
		if(StringUtils.isBlank(error)) {
			return;
		}
		
		if(!errors.contains(error)) {
			errors.add(error);
		}
	}

	/**
	 * The read-only view tracks the live list, so later addError or clearErrors calls show through
	 * it.
	 */
	@Override
	public List<String> getErrors() {
		
		return Collections.unmodifiableList(errors);
	}
	
	@Override
	public void clearErrors() {
		errors.clear();
	}
	
	/**
	 * Copies the three registry values into the commodity without assigning the deprecated field.
	 * A null argument throws NullPointerException.
	 */
	public void setCnsRegistry(CnsRegistry cnsRegistry) {
		this.setClientId(cnsRegistry.getClientId());
		this.setServiceName(cnsRegistry.getServiceName());
		this.setBillingId(cnsRegistry.getBillingId());
	}
	
	@Override
	public boolean requireMMACheck() {
		// Only perform MMA for text phones with a serviceName set.
		return (StringUtils.isNotBlank(getServiceName()) && (getDeviceType() == DeviceType.TEXT_PHONE));
	}
	
	/**
	 * Uses isEmpty rather than isBlank, so a whitespace-only deprecated value is still copied over
	 * the commodity's value.
	 */
	@Override
	public String getLanguageCode() {
		if(!StringUtils.isEmpty(languageCode)) {
			setLanguageCode(languageCode);
		}
		return commodity.getStringValue(LANGUAGE_CODE);
	}
	
	public void setLanguageCode(String languageCode) {
		commodity.addData(LANGUAGE_CODE, languageCode);
	}

	@Override
	public NotificationCallbackItem getResponseCallback() {
		return CApiCommon.getResponseCallback(callbacks);
	}

	@Override
	public NotificationCallbackItem getDeliveryStatusCallback() {
		return CApiCommon.getDeliveryStatusCallback(callbacks);
	}

	@Override
	public String getClientId() {
		if(cnsRegistry != null) {
			this.setClientId(cnsRegistry.getClientId());
		}
		return commodity.getStringValue(CLIENT_ID);
	}

	@Override
	public String getServiceName() {
		if(cnsRegistry != null) {
			this.setServiceName(cnsRegistry.getServiceName());
		}
		return commodity.getStringValue(SERVICE_NAME);
	}

	@Override
	public String getMessageTail(String tailKey) {
		return commodity.getStringValue(tailKey);
	}
	
	@Override
	public String getStringValue(String key) {
		return commodity.getStringValue(key);
	}

	/**
	 * Non-phone device types get an empty string. Phone types use the stored country, and only
	 * when that key is absent (null) is it derived from getDevice() through PhoneNumberProcessor.
	 * A stored empty string is returned unchanged.
	 */
	@Override
	public String getCountryCode() {
		String country = "";
		if (DeviceType.usePhoneNumber(this.getDeviceType())) {	
			country = this.getStringValue("country");
			if (country == null) {
				country = PhoneNumberProcessor.getCountry(this.getDevice());
			}
		}
		return country;
	}
	
	@Override
	public boolean canSaveToRetryQueue() {
		return false;
	}

	@Override
	public List<String> getChoices() {
		return commodity.getStringListValue("choices");
	}

	/**
	 * Uses the same test as isQueryable. It returns the current provider's poll frequency only
	 * when that provider is a QueryableProvider and the message has choices, and 0 otherwise.
	 */
	@Override
	public int getQueryInterval() {
		if(getServiceProvider() instanceof QueryableProvider && !CollectionUtils.isEmpty(getChoices())) {
			QueryableProvider qp = (QueryableProvider) getServiceProvider();
			return qp.getPollFrequency();
		}
		else
			return 0;
	}

	@Override
	public boolean isQueryable() {
		return getServiceProvider() instanceof QueryableProvider && !CollectionUtils.isEmpty(getChoices());
	}
	
	@Override
	public String getBillingId() {
		return commodity.getStringValue(BILLING_ID);
	}

	private void setBillingId(String billingId) {
		commodity.addData(BILLING_ID, billingId);
	}
	
	private void setServiceName(String serviceName) {
		commodity.addData(SERVICE_NAME, serviceName);
	}

	private void setClientId(String clientId) {
		commodity.addData(CLIENT_ID, clientId);
	}

}
