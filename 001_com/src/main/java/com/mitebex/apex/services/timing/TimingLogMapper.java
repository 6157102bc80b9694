/*
 * Turns one JDBC result row into a TimingLog, reading each column by a name held in the static
 * strings table. Related objects (client node, coverage alert, expected event, event) are built as
 * bare instances that carry only their id. The timestamp column is read through the shared GMT
 * calendar. The static initializer fills both strings and GMT before any mapRow call can run,
 * passing each entry through prepare and then decode.
 */
package com.mitebex.apex.services.timing;

import com.mitebex.apex.model.event.EventImpl;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.NodeImpl;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationBase;
import com.mitebex.apex.model.notifications.NotificationEvent;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.springframework.jdbc.core.RowMapper;

/**
 * Implements the raw RowMapper type, so mapRow returns Object and callers must cast the result to
 * TimingLog.
 */
public class TimingLogMapper implements RowMapper {

    /**
     * Passed to getTimestamp so the driver reads the stored time in this calendar's zone; one
     * instance is shared by every call.
     */
    private static final Calendar GMT;
    /**
     * Column names indexed 0 to 7; mapRow reads each slot exactly once.
     */
    private static final String[] strings;

    public TimingLogMapper() {
    }

    /**
     * rowNum is not used; the result depends only on the current row of rs.
     */
    public Object mapRow(ResultSet rs, int rowNum)
            throws SQLException
    {
        // Read as BigDecimal so that SQL NULL gives null and no client is built, whereas getLong
        // would return 0.
        BigDecimal clientId = rs.getBigDecimal(strings[7]);
        Node client = null;
        if (clientId != null) {
            // An empty anonymous subclass gives a NodeImpl instance whose only populated value is
            // the id set below.
            client = new NodeImpl() {
            };
            client.setId(clientId.longValue());
        }
        BigDecimal coverageAlertId = rs.getBigDecimal(strings[0]);
        Notification coverageAlert = null;
        if (coverageAlertId != null) {
            // No-op stub: publish returns null and every state query returns false, so only the id
            // set below is meaningful.
            coverageAlert = new NotificationBase() {

                public void process(NotificationEvent notificationevent) {
                }

                public Set<Notification> publish(NotificationEvent notificationevent) {
                    return null;
                }

                public boolean isActiveState() {
                    return false;
                }

                public boolean isCompleted() {
                    return false;
                }

                public boolean isTerminated() {
                    return false;
                }

                public void terminate() {
                }
            };
            coverageAlert.setId(coverageAlertId.longValue());
        }
        BigDecimal expectedEventId = rs.getBigDecimal(strings[1]);
        Notification expectedEvent = null;
        if (expectedEventId != null) {
            // Same id-only stub as coverageAlert, built only when the expected-event column is
            // non-null.
            expectedEvent = new NotificationBase() {

                public void process(NotificationEvent notificationevent) {
                }

                public Set<Notification> publish(NotificationEvent notificationevent) {
                    return null;
                }

                public boolean isActiveState() {
                    return false;
                }

                public boolean isCompleted() {
                    return false;
                }

                public boolean isTerminated() {
                    return false;
                }

                public void terminate() {
                }
            };
            expectedEvent.setId(expectedEventId.longValue());
        }
        EventImpl event = new EventImpl();
        // Read with getLong, so a NULL event column yields id 0 rather than null.
        event.setId(rs.getLong(strings[4]));
        BigDecimal clientDeviceId = rs.getBigDecimal(strings[6]);
        // The device id keeps NULL as a null Long; the timestamp is copied into a plain Date.
        return new TimingLog(Long.valueOf(rs.getLong(strings[2])), rs.getString(strings[3]), event, new Date(rs.getTimestamp(strings[5], GMT).getTime()), client, clientDeviceId != null ? Long.valueOf(clientDeviceId.longValue()) : null, coverageAlert, expectedEvent);
    }

    // Single-character strings get an extra XOR on their only character.
    private static char[] prepare(char ac[]) {
        if (ac.length < 2) {
            ac[0] ^= 0x72;
        }
        return ac;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(char ac[]) {
        // The key depends on the position modulo 5; for example, index 7 gives 7 % 5 = 2 and so
        // uses 26.
        int i = 0;
        do
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 111;
                break;
            case 1:
                key = 31;
                break;
            case 2:
                key = 26;
                break;
            case 3:
                key = 38;
                break;
            default:
                key = 114;
                break;
            }
            ac[i] ^= key;
            i++;
        } while(i < ac.length);
        // Interning returns the canonical shared String instance for the decoded text.
        return (new String(ac)).intern();
    }

    static {
        // A state machine fills the eight slots in order. byte0 starts at -1, so the default case
        // writes slot 0. Each later case writes slot i, then advances i and byte0. Case 6 writes
        // slot 7 and leaves the loop.
        String as[] = new String[8];
        String as1[] = as;
        int i = 0;
        String s = "";
        byte byte0 = -1;
        do
        {
            String s1 = decode(prepare(s.toCharArray()));
            switch(byte0)
            {
            default:
                as1[i] = s1;
                as1 = as;
                i = 1;
                s = "";
                byte0 = 0;
                continue;

            case 0:
                as1[i] = s1;
                as1 = as;
                i = 2;
                s = "";
                byte0 = 1;
                continue;

            case 1:
                as1[i] = s1;
                as1 = as;
                i = 3;
                s = "";
                byte0 = 2;
                continue;

            case 2:
                as1[i] = s1;
                as1 = as;
                i = 4;
                s = "";
                byte0 = 3;
                continue;

            case 3:
                as1[i] = s1;
                as1 = as;
                i = 5;
                s = "";
                byte0 = 4;
                continue;

            case 4:
                as1[i] = s1;
                as1 = as;
                i = 6;
                s = "";
                byte0 = 5;
                continue;

            case 5:
                as1[i] = s1;
                as1 = as;
                i = 7;
                s = "";
                byte0 = 6;
                continue;

            case 6:
                as1[i] = s1;
                break;
            }
            // Reached only after case 6, since every other case continues the loop.
            break;
        } while(true);
        // Published only after all eight slots are written.
        strings = as;
        // TimeZone here is the imported project class com.mitebex.apex.model.location.TimeZone,
        // not java.util.TimeZone.
        GMT = Calendar.getInstance(TimeZone.getTimeZone(decode(prepare("".toCharArray()))));
    }
}
