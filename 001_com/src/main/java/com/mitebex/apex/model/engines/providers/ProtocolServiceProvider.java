package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DurableModelObject;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.services.view.ShortCodeCompliance;

import java.util.Map;

/**
 * This interface represents a protocol service provider. Each protocol service
 * has a name, desciption, protocol category, retry times, retry interval
 * and session size.
 */

public interface ProtocolServiceProvider extends DurableModelObject, Comparable<ProtocolServiceProvider> {

    /**
     * Returns the description of this protocol engine.
     *
     * @return the description of the protocol
     */
    String getDescription();

    void setDescription(String description);

    /**
     * Returns the name of this protocol engine.
     *
     * @return the name of the protocol
     */
    String getName();

    void setName(String name);

    /**
     * Returns the id of this protocol engine.
     *
     * @return the id of the protocol
     */
    long getId();

    void setId(long id);

    /**
     * Returns the type of this protocol.
     *
     * @return the category of the protocol
     */
    MessageProtocol getProtocolCategory();

    /**
     * Return the number of retry times of this protocol
     *
     * @return retry times
     */
    int getRetryTimes();

    /**
     * Set the number of retry times
     *
     * @param retryTimes the number of retry times
     */
    void setRetryTimes(int retryTimes);

    /**
     * Return the retry interval
     *
     * @return retry interval
     */
    int getRetryInterval();

    /**
     * Set the retry interval
     *
     * @param retryInterval the retry interval
     */
    void setRetryInterval(int retryInterval);

    /**
     * Sets the category of this protocol.
     *
     * @param messageProtocol the category of the protocol
     */
    void setProtocolCategory(MessageProtocol messageProtocol);

    /**
     * Sets the maximum session size.
     *
     * @param sessionMaxSize max session size
     */
    void setSessionMaxSize(int sessionMaxSize);

    /**
     * Gets the maximum session size.
     *
     * @return max session size
     */
    int getSessionMaxSize();

    /**
     * Throws AlarmPointInvalidDataException when the provider settings are invalid.
     */
    void checkData() throws AlarmPointInvalidDataException;

    /**
     * Whether a leading plus (+) sign is used on destination addresses.
     *
     * @return True if destination addresses are to have a leading plus (+) sign.
     */
    boolean getDestPrependPlus();

    /**
     * Is Simple SMS Applicable?
     *
     * @return true if simple SMS is applicable
     */
    boolean isSimpleSMSApplicable();

    /**
     * Whether this provider can take part in conference calls.
     */
    boolean isConferenceApplicable();

    /**
     * Decides from the device provider value whether the device should be deactivated.
     */
    boolean shouldDeactivateDevice(String deviceProvider);

    /**
     * Builds a map of the notification content fields for the given device and event.
     */
    Map<String, String> generateNotificationContent(Device device, NotificationEventContext ntfnEventCtxt);

    /**
     * Is the provider type able to process NDA Messages
     *
     * @return returns true if the provider is able to process the message
     */
    boolean ndaProcessable();

    /**
     * Returns the short code used for the given destination.
     *
     * @return the short code
     */
    String getShortCode(String destination);

    /**
     * Returns the short code with no destination given.
     */
    String getShortCode();

    /**
     * Returns the compliance data for the given short code.
     */
    ShortCodeCompliance getShortCodeCompliance(String shortCode);
}
