/*
 * Maps a PostgreSQL bigint array column to a mutable List of Long. Reading turns each array
 * element into a Long and keeps nulls. Binding takes a Collection or an Object array and builds
 * the SQL array from the statement's own connection. Because the list is mutable, copying, caching
 * and merging all go through deepCopy, so Hibernate's snapshot never shares the entity's list.
 */
package com.mitebex.apex.dao.hibernate.types;

import java.io.Serializable;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

/**
 * Binds a collection of longs as one PostgreSQL bigint array, and reads such an array as a list.
 */
public class HibernatePostgresArrayLongType implements UserType {

	private static final int[] SQL_TYPES = { Types.ARRAY };

	@Override
	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	@Override
	public Class<?> returnedClass() {
		return List.class;
	}

	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		return Objects.equals(x, y);
	}

	@Override
	public int hashCode(Object x) throws HibernateException {
		return Objects.hashCode(x);
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		Array array = rs.getArray(names[0]);
		if (rs.wasNull() || array == null) {
			return null;
		}
		List<Long> values = new ArrayList<Long>();
		// The driver may return any Number subtype per element; longValue brings each to a Long,
		// so an Integer 5 becomes 5L.
		for (Object element : (Object[]) array.getArray()) {
			values.add(element == null ? null : ((Number) element).longValue());
		}
		return values;
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.ARRAY);
			return;
		}
		// Any value that is not a Collection must be an Object array, or this cast throws
		// ClassCastException.
		Object[] elements = value instanceof Collection ? ((Collection<?>) value).toArray() : (Object[]) value;
		st.setArray(index, st.getConnection().createArrayOf("bigint", elements));
	}

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		if (value == null) {
			return null;
		}
		// A new ArrayList is made so that later edits to the entity's list leave Hibernate's
		// snapshot unchanged; the elements themselves are shared, not copied.
		return value instanceof Collection ? new ArrayList<Object>((Collection<?>) value)
				: new ArrayList<Object>(Arrays.asList((Object[]) value));
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public Serializable disassemble(Object value) throws HibernateException {
		// deepCopy returns an ArrayList, which is Serializable, so the cast holds; a null value
		// stays null.
		return (Serializable) deepCopy(value);
	}

	@Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return deepCopy(cached);
	}

	@Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return deepCopy(original);
	}
}
