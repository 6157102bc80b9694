/*
 * Base for live notification messages bound for the notification queue of one protocol. Both
 * constructors set the target destination from the protocol, the job size and provider id, and
 * mark the message transient; the first reads these values from the notification's delivery
 * provider and also copies its priority, while the second takes them as arguments and sets no
 * priority. The content map travels either compressed or as is, as chosen in setTransientContent;
 * getTransientContent decompresses once, keeps the map and drops the bytes.
 */
package com.mitebex.apex.component.communication.messages;

import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.foundation.component.communication.MessageBusMessageImpl;
import com.mitebex.foundation.component.communication.RoutingProperty;
import com.mitebex.foundation.utility.CompressionUtility;
import com.mitebex.foundation.utility.ExceptionUtility;
import com.quabelor.reb.helper.NullUtil;

import java.util.Map;

/**
 * All live notifications should extends this class
 */
public abstract class AbstractLiveNotificationMessage extends MessageBusMessageImpl
{
    private long liveNotificationId;

    // the uncompressed form
    private Map<String, CommodityField> transientContent = null;

    // the serialized form
    private byte[] compressedTransientContent = null;

    private MessageProtocol protocol;

    protected AbstractLiveNotificationMessage(LiveNotification liveNotification)
    {
        // Fails fast on null, since the provider, id, org id and priority are all read from it.
        NullUtil.assertNotNull(liveNotification, "live");

        ProtocolServiceProvider prov = liveNotification.getDeliveryProvider();

        protocol = prov.getProtocolCategory();
        liveNotificationId = liveNotification.getId();
        setOrgId(liveNotification.getOrgId());

        getMessageProperties().add(RoutingProperty.TARGET_DESTINATION,
                "shared.notification." + protocol.toString());

        getMessageProperties().add(RoutingProperty.JOB_SIZE,
                Integer.toString(prov.getSessionMaxSize()));

        getMessageProperties().add(RoutingProperty.PROVIDER_ID,
                Long.toString(prov.getId()));

        setTransient(true);

        this.setPriority(liveNotification.getPriority().toPriority());
    }

    /**
     * The caller must supply a non-null protocol, as its toString builds the destination.
     */
    public AbstractLiveNotificationMessage(long orgId, long liveNotificationId, MessageProtocol protocol, int maxSessionSize, long providerId)
    {
        this.protocol = protocol;
        this.liveNotificationId = liveNotificationId;
        setOrgId(orgId);

        getMessageProperties().add(RoutingProperty.TARGET_DESTINATION,
                "shared.notification." + protocol.toString());

        getMessageProperties().add(RoutingProperty.JOB_SIZE,
                Integer.toString(maxSessionSize));

        getMessageProperties().add(RoutingProperty.PROVIDER_ID,
                Long.toString(providerId));

        setTransient(true);
    }
    
    /**
     * Retrieves liveNotificationId
     *
     * @return liveNotificationId liveNotificationId
     */
    public long getLiveNotificationId()
    {
        return liveNotificationId;
    }

    /**
     * Synchronized so the one-time decompress and clearing of the bytes cannot interleave between
     * threads. With no bytes held it returns the stored map, which is null if no content was ever
     * set.
     */
    public synchronized Map<String, CommodityField> getTransientContent()
    {
        if (compressedTransientContent != null)
        {
            try
            {
                // Unchecked cast; the bytes must have been made from a Map<String, CommodityField>
                // by setTransientContent.
                transientContent = (Map<String, CommodityField>) CompressionUtility.uncompress(compressedTransientContent);
            }
            catch (Exception ex)
            {
                throw ExceptionUtility.recastToRuntime(ex);
            }

            // only uncompress once
            compressedTransientContent = null;
        }
        return transientContent;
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

    /**
     * With compress true only the bytes change, but the next read replaces any earlier map with
     * the decompressed one, so the compressed content wins.
     */
    public void setTransientContent(Map<String, CommodityField> transientContent, boolean compress)
    {
        if (compress)
        {
            try
            {
                compressedTransientContent = CompressionUtility.compress(transientContent);
            }
            catch (Exception ex)
            {
                throw ExceptionUtility.recastToRuntime(ex);
            }
        }
        else
        {
            this.transientContent = transientContent;
            // Clearing the bytes stops an older compressed map from overwriting this one on the
            // next read.
            this.compressedTransientContent = null;
        }
    }
}
