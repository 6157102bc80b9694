/*
 * Wraps a dispatch live notification for the message bus, holding it both as compressed bytes for
 * transport and as a transient cached object for the local consumer. The constructor reads the
 * delivery provider once to fix the protocol and the routing properties, marks the message
 * transient and copies the notification's priority. After transport the transient field is empty,
 * so getLiveNotification rebuilds the object from the bytes on first access and keeps it for later
 * calls. Compression and decompression errors are rethrown as runtime exceptions.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.notifications.live.DispatchLiveNotification;
import com.mitebex.foundation.component.communication.MessageBusMessageImpl;
import com.mitebex.foundation.component.communication.RoutingProperty;
import com.mitebex.foundation.utility.CompressionUtility;
import com.mitebex.foundation.utility.ExceptionUtility;
import com.quabelor.reb.helper.NullUtil;

/**
 * Message carrying a compressed dispatch live notification.
 */
public class AbstractDispatchLiveNotificationMessage extends MessageBusMessageImpl
{
    // the serialized form
    private byte[] compressedDispatchLiveNotification = null;

    // a cached version, this is transient, only used locally by the consumer
    private transient DispatchLiveNotification dispatchLiveNotification;

    /**
     * Protocol category of the delivery provider; it also supplies the suffix of the target
     * destination property.
     */
    private MessageProtocol protocol;

    /**
     * Constructor for AbstractDispatchLiveNotificationMessage
     *
     * @param dispatchLiveNotification the dispatch live notification
     */
    public AbstractDispatchLiveNotificationMessage(DispatchLiveNotification dispatchLiveNotification)
    {
        // Fails fast on null, because every later step dereferences the notification and its
        // provider.
        NullUtil.assertNotNull(dispatchLiveNotification, "live");

        ProtocolServiceProvider prov = dispatchLiveNotification.getDeliveryProvider();

        // Must be set before the destination below, which appends protocol.toString(); a protocol
        // printing as X routes to "shared.notification.X".
        protocol = prov.getProtocolCategory();

        // Compresses here, so the bytes exist before the message is sent; the sender also keeps
        // the object and never needs to decompress.
        this.setLiveNotification(dispatchLiveNotification);

        getMessageProperties().add(RoutingProperty.TARGET_DESTINATION,
                "shared.notification." + protocol.toString());

        // The provider's maximum session size is carried as a decimal string, e.g. 50 becomes
        // "50".
        getMessageProperties().add(RoutingProperty.JOB_SIZE,
                Integer.toString(prov.getSessionMaxSize()));

        getMessageProperties().add(RoutingProperty.PROVIDER_ID,
                Long.toString(prov.getId()));

        setTransient(true);

        this.setPriority(dispatchLiveNotification.getPriority().toPriority());
    }

    /**
     * Synchronized so that two threads reading a freshly received message decompress it only once
     * and share one cached object.
     */
    public synchronized DispatchLiveNotification getLiveNotification()
    {
        if (dispatchLiveNotification == null)
        {
            try
            {
                dispatchLiveNotification = (DispatchLiveNotification) CompressionUtility.uncompress(compressedDispatchLiveNotification);
            }
            catch (Exception ex)
            {
                throw ExceptionUtility.recastToRuntime(ex);
            }
        }

        return dispatchLiveNotification;
    }

    private void setLiveNotification(DispatchLiveNotification dispatchLiveNotification)
    {
        try
        {
            this.dispatchLiveNotification = dispatchLiveNotification;
            // The cache is assigned first, so a compression failure leaves the bytes unset and the
            // constructor throws.
            this.compressedDispatchLiveNotification = CompressionUtility.compress(dispatchLiveNotification);
        }
        catch (Exception ex)
        {
            throw ExceptionUtility.recastToRuntime(ex);
        }
    }

    /**
     * Retrieves protocol
     *
     * @return protocol protocol
     */
    public MessageProtocol getProtocol()
    {
        return protocol;
    }

    public void setProtocol(MessageProtocol protocol)
    {
        this.protocol = protocol;
    }

    /**
     * Retrieves compressedDispatchLiveNotification
     *
     * @return compressedDispatchLiveNotification compressedDispatchLiveNotification
     */
    public byte[] getCompressedDispatchLiveNotification()
    {
        return compressedDispatchLiveNotification;
    }

    /**
     * Replacing the bytes does not clear the cached object, so once it has been loaded
     * getLiveNotification keeps returning that object.
     */
    public void setCompressedDispatchLiveNotification(byte[] compressedDispatchLiveNotification)
    {
        this.compressedDispatchLiveNotification = compressedDispatchLiveNotification;
    }
}
