package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.panel.ResponseChoice;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * Implementation of an object that represents a delivery message. This is a message that represents a single
 * notification to be deliver to a specific device for a user.
 */
public class NotificationDeliveryMessageImpl extends B2CNotificationMessageBaseImpl implements NotificationDeliveryMessage {

    /**
     * Generated serial version ID
     */
    private static final long serialVersionUID = 7748338168730119227L;

    /**
     * Properties used to describe the device
     */
    private Map<String, Object> properties;

    /**
     * Service provider for this device
     */
    private ProtocolServiceProvider serviceProvider;

    /**
     * Presentation to use while sending this to a device. This presentation will either be directly sent to the device
     * or to an aggregator if needed
     */
    private Presentation presentation;

    /**
     * Device type that response came from
     */
    private DeviceType deviceType;

    /**
     * Language to use for device
     */
    private String language;

    /**
     * List of delivery windows to consider for this message
     */
    private List<Interval> deliveryWindows;

    /**
     * List of callbacks to perform on device response
     */
    private List<NotificationCallbackItem> callbacks;

    /**
     * Response choices to send to device.
     */
    private List<ResponseChoice> responseChoices;

    /**
     * Device Response URL to use
     */
    private String deviceResponseUrl;

    /**
     * The UserName to be used when sending responses back to the server.
     */
    private String userName;

    /**
     * The Password to be used when sending responses back to the server.
     */
    private String password;
    
    public NotificationDeliveryMessageImpl() {
        super();
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.messaging.NotificationDeliveryMessage#getProperties()
     */
    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * Set properties needed to send notification
     *
     * @param properties properties
     */
    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.messaging.NotificationDeliveryMessage#getServiceProvider()
     */
    @Override
    public ProtocolServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    /**
     * Set the service provider used to send this notification
     *
     * @param serviceProvider service provider used to send this notification
     */
    public void setServiceProvider(ProtocolServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.messaging.NotificationDeliveryMessage#getPresentation()
     */
    @Override
    public Presentation getPresentation() {
        return presentation;
    }

    /**
     * Presentation to present to the user
     *
     * @param presentation presentation to present to the user
     */
    public void setPresentation(Presentation presentation) {
        this.presentation = presentation;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.messaging.NotificationDeliveryMessage#getDeviceType()
     */
    @Override
    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * Set the device type for device
     *
     * @param deviceType device type
     */
    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.messaging.NotificationDeliveryMessage#getLanguage()
     */
    @Override
    public String getLanguage() {
        return language;
    }

    /**
     * Set language for the device
     *
     * @param language language
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Sets the delivery windows
     *
     * @param deliveryWindows list of delivery windows. Null values are ok, means it can always be delivered.
     */
    @Override
    public void setDeliveryWindows(List<Interval> deliveryWindows) {
        this.deliveryWindows = deliveryWindows;
    }

    /**
     * Calculates how long (if known) until this notification should be delivered. Returns NO_REMAINING_ACTIVE_WINDOWS
     * in the case that there are no active windows after when the message is considered.
     * <p/>
     * If there is a delay (positive value), then the message handler should wait until the specified time before
     * pushing the device to an aggregator.
     *
     * @return the positive value to delay until notification can be delivered. 0 value or negative value should return
     *         be interpreted as no delivery delay.
     */
    public long calculateDelayUntilScheduledDelivery() {

        // if there are no delivery windows specified, return 0
        if (deliveryWindows == null) {
            return 0L;
        }

        DateTime minTime = null;

        DateTime currentTime = new DateTime();

        for (Interval deliveryWindow : deliveryWindows) {

            // check to see if this window is active
            if (deliveryWindow.contains(currentTime)) {
                // if this window is active, we can return 0
                return 0L;
            }

            // if this window hasn't started, record it's time in cas we have to return it as the next start time
            if (deliveryWindow.getStart().isAfter(currentTime)) {

                // if we haven't recorded an active window, record this one
                if (minTime == null) {
                    minTime = deliveryWindow.getStart();
                } else {

                    // otherwise, if this window starts before then last active window, then set this as the start time
                    if (deliveryWindow.getStart().isBefore(minTime)) {
                        minTime = deliveryWindow.getStart();
                    }
                }
            }
        }

        // if minTime is null, then return the flag number for no active windows
        if (minTime == null) {
            return NO_REMAINING_ACTIVE_WINDOWS;
        }

        // return the delay between now and when next window becomes active
        return minTime.getMillis() - currentTime.getMillis();
    }

    /**
     * Returns the latest time found in the date intervals for this message.
     *
     * @return the latest date time found, null if no delivery windows
     */
    public DateTime getLatestTimeInDeliveryWindows() {

        if ((deliveryWindows == null) || (deliveryWindows.isEmpty())) {
            return null;
        }

        // default the max value to the first result
        DateTime maxDate = deliveryWindows.get(0).getEnd();

        for (Interval deliveryWindow : deliveryWindows) {
            if (deliveryWindow.getEnd().isAfter(maxDate)) {
                maxDate = deliveryWindow.getEnd();
            }
        }

        return maxDate;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.messaging.NotificationDeliveryMessage#getCallbacks()
     */
    @Override
    public List<NotificationCallbackItem> getCallbacks() {
        return callbacks;
    }

    /**
     * Set callbacks for notification
     *
     * @param callbacks callbacks for notification
     */
    public void setCallbacks(List<NotificationCallbackItem> callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Gets the delivery windows
     *
     * @return the delivery windows
     */
    public List<Interval> getDeliveryWindows() {
        return deliveryWindows;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.messaging.NotificationDeliveryMessage#getResponseChoices()
     */
    @Override
    public List<ResponseChoice> getResponseChoices() {
        return responseChoices;
    }

    /**
     * Sets the response choices for this notification
     *
     * @param responseChoices response choices to SET
     */
    public void setResponseChoices(List<ResponseChoice> responseChoices) {
        this.responseChoices = responseChoices;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.messaging.NotificationDeliveryMessage#getUserName()
     */
    @Override
    public String getUserName() {
        return userName;
    }

    /**
     * Sets the userName so that it can be included in responses sent back to the server.
     *
     * @param userName the user name
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.messaging.NotificationDeliveryMessage#getPassword()
     */
    @Override
    public String getPassword() {
        return password;
    }

    /**
     * Sets the password so that it can be included in responses sent back to the server.
     *
     * @param password the password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceResponseUrl() {
        return deviceResponseUrl;
    }

    public void setDeviceResponseUrl(String deviceResponseUrl) {
        this.deviceResponseUrl = deviceResponseUrl;
    }
}
