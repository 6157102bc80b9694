/*
 * Holds the activity-update settings for one panel: a panel id, a set of recipients and a set of
 * device ids, with identity taken from AbstractModelWithId. Both collections are HashSets, so
 * duplicate entries collapse according to their own equals.
 */
package com.quabelor.reb.client.activityupdates;

import com.quabelor.reb.helper.AbstractModelWithId;

import java.util.HashSet;
import java.util.Set;

public class ActivityUpdates extends AbstractModelWithId
{
    private static final long serialVersionUID = -1L;
    
    private long panelId;
    private Set<ActivityUpdatesRecipient> recipients;
    private Set<Long> devices;
    
    /**
     * Starts with empty, mutable sets so callers can add straight to getRecipients() and
     * getDevices().
     */
    public ActivityUpdates()
    {
        recipients = new HashSet<ActivityUpdatesRecipient>();
        devices = new HashSet<Long>();
    }
    
    /**
     * Does not chain to the no-argument constructor, so recipients and devices stay null here
     * until their setters run.
     */
    public ActivityUpdates(long panelId)
    {
        this.panelId = panelId;
    }
    
    /**
     * Prints only id and panelId; the two sets are left out.
     */
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("ActivityUpdates");
        sb.append("{id=").append(getId());
        sb.append(", panelId=").append(this.panelId);
        sb.append('}');
        return sb.toString();
    }

    public long getPanelId()
    {
        return panelId;
    }

    public void setPanelId(long panelId)
    {
        this.panelId = panelId;
    }
    
    public Set<ActivityUpdatesRecipient> getRecipients()
    {
        return recipients;
    }
    
    public void setRecipients(Set<ActivityUpdatesRecipient> recipients)
    {
        this.recipients = recipients;
    }
    
    public Set<Long> getDevices()
    {
        return devices;
    }
    
    public void setDevices(Set<Long> devices)
    {
        this.devices = devices;
    }
}
