/*
 * Maps GwtFriendlyUuid values to a database UUID column by handing the JDBC work to Hibernate's
 * PostgresUUIDType and converting through the UUID's string form in both directions.
 */
package com.quabelor.reb.services.hibernate.types;

import com.mitebex.apex.dao.hibernate.types.AbstractBaseImmutableUserType;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.PostgresUUIDType;

public class GwtFriendlyUuidUserType extends AbstractBaseImmutableUserType {

	
	private static final int FIELD_TYPE = Types.OTHER;
	/**
	 * This delegate reads and binds the native UUID value, and each instance of this user type
	 * holds its own.
	 */
	private PostgresUUIDType uuidType = new PostgresUUIDType();

	
	public GwtFriendlyUuidUserType() {
		super(GwtFriendlyUuid.class);
	}
	
	
	@Override
	public int[] sqlTypes() {
		return new int[] { FIELD_TYPE };
	}


	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {

		Object dbValue = uuidType.nullSafeGet(rs, names, session, owner );

		// Both checks are needed because wasNull reports on the last column the delegate read, so
		// SQL NULL becomes a null field.
		if( !rs.wasNull() && dbValue != null )
			return new GwtFriendlyUuid( dbValue.toString());
		else
			return null;
		
	}// End of: nullSafeGet

	
	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		
		// A null value is bound as SQL NULL through the delegate. Otherwise UUID.fromString parses
		// the stored string and throws IllegalArgumentException if it is not in UUID form.
		if( value == null || value instanceof GwtFriendlyUuid )
			uuidType.nullSafeSet( st, value == null ? null : UUID.fromString(((GwtFriendlyUuid) value).getUuid() ), index, session );
		else
			throw new IllegalArgumentException("value must be GwtFriendlyUuid");
		
	}// End of: nullSafeSet

	
	
}// End of: GwtFriendlyUuidUserType
