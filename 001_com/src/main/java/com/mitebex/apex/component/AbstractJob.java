package com.mitebex.apex.component;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.notifications.live.DispatchLiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.services.node.NotificationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the abstract superclass for Job and subclasses. It is responsible for
 * implementing and detailing the basic infrastructure of a job that all descendent
 * classes will need and share.
 */
public abstract class AbstractJob extends AlarmPointObject implements Job {

    // This is the type of job that is instantiated
    private JobType type;

    // This is the list of notifications for the job
    private List<DispatchLiveNotification> notifications = new ArrayList<DispatchLiveNotification>();
    // This is the store of all transient content associated with the job
    @Deprecated
    private Map<Long, Map<String, CommodityField>> transientContents = new HashMap<Long, Map<String, CommodityField>>();

    /**
     * This is the constructor for an AbstractJob.
     *
     * @param type
     *            <code>JobType</code> this is the type of job this object will inherit
     */
    protected AbstractJob(JobType type) {
        this.type = type;
    }

    /**
     * @see com.mitebex.apex.component.Job#getType()
     */
    @Override
    public JobType getType() {
        return type;
    }

    @Override
    public int getNumNotifications() {
        // Falls back to the deprecated transient content map only when no notifications have been
        // added through addNotification(DispatchLiveNotification).
        return (!notifications.isEmpty()) ? notifications.size(): transientContents.size();
    }

    @Override
    @Deprecated
    public List<Long> getNotificationIds() {
        // Ids come only from the deprecated transient content map, never from the notification
        // list.
        List<Long> notificationIds = new ArrayList<Long>();
        notificationIds.addAll(transientContents.keySet());
        return notificationIds;
    }

    @Override
    @Deprecated
    public List<DispatchLiveNotification> getNotifications(NotificationService notificationService) {
        // Rejects a missing service before any lookup.
        ensureValidParameter(notificationService);
        List<LiveNotification> notifications =  notificationService.getAllLiveNotifications(getNotificationIds());
        // Each fetched notification gets its transient content attached and validated before it is
        // returned; a failed check throws AlarmPointInvalidDataException.
        populateAndCheckData(notifications);
        List<DispatchLiveNotification> results = new ArrayList<DispatchLiveNotification>();
        results.addAll(notifications);
        return results;
    }

    @Override
    @Deprecated
    public List<DispatchLiveNotification> getNotificationsForReadOnly(NotificationService notificationService) {
        ensureValidParameter(notificationService);
        
        List<LiveNotification> notifications =  notificationService.getAllLiveNotificationsForReadOnly(getNotificationIds());
        populateAndCheckData(notifications);
        List<DispatchLiveNotification> results = new ArrayList<DispatchLiveNotification>();
        results.addAll(notifications);
        return results;
    }

    @Override
    public List<DispatchLiveNotification> getNotifications() {
        // Returns the live list itself, so callers' changes affect this job.
        return notifications;
    }

    /**
     * @deprecated
     * @param notificationId
     *            <code>long</code> the id identifier of the notification this
     *            transient content is associated with
     * @param transientContent
     *            <code>Map<String, CommodityField></code> the content of the notification
     */
    @Deprecated
    protected void addNotification(long notificationId, Map<String, CommodityField> transientContent) {
        // A second call with the same id replaces the earlier content.
        transientContents.put(notificationId, transientContent);
    }

    public void addNotification(DispatchLiveNotification notification) {
        notifications.add(notification);
    }

    @Deprecated
    private void populateAndCheckData(List<LiveNotification> notifications) throws AlarmPointInvalidDataException{

        // Assertions run only when enabled on the JVM.
        assert notifications!=null;

        for(LiveNotification notification: notifications){
            notification.setTransientContent(getTransientContent(notification.getId()));
            notification.checkData();
        }
    }

    /**
     *
     * @param notificationId The id for the notification associated with a transient content key
     * @return the transient content for a given notification id key
     */
    private Map<String, CommodityField> getTransientContent(long notificationId) {
        // Assumes every fetched notification id was registered through addNotification; without
        // assertions an unknown id yields null content.
        assert transientContents.containsKey(notificationId);
        return transientContents.get(notificationId);
    }

}
