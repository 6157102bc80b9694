/*
 * Checks that StatusUserType reads a SiteStatus from a stored string and writes either a
 * SiteStatus or a plain String as a string. It uses JDK dynamic proxies in place of a real
 * ResultSet and PreparedStatement.
 */
package com.mitebex.apex.dao.hibernate.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mitebex.apex.model.location.SiteStatus;

import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EnumUserTypeTest {

    /**
     * Every ResultSet call returns the given value, except wasNull, which reports whether that
     * value is null. So whichever getter nullSafeGet uses receives the string.
     */
    private static ResultSet column(final String value) {
        return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] {ResultSet.class},
                (proxy, method, args) -> method.getName().equals("wasNull") ? value == null : value);
    }

    @Test
    public void readsTheConstantByItsStoredNameAndWritesItsNameOrAGivenName() throws Exception {
        StatusUserType type = new StatusUserType();
        // The trailing space in the stored "ACTIVE " is dropped before the constant is matched.
        assertEquals(SiteStatus.ACTIVE, type.nullSafeGet(column("ACTIVE "), new String[] {"status"}, null, null));
        assertNull(type.nullSafeGet(column(null), new String[] {"status"}, null, null));

        final Map<String, Object[]> calls = new HashMap<String, Object[]>();
        // Records the arguments of the most recent call to each method name, and returns null for
        // every call.
        PreparedStatement st = (PreparedStatement) Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
                new Class<?>[] {PreparedStatement.class}, (proxy, method, args) -> {
                    calls.put(method.getName(), args);
                    return null;
                });
        type.nullSafeSet(st, SiteStatus.ACTIVE, 2, null);
        // setString's argument 1 is the value bound. A constant is written by its name, and a
        // String is written unchanged.
        assertEquals("ACTIVE", calls.get("setString")[1]);
        type.nullSafeSet(st, "INACTIVE", 3, null);
        assertEquals("INACTIVE", calls.get("setString")[1]);
    }
}
