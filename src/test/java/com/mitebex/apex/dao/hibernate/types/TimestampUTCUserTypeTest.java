/*
 * Checks that TimestampUTCUserType hands JDBC a UTC calendar when writing and reading, and maps
 * null to SQL NULL both ways. The JDBC statement and result set are dynamic proxies built by
 * record, which store the arguments of each call under the method's name and answer each call from
 * a map keyed by method name. The tests then inspect the stored arguments.
 */
package com.mitebex.apex.dao.hibernate.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TimestampUTCUserTypeTest {

    /** Records the arguments of the calls made on a JDBC interface and answers from the given map. */
    private static <T> T record(Class<T> type, Map<String, Object[]> calls, Map<String, Object> answers) {
        // The proxy implements only the given interface. A method with no entry in answers returns
        // null, which the proxy cannot convert for a primitive return type.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // A later call with the same name overwrites the earlier arguments, so only the last
            // call of each name can be checked.
            calls.put(method.getName(), args);
            return answers.get(method.getName());
        }));
    }

    @Test
    public void writesAndReadsThroughAUtcCalendar() throws Exception {
        TimestampUTCUserType type = new TimestampUTCUserType();
        Date date = new Date(1_700_000_000_000L);

        Map<String, Object[]> setCalls = new HashMap<String, Object[]>();
        type.nullSafeSet(record(PreparedStatement.class, setCalls, new HashMap<String, Object>()), date, 3, null);
        Object[] args = setCalls.get("setTimestamp");
        assertEquals(3, args[0]);
        // Comparing getTime values checks the stored instant itself, apart from the calendar
        // passed with it.
        assertEquals(date.getTime(), ((Timestamp) args[1]).getTime());
        assertEquals("UTC", ((Calendar) args[2]).getTimeZone().getID());

        Map<String, Object[]> getCalls = new HashMap<String, Object[]>();
        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put("getTimestamp", new Timestamp(date.getTime()));
        // wasNull needs an answer, because the null the proxy gives for a missing entry cannot be
        // unboxed to the boolean wasNull returns.
        answers.put("wasNull", false);
        Object read = type.nullSafeGet(record(ResultSet.class, getCalls, answers), new String[] {"CDATE"}, null, null);
        assertEquals(date.getTime(), ((Date) read).getTime());
        // Index 1 of the recorded getTimestamp arguments is the calendar passed after the column.
        assertEquals("UTC", ((Calendar) getCalls.get("getTimestamp")[1]).getTimeZone().getID());
    }

    @Test
    public void nullIsWrittenAsSqlNullAndReadAsNull() throws Exception {
        TimestampUTCUserType type = new TimestampUTCUserType();
        Map<String, Object[]> setCalls = new HashMap<String, Object[]>();
        type.nullSafeSet(record(PreparedStatement.class, setCalls, new HashMap<String, Object>()), null, 1, null);
        // Index 1 of setNull's arguments is the SQL type; index 0 holds the parameter index 1.
        assertEquals(java.sql.Types.TIMESTAMP, setCalls.get("setNull")[1]);

        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put("wasNull", true);
        // With wasNull answering true, the read yields null; getTimestamp itself has no answer
        // here and returns null.
        assertNull(type.nullSafeGet(record(ResultSet.class, new HashMap<String, Object[]>(), answers), new String[] {"CDATE"}, null, null));
    }
}
