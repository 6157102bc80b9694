/*
 * Persists a Priority in a VARCHAR column as the text of getName(). On reads, that text is turned
 * back into a Priority with Priority.valueOf. A SQL NULL maps to a Java null in both directions.
 */
package com.mitebex.apex.dao.hibernate.types;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;

import com.mitebex.foundation.type.Priority;

/**
 * Stores a Priority by its name in one column.
 */
public class PriorityUserType extends AbstractBaseImmutableUserType {

	private static final int[] SQL_TYPES = { Types.VARCHAR };

	public PriorityUserType() {
		super(Priority.class);
	}

	@Override
	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		String name = rs.getString(names[0]);
		// Unlike the notification state type, the name is passed to valueOf without trimming.
		return (rs.wasNull() || name == null) ? null : Priority.valueOf(name);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			// Writes getName(), the text that valueOf resolves on read.
			st.setString(index, ((Priority) value).getName());
		}
	}
}
