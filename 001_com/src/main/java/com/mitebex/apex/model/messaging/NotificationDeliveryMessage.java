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
 * Interface object to define additional information needed for a B2C notification message to push from the
 * MessageHandlerQueue.
 */
public interface NotificationDeliveryMessage extends B2CNotificationMessageBase {

    /**
     * Value to represent that there are no more active windows left for this device. To allow for passing of this value
     * through methods where a long value is needed, this value is represented as a negative number. Thus all numbers
     * equal to or greater than 0 are valid delay times. Also by making it equal to negative 1, it is easy to right
     * numeric code to look for negative results.
     */
    public final static long NO_REMAINING_ACTIVE_WINDOWS = -1L;

    /**
     * Number of different time window choices we allow a user to have.
     */
    public final static long MAX_NUMBER_OF_WINDOWS = 100L;

    /**
     * Properties to provide to engine to allow it to deliver notification
     *
     * @return properties
     */
    Map<String, Object> getProperties();

    /**
     * Protocol Provider to use for service
     *
     * @return Protocol Provider to use for service
     */
    ProtocolServiceProvider getServiceProvider();

    /**
     * Get the presentation for this delivery. This presentation could be directly fulfilled or sent to an
     * aggregator.
     * <p/>
     * Null can be returned if this doesn't have a presentation yet.
     *
     * @return presentation
     */
    Presentation getPresentation();

    /**
     * Get the device type that the response and callbacks came from, null if not known
     *
     * @return the device type
     */
    DeviceType getDeviceType();

    /**
     * Language to use for notification
     *
     * @return language
     */
    String getLanguage();

    /**
     * Sets the delivery windows to consider for this message.
     *
     * @param deliveryWindows list of optional delivery windows
     */
    void setDeliveryWindows(List<Interval> deliveryWindows);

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
    long calculateDelayUntilScheduledDelivery();

    /**
     * Returns the latest time found in the date intervals for this message.
     *
     * @return the latest date time found, null if no delivery windows
     */
    DateTime getLatestTimeInDeliveryWindows();

    /**
     * Response choices to present to device
     *
     * @return response choices to present to device
     */
    List<ResponseChoice> getResponseChoices();
    
    /**
     * Device Response Url
     *
     * @return the device response url
     */
    String getDeviceResponseUrl();

    /**
     * List of callbacks to perform on device response
     *
     * @return list of callbacks
     */
    List<NotificationCallbackItem> getCallbacks();

    /**
     * Get the UserName to be used when sending responses back to the server.
     *
     * @return userName
     */
    String getUserName();

    /**
     * Get the Password to be used when sending responses back to the server.
     *
     * @return password
     */
    String getPassword();
}
