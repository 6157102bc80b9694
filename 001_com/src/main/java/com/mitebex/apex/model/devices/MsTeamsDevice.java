/*
 * Holds the conversation URL and tenant id for a Teams device, both stored without checks. Its
 * display text comes from buildDetails, a static helper that any Device can use to label itself
 * with its owner's first name.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DeviceImpl;
import com.mitebex.apex.model.DeviceStatus;
import com.mitebex.apex.model.RecipientCategory;

/**
 * This device represents a MS Teams conversation, identified by its conversation URL and the
 * MS account tenant id.
 */
public class MsTeamsDevice extends DeviceImpl {

	private static final long serialVersionUID = 778752359674012345L;
	private String conversationUrl;
	private String tenantId;

    public MsTeamsDevice() {
        setCategory(RecipientCategory.DEVICE);
        setStatus(DeviceStatus.ACTIVE);
    }

	public String getConversationUrl() {
		return conversationUrl;
	}

	public void setConversationUrl(final String conversationUrl) {
		this.conversationUrl = conversationUrl;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public String getDetails() {
		return buildDetails(this);
	}

    public static String buildDetails(final Device device) {
        // Reads the last character of the first name, so an empty name fails. "Lucas" with device
        // name "Ops" gives "Lucas' Ops", while "Mia" gives "Mia's Ops".
        StringBuilder s = new StringBuilder(device.getOwner().getFirstName());

        if (s.charAt(s.length() - 1) == 's') {
            s.append("' ");
        } else {
            s.append("'s ");
        }

        s.append(device.getName());
        return s.toString();
    }
}
