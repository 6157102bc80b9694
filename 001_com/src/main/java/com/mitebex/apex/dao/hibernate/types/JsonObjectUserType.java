/*
 * Persists an object as JSON text, using one shared Gson instance to read, write and copy it. The
 * object is treated as mutable, so deepCopy round-trips it through JSON to give a snapshot with no
 * shared references. The cache form is the JSON string, which assemble parses back into the class.
 */
package com.mitebex.apex.dao.hibernate.types;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;

import com.google.gson.Gson;

/**
 * Stores an object as JSON in one column. Subclasses pass the class of the object.
 */
public class JsonObjectUserType implements UserType {

	private static final int[] SQL_TYPES = { Types.OTHER };

	private static final Gson GSON = new Gson();

	private final Class<?> objectClass;

	protected JsonObjectUserType(Class<?> objectClass) {
		this.objectClass = objectClass;
	}

	@Override
	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	@Override
	public Class<?> returnedClass() {
		return objectClass;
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
		String json = rs.getString(names[0]);
		return (rs.wasNull() || json == null) ? null : GSON.fromJson(json, objectClass);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.OTHER);
		} else {
			// The JSON text is bound with Types.OTHER rather than as a varchar, leaving the driver
			// to pass it as the column's own type.
			st.setObject(index, GSON.toJson(value), Types.OTHER);
		}
	}

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		// Fields that Gson skips, such as transient ones, come back at their default values in the
		// copy.
		return value == null ? null : GSON.fromJson(GSON.toJson(value), objectClass);
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public Serializable disassemble(Object value) throws HibernateException {
		// A String is Serializable, so the cache can hold the value whatever the object's class
		// is.
		return value == null ? null : GSON.toJson(value);
	}

	@Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return cached == null ? null : GSON.fromJson((String) cached, objectClass);
	}

	@Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return deepCopy(original);
	}
}
