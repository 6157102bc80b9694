/*
 * Lets Hibernate store a JSONObject in a column of JDBC type OTHER, moving it as JSON text in both
 * directions. Reads parse the column's text into a new JSONObject, and writes send the object's
 * toString() form. Equality and hashing also go by that text, so two objects count as equal when
 * they serialize the same. Snapshots, cache entries and merges are all made by parsing the text
 * again, so no copy shares state with the entity's own object.
 */
package com.mitebex.apex.dao.hibernate.types;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;
import org.json.JSONObject;

/**
 * Maps a JSON column to a {@link JSONObject}.
 */
public class JsonUserType implements UserType {

	private static final int[] SQL_TYPES = { Types.OTHER };

	@Override
	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	@Override
	public Class<?> returnedClass() {
		return JSONObject.class;
	}

	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		if (x == y) {
			return true;
		}
		// Both must be non-null, since only one side null means the value changed.
		return x != null && y != null && x.toString().equals(y.toString());
	}

	@Override
	public int hashCode(Object x) throws HibernateException {
		return x == null ? 0 : x.toString().hashCode();
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		String json = rs.getString(names[0]);
		// wasNull() is checked after getString, and either signal gives a Java null rather than
		// parsing an empty value.
		return (rs.wasNull() || json == null) ? null : new JSONObject(json);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.OTHER);
		} else {
			// The object is sent as its JSON text, with the target type OTHER matching what
			// sqlTypes() reports.
			st.setObject(index, value.toString(), Types.OTHER);
		}
	}

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		// Parsing the text gives a separate JSONObject, so later edits to the entity's object do
		// not reach Hibernate's snapshot, and equals() can detect them.
		return value == null ? null : new JSONObject(value.toString());
	}

	@Override
	public boolean isMutable() {
		// True because a JSONObject can be changed in place, so Hibernate keeps a deepCopy
		// snapshot to compare against at flush.
		return true;
	}

	@Override
	public Serializable disassemble(Object value) throws HibernateException {
		// The cached form is the JSON String, which is Serializable; assemble parses it back into
		// a new JSONObject.
		return value == null ? null : value.toString();
	}

	@Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return cached == null ? null : new JSONObject((String) cached);
	}

	@Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return deepCopy(original);
	}
}
