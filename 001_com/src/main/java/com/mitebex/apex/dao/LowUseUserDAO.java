/*
 * Declares storage operations for tracking low-use users: recording a login per device type with
 * an expiration, processing expired entries for a period and month, and returning long-valued
 * reports over a year-and-month range.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.devices.DeviceType;

public interface LowUseUserDAO {

    boolean updateData(long orgId, long userId, final DeviceType deviceType,
                       final long newLoginTimestamp, final long expiration);

    int processExpired(int period, int month);

    /**
     * All six report methods share one parameter order: organization, start year and month, end
     * year and month, then user id.
     */
    long getNotificationReport(long organizationId, int yearFrom, int monthFrom, int yearTo, int monthTo, long userId);

    long getResponseReport(long organizationId, int yearFrom, int monthFrom, int yearTo, int monthTo, long userId);

    long getDeviceReport(long organizationId, int yearFrom, int monthFrom, int yearTo, int monthTo, long userId);

    long getDeletedUserNotificationReport(long organizationId, int yearFrom, int monthFrom, int yearTo, int monthTo, long userId);

    long getDeletedUserResponseReport(long organizationId, int yearFrom, int monthFrom, int yearTo, int monthTo, long userId);

    long getDeletedUserDeviceReport(long organizationId, int yearFrom, int monthFrom, int yearTo, int monthTo, long userId);
}
