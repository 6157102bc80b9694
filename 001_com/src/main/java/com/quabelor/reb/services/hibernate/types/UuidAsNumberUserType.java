/*
 * Stores a GwtFriendlyUuid as one numeric column. Writing strips the dashes and parses the hex
 * digits as an integer. Reading turns the number back into dashed lowercase hex through
 * GwtFriendlyUuidServerSideHelper.
 */
package com.quabelor.reb.services.hibernate.types;

import com.mitebex.apex.dao.hibernate.types.AbstractBaseImmutableUserType;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.hibernate.GwtFriendlyUuidServerSideHelper;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;

public class UuidAsNumberUserType extends AbstractBaseImmutableUserType {

	
	private static final int FIELD_TYPE = Types.BIGINT;

	
	public UuidAsNumberUserType() {
		super(GwtFriendlyUuid.class);
	}
	
	
	@Override
	public int[] sqlTypes() {
		return new int[] { FIELD_TYPE };
	}


	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {

		// The column is read as a BigDecimal and narrowed with toBigInteger, which drops any
		// fraction. For example, a stored 255 comes back as 00000000-0000-0000-0000-0000000000ff,
		// because its hex "ff" is left-padded with zeros to 32 digits before the dashes are
		// inserted.
		BigDecimal dbValue = rs.getBigDecimal( names[0] );
		GwtFriendlyUuid returnValue = null;

		if( !rs.wasNull() && dbValue != null )
			returnValue = GwtFriendlyUuidServerSideHelper.convertToGwtFriendlyUuid( dbValue.toBigInteger() );

		return returnValue;
		
	}// End of: nullSafeGet

	
	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {
		
		if( value == null || value instanceof GwtFriendlyUuid ) {
			
			if( value == null )
				st.setNull( index, FIELD_TYPE );
			else {
			
				GwtFriendlyUuid castedValue = (GwtFriendlyUuid) value;
				// This is the reverse path: removing the dashes and parsing base 16 turns
				// 00000000-0000-0000-0000-0000000000ff back into 255. The leading zeros are lost
				// here, and the padding on read restores them.
				BigDecimal bigDecimalValue = new BigDecimal(GwtFriendlyUuidServerSideHelper.convertToBigInteger(castedValue));
				st.setBigDecimal( index, bigDecimalValue );
				
			}// Else: value != null
			
		}
		else throw new IllegalArgumentException("value must be GwtFriendlyUuid");
		
	}// End of: nullSafeSet

	
	
}// End of: UuidAsNumberUserType
