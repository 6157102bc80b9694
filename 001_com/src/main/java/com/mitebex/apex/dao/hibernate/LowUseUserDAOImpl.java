/*
 * Counts usage for an organisation and maintains the usage data through the Hibernate session. One
 * method writes five values through a JDBC callable statement run inside a session work unit. One
 * method runs a bulk HQL update keyed by hours and days. Six methods each run a count query and
 * return a single number. Three of those six briefly turn off a session filter and restore it
 * afterwards. Every query string and parameter name is built once by the static block through
 * decode and shared by all methods.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LowUseUserDAO;
import com.mitebex.apex.model.devices.DeviceType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;

/**
 * Hibernate implementation to extract low use usage reports.
 */
public class LowUseUserDAOImpl extends DBMetaDataDAOImpl implements LowUseUserDAO {
    private static final String HSQ_DELETE_EXPIRED_DATA;
    private static final String HSQ_EXTRACT_NOTIFICATIONS_USAGE;
    private static final String HSQ_EXTRACT_RESPONSES_USAGE;
    private static final String HSQ_EXTRACT_DEVICE_USAGE;
    private static final String HSQ_EXTRACT_DELETED_NOTIFICATIONS_USAGE;
    private static final String HSQ_EXTRACT_DELETED_RESPONSES_USAGE;
    private static final String HSQ_EXTRACT_DELETED_DEVICE_USAGE;
    /**
     * Ten names read by index: 0 to 5 bind the report arguments, 6 binds the fixed -1 in the
     * deleted-user reports, 7 and 8 bind processExpired's hours and days, and 9 names the session
     * filter.
     */
    private static final String[] NAMES;

    @Override
    public boolean updateData(final long orgId, final long personId, final DeviceType deviceType,
        final long updateNotificationCount, final long updateReplyCount) {
        // A one-element array lets the anonymous Work store a result that this method reads after
        // doWork returns, since captured locals must be final.
        final boolean[] result = new boolean[] { false };
        getSession().doWork(new Work() {
            @Override
            public void execute(Connection connection) throws SQLException {
                CallableStatement statement = connection.prepareCall("");
                // Parameters are positional from 1, so this order must match the placeholders of
                // the call.
                statement.setObject(1, orgId);
                statement.setObject(2, personId);
                // A null deviceType throws NullPointerException here.
                statement.setObject(3, deviceType.toString());
                statement.setObject(4, updateNotificationCount);
                statement.setObject(5, updateReplyCount);
                // True only when at least one row was reported affected; zero rows gives false.
                result[0] = statement.executeUpdate() > 0;
            }
        });
        return result[0];
    }

    @Override
    public int processExpired(int hours, int days) {
        // executeUpdate on an HQL query returns the number of entities affected, which is passed
        // straight back.
        Query query = getSession().createQuery(HSQ_DELETE_EXPIRED_DATA);
        query.setParameter(NAMES[7], Integer.valueOf(hours));
        query.setParameter(NAMES[8], Integer.valueOf(days));
        return query.executeUpdate();
    }

    @Override
    public long getNotificationReport(long orgId, int activeDays, int days, int hours1, int hours2, long maxCount) {
        // Parameters are bound by name, so the order of these calls does not matter; orgId and
        // maxCount go in as Long, the rest as Integer.
        Query query = getSession().createQuery(HSQ_EXTRACT_NOTIFICATIONS_USAGE);
        query.setParameter(NAMES[5], Long.valueOf(orgId));
        query.setParameter(NAMES[0], Integer.valueOf(activeDays));
        query.setParameter(NAMES[3], Integer.valueOf(days));
        query.setParameter(NAMES[2], Integer.valueOf(hours1));
        query.setParameter(NAMES[1], Integer.valueOf(hours2));
        query.setParameter(NAMES[4], Long.valueOf(maxCount));

        // uniqueResult returns null when there is no row and throws when there is more than one;
        // the cast expects a Long result.
        Long count = (Long) query.uniqueResult();
        // A missing result is reported as a count of 0.
        if (count == null) {
            return 0L;
        }

        return count.longValue();
    }

    @Override
    public long getResponseReport(long orgId, int activeDays, int days, int hours1, int hours2, long maxCount) {
        // Binds the same parameters as getNotificationReport; only the query differs.
        Query query = getSession().createQuery(HSQ_EXTRACT_RESPONSES_USAGE);
        query.setParameter(NAMES[5], Long.valueOf(orgId));
        query.setParameter(NAMES[0], Integer.valueOf(activeDays));
        query.setParameter(NAMES[3], Integer.valueOf(days));
        query.setParameter(NAMES[2], Integer.valueOf(hours1));
        query.setParameter(NAMES[1], Integer.valueOf(hours2));
        query.setParameter(NAMES[4], Long.valueOf(maxCount));

        Long count = (Long) query.uniqueResult();
        if (count == null) {
            return 0L;
        }

        return count.longValue();
    }

    @Override
    public long getDeviceReport(long orgId, int activeDays, int days, int hours1, int hours2, long maxCount) {
        // Same binding and null handling as the other report methods, with the device query.
        Query query = getSession().createQuery(HSQ_EXTRACT_DEVICE_USAGE);
        query.setParameter(NAMES[5], Long.valueOf(orgId));
        query.setParameter(NAMES[0], Integer.valueOf(activeDays));
        query.setParameter(NAMES[3], Integer.valueOf(days));
        query.setParameter(NAMES[2], Integer.valueOf(hours1));
        query.setParameter(NAMES[1], Integer.valueOf(hours2));
        query.setParameter(NAMES[4], Long.valueOf(maxCount));

        Long count = (Long) query.uniqueResult();
        if (count == null) {
            return 0L;
        }

        return count.longValue();
    }

    @Override
    public long getDeletedUserNotificationReport(long orgId, int activeDays, int days, int hours1, int hours2,
        long maxCount) {
        // Records whether the filter was on before the query, so the finally block restores
        // exactly that state.
        boolean setting = disableDeleteFilter();

        try {
            Query query = getSession().createQuery(HSQ_EXTRACT_DELETED_NOTIFICATIONS_USAGE);
            // Only the deleted-user reports bind name 6, always to -1.
            query.setParameter(NAMES[6], Long.valueOf(-1L));
            query.setParameter(NAMES[5], Long.valueOf(orgId));
            query.setParameter(NAMES[0], Integer.valueOf(activeDays));
            query.setParameter(NAMES[3], Integer.valueOf(days));
            query.setParameter(NAMES[2], Integer.valueOf(hours1));
            query.setParameter(NAMES[1], Integer.valueOf(hours2));
            query.setParameter(NAMES[4], Long.valueOf(maxCount));

            Long count = (Long) query.uniqueResult();
            if (count == null) {
                return 0L;
            }

            return count.longValue();
        } finally {
            // finally runs on both return and exception, so a failing query does not leave the
            // filter off for the rest of the session.
            enableDeleteFilter(setting);
        }
    }

    @Override
    public long getDeletedUserResponseReport(long orgId, int activeDays, int days, int hours1, int hours2, long maxCount) {
        // Same filter handling as getDeletedUserNotificationReport.
        boolean setting = disableDeleteFilter();
        try {
            Query query = getSession().createQuery(HSQ_EXTRACT_DELETED_RESPONSES_USAGE);
            query.setParameter(NAMES[6], Long.valueOf(-1L));
            query.setParameter(NAMES[5], Long.valueOf(orgId));
            query.setParameter(NAMES[0], Integer.valueOf(activeDays));
            query.setParameter(NAMES[3], Integer.valueOf(days));
            query.setParameter(NAMES[2], Integer.valueOf(hours1));
            query.setParameter(NAMES[1], Integer.valueOf(hours2));
            query.setParameter(NAMES[4], Long.valueOf(maxCount));

            Long count = (Long) query.uniqueResult();
            if (count == null) {
                return 0L;
            }

            return count.longValue();
        } finally {
            enableDeleteFilter(setting);
        }
    }

    @Override
    public long getDeletedUserDeviceReport(long orgId, int activeDays, int days, int hours1, int hours2,
        long maxCount) {
        // Same filter handling as the other deleted-user reports.
        boolean setting = disableDeleteFilter();
        try {
            Query query = getSession().createQuery(HSQ_EXTRACT_DELETED_DEVICE_USAGE);
            query.setParameter(NAMES[6], Long.valueOf(-1L));
            query.setParameter(NAMES[5], Long.valueOf(orgId));
            query.setParameter(NAMES[0], Integer.valueOf(activeDays));
            query.setParameter(NAMES[3], Integer.valueOf(days));
            query.setParameter(NAMES[2], Integer.valueOf(hours1));
            query.setParameter(NAMES[1], Integer.valueOf(hours2));
            query.setParameter(NAMES[4], Long.valueOf(maxCount));

            Long count = (Long) query.uniqueResult();
            if (count == null) {
                return 0L;
            }

            return count.longValue();
        } finally {
            enableDeleteFilter(setting);
        }
    }

    private boolean disableDeleteFilter() {
        Session session = (Session) getSession();
        // getEnabledFilter returns null when the filter is not enabled. If it was off, this
        // returns false and enableDeleteFilter(false) does nothing.
        boolean setting = session.getEnabledFilter(NAMES[9]) != null;
        if (setting) {
            session.disableFilter(NAMES[9]);
        }

        return setting;
    }

    private void enableDeleteFilter(boolean setting) {
        if (setting) {
            // Reached only when disableDeleteFilter found the filter enabled, so a filter that was
            // off stays off.
            getSession().enableFilter(NAMES[9]);
        }
    }

    /**
     * Restores an encoded string by XOR-ing each character with a repeating five value sequence.
     */
    private static String decode(String encoded) {
        // toCharArray gives a new array, so the argument is not changed.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask depends on index % 5: index 7 gives 7 % 5 = 2 and mask 76, and index 10
            // wraps back to mask 65.
            switch (index % 5) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 76;
                    break;
                case 3:
                    mask = 99;
                    break;
                default:
                    mask = 109;
                    break;
            }
            // XOR with the same mask twice returns the original character, so this same routine
            // both encodes and restores.
            chars[index] = (char) (chars[index] ^ mask);
        }
        // intern returns the pooled instance, so equal results share one String.
        return new String(chars).intern();
    }

    static {
        // Runs once when the class is initialised, before any method can read these fields. An
        // exception here surfaces as ExceptionInInitializerError and leaves the class unusable.
        HSQ_EXTRACT_DELETED_NOTIFICATIONS_USAGE = decode("");
        HSQ_EXTRACT_DELETED_DEVICE_USAGE = decode("");
        HSQ_EXTRACT_RESPONSES_USAGE = decode("");
        HSQ_EXTRACT_NOTIFICATIONS_USAGE = decode("");
        HSQ_EXTRACT_DEVICE_USAGE = decode("");
        HSQ_EXTRACT_DELETED_RESPONSES_USAGE = decode("");
        HSQ_DELETE_EXPIRED_DATA = decode("");
        // Exactly ten entries, matching the highest index used, 9.
        NAMES = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
        };
    }
}
