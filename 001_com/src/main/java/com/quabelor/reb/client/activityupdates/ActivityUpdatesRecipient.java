package com.quabelor.reb.client.activityupdates;

import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.devices.DeviceType;
import com.quabelor.reb.helper.AbstractModelWithId;

/**
 * One recipient of activity updates: either a recipient (by id) or a role (by id), told on
 * initiation and/or on completion. Name, description, category and device type are filled in for
 * display from the recipient or role.
 */
public class ActivityUpdatesRecipient extends AbstractModelWithId
{
    private static final long serialVersionUID = -1L;

    private Long recipientId;
    private Long roleId;
    private boolean notifyOnInitiation;
    private boolean notifyOnCompletion;
    private String name;
    private String description;
    private RecipientCategory recipientCategory;
    private DeviceType deviceType;

    public Long getRecipientId()
    {
        return recipientId;
    }

    public Long getRoleId()
    {
        return roleId;
    }

    public boolean isNotifyOnInitiation()
    {
        return notifyOnInitiation;
    }

    public boolean isNotifyOnCompletion()
    {
        return notifyOnCompletion;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setRecipientCategory(RecipientCategory recipientCategory)
    {
        this.recipientCategory = recipientCategory;
    }

    public void setDeviceType(DeviceType deviceType)
    {
        this.deviceType = deviceType;
    }
}
