package com.mitebex.apex.dao.hibernate.types;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * Stores an enum constant in a character column under its name; a value bound as a name is stored as it is.
 * Subclasses pass the enum class.
 */
public class EnumUserType<E extends Enum<E>> extends AbstractBaseImmutableUserType {

	private static final int[] SQL_TYPES = { Types.VARCHAR };

	private final Class<E> enumClass;

	protected EnumUserType(Class<E> enumClass) {
		super(enumClass);
		this.enumClass = enumClass;
	}

	@Override
	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		String name = rs.getString(names[0]);
		if (rs.wasNull() || name == null) {
			return null;
		}
		return Enum.valueOf(enumClass, name.trim());
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			st.setString(index, value instanceof String ? (String) value : enumClass.cast(value).name());
		}
	}
}
