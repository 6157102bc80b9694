/*
 * Persists a NotificationState in a VARCHAR column as its name. Hibernate must call
 * setParameterValues before the type is used, because the "stateClass" parameter fixes the
 * concrete subclass. returnedClass() reports that subclass, and nullSafeGet passes it to
 * NotificationState.valueOf to turn a stored name back into a state.
 */
package com.mitebex.apex.dao.hibernate.types;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.ParameterizedType;

import com.mitebex.apex.model.notifications.NotificationState;

/**
 * Stores a notification state by its name in one column; the mapping names the state class in the
 * parameter "stateClass", whose constant of that name is read back.
 */
public class NotificationStateUserType extends AbstractBaseImmutableUserType implements ParameterizedType {

	private static final int[] SQL_TYPES = { Types.VARCHAR };

	/**
	 * Null until setParameterValues runs, so returnedClass() and nullSafeGet depend on that call
	 * happening first.
	 */
	private Class<? extends NotificationState> stateClass;

	public NotificationStateUserType() {
		super(NotificationState.class);
	}

	@Override
	public void setParameterValues(Properties parameters) {
		String className = parameters.getProperty("stateClass");
		try {
			// A missing parameter gives a null name, so Class.forName throws NullPointerException.
			// A class outside the NotificationState hierarchy makes asSubclass throw
			// ClassCastException. Both are RuntimeExceptions and end up as a MappingException
			// naming the class.
			stateClass = Class.forName(className).asSubclass(NotificationState.class);
		} catch (ClassNotFoundException | RuntimeException e) {
			throw new MappingException("Unknown notification state class " + className, e);
		}
	}

	@Override
	public Class<?> returnedClass() {
		return stateClass;
	}

	@Override
	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		String name = rs.getString(names[0]);
		// The stored name is trimmed before lookup, so a value such as "OPEN  " is looked up as
		// "OPEN".
		return (rs.wasNull() || name == null) ? null : NotificationState.valueOf(stateClass, name.trim());
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			// Writes getName(), the same text that valueOf resolves on the way back.
			st.setString(index, ((NotificationState) value).getName());
		}
	}
}
