package com.mitebex.apex.services.view;

import com.mitebex.apex.model.devices.DeviceType;

/** Service for low use user reports. */
public interface LowUseUserService {

    /**
     * Increases the notification counters for a user. Will create the relevant
     * {@link LowUserLicenseCounter} if it doesn't exist.
     * 
     * This method is invoked by device engines.
     * 
     * @param orgId Org of the notification scenario.
     * @param recipientId User id that we need to increase the counter of.
     * @param deviceType Type of the device that has been contacted.
     * @param at Time at which the user was contacted.
     * 
     * @return Returns true if a new {@link LowUserLicenseCounter} has been
     *         created, false if an existing counter has been updated.
     */
    boolean increaseNotificationCounter(final long orgId, final long recipientId, final DeviceType deviceType, final long at);

    /**
     * Increases a user's reply counters. Will create the relevant
     * {@link LowUserLicenseCounter} if it doesn't exist.
     * 
     * @param orgId Org of the notification scenario.
     * @param recipientId User id that we need to increase the counter of.
     * @param deviceType Type of the device that has replied.
     * @param at Time at which the user replied.
     * 
     * @return Returns true if a new {@link LowUserLicenseCounter} has been
     *         created, false if an existing counter has been updated.
     */
    boolean increaseReplyCounter(final long orgId, final long recipientId, final DeviceType deviceType, final long at);

    /**
     * Generates a low use user count report.
     * 
     * @param orgId Org id to generate the report for.
     * @param fromYear Including.
     * @param fromMonth Including, need to be between 0 and 11.
     * @param toYear Including.
     * @param toMonth Including, need to be between 0 and 11.
     * @param minimumNotificationCount Low use users will have to have
     *        contributed to at least this many number of notifications.
     * 
     * @return Count of low use users.
     */
    long getNotificationReport(final long orgId,
                               final int fromYear, final int fromMonth,
                               final int toYear, final int toMonth,
                               final long minimumNotificationCount);

    /**
     * Generates a response report.
     * 
     * @param orgId Org id to generate the report for.
     * @param fromYear Including.
     * @param fromMonth Including, need to be between 0 and 11.
     * @param toYear Including.
     * @param toMonth Including, need to be between 0 and 11.
     * @param minimumNotificationCount Low use users will have to have
     *        contributed to at least this many number of notifications.
     * 
     * @return Count of low use users.
     */
    long getResponseReport(final long orgId,
                           final int fromYear, final int fromMonth,
                           final int toYear, final int toMonth,
                           final long minimumNotificationCount);

    /**
     * Generates a device report.
     * 
     * @param orgId Org id to generate the report for.
     * @param fromYear Including.
     * @param fromMonth Including, need to be between 0 and 11.
     * @param toYear Including.
     * @param toMonth Including, need to be between 0 and 11.
     * @param minimumDeviceCount Low use users will have to have contributed to
     *        at least this many number of notifications.
     * 
     * @return Count of low use users.
     */
    long getDeviceReport(final long orgId, int fromYear, int fromMonth, int toYear, int toMonth, long minimumDeviceCount);
}
