/*
 * Stores and looks up device notifications through the inherited Hibernate session: a fetch by id,
 * all notifications addressed to a device, save or update, and a duplicate check. The duplicate
 * check searches live notifications that are not in the DUPLICATE state, whose root is the given
 * source notification and whose parent is addressed to the same device. It then compares the
 * oldest such parent with the notification being checked.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.DeviceNotificationDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotificationImpl;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.foundation.log.LogProxy;

import java.util.Collection;
import java.util.List;

import org.hibernate.Query;

public class DeviceNotificationDAOImpl extends GenericDAOImpl implements DeviceNotificationDAO {

    private LogProxy logProxy = new LogProxy(this.getClass());
    /**
     * A device notification is tied to its device through recipientId, which getNotifications
     * fills with the device's id.
     */
    private static final String QUERY_DEVICE_NOTIFICATIONS =
            "from " + DeviceNotificationImpl.class.getName() + " as d where d.recipientId = :recipientId";

    /**
     * Ordering by ascending live notification id and reading only the first row yields the parent
     * of the oldest match.
     */
    private static final String QUERY_DEVICE_NOTIFICATION_TO_CHECK_DUPLICATE =
            "select l.parent "
            + "from "
            + "com.mitebex.apex.model.notifications.live.LiveNotificationImpl as l "
            + "where l.parent.recipientId = :deviceId "
            + "and l.root = :sourceNotification "
            + "and l.state not in ('DUPLICATE') order by l.id asc";

    @Override
    public DeviceNotification getNotification(long notificationId) {
        return (DeviceNotification) getSession().get(DeviceNotificationImpl.class, notificationId);
    }

    @Override
    public Collection<DeviceNotification> getNotifications(Device device) {
        // A null device is rejected with an exception before any query runs.
        if (device == null) {
            throw new AlarmPointInvalidArgumentException(
                    getLogProxy().format(LogMessages.INVALID_DEVICE_QUERY));
        }

        final Query query = getSession().createQuery(QUERY_DEVICE_NOTIFICATIONS);
        query.setParameter("recipientId", device.getId());

        return HibernateCastUtil.<DeviceNotification> list(query);
    }

    @Override
    public void saveOrUpdateNotification(DeviceNotification n) {
        getSession().saveOrUpdate(n);
    }

    /*
     * Check for duplicate notifications that are still live.
     */
    @Override
    public boolean isDuplicate(DeviceNotification deviceNotification, SourceNotification sourceNotification) {
        // Missing input is not treated as a duplicate, so false is returned without querying.
        if (deviceNotification == null || sourceNotification == null
                || deviceNotification.getDevice() == null)
            return false;

        // query returns the oldest notification if duplicate exists.
        final Query query = getSession()
                .createQuery(QUERY_DEVICE_NOTIFICATION_TO_CHECK_DUPLICATE)
                .setParameter("deviceId", deviceNotification.getDevice().getId())
                .setParameter("sourceNotification", sourceNotification)
                .setFetchSize(1)
                .setMaxResults(1);
        final List<DeviceNotification> it = HibernateCastUtil.<DeviceNotification> list(query);
        // True only when a match exists and its id differs from this notification's id, so the
        // oldest notification is not flagged against itself.
        return !it.isEmpty() && it.get(0).getId() != deviceNotification.getId();
    }

    private LogProxy getLogProxy() {
        return logProxy;
    }
}
