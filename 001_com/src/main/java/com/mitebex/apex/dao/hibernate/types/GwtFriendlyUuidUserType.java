package com.mitebex.apex.dao.hibernate.types;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;

import com.quabelor.reb.helper.GwtFriendlyUuid;

/**
 * Stores a GwtFriendlyUuid as its string form in one column.
 */
public class GwtFriendlyUuidUserType extends AbstractBaseImmutableUserType {

	private static final int[] SQL_TYPES = { Types.VARCHAR };

	public GwtFriendlyUuidUserType() {
		super(GwtFriendlyUuid.class);
	}

	@Override
	public int[] sqlTypes() {
		return SQL_TYPES;
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		String uuid = rs.getString(names[0]);
		return (rs.wasNull() || uuid == null) ? null : new GwtFriendlyUuid(uuid);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		if (value == null) {
			st.setNull(index, Types.VARCHAR);
		} else {
			st.setString(index, ((GwtFriendlyUuid) value).getUuid());
		}
	}
}
