package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.RecipientCategory;

/**
 * Device implementation for Slack Device.
 */
public class SlackDevice
    extends DeviceImpl {

    private static final long serialVersionUID = 778752359674012345L;

    private String channelId;

    public SlackDevice() {
        super();
        setCategory( RecipientCategory.DEVICE );
        setStatus( DeviceStatus.ACTIVE );
    }

    /**
     * @return the Slack channel id
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * @param channelId
     *            the Slack channel id to set
     */
    public void setChannelId( String channelId ) {
        this.channelId = channelId;
    }

    /** {@inheritDoc} ***/
    @Override
    public String getDetails() {
        return buildDetails( this );
    }

    /**
     * utility method so we can pass in any Device
     * 
     * @param device
     * @return the owner's first name in possessive form followed by the device
     *         name
     */
    public static String buildDetails( Device device ) {
        // The owner and first name must be non-null, and an empty first name throws at charAt.
        // "James" gives "James' Slack" and "Anna" gives "Anna's Slack". Only a lowercase 's' is
        // checked.
        StringBuilder s = new StringBuilder( device.getOwner().getFirstName() );

        if ( s.charAt( s.length() - 1 ) == 's' ) {
            s.append( "' " );
        } else {
            s.append( "'s " );
        }

        s.append( device.getName() );

        return s.toString();
    }

}
