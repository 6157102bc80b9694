/*
 * Maps java.time.LocalDate fields to a single SQL DATE column, converting through java.sql.Date on
 * read and write.
 */
package com.quabelor.reb.services.hibernate.types;

import com.mitebex.apex.dao.hibernate.types.AbstractBaseImmutableUserType;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;

public class LocalDateUserType extends AbstractBaseImmutableUserType {

	
	private static final int FIELD_TYPE = Types.DATE;

	
	@Override
	public int[] sqlTypes() {
		return new int[] { FIELD_TYPE };
	}
	
	
	public LocalDateUserType() {
		super(LocalDate.class);
	}
	
	
	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session, Object owner)
			throws HibernateException, SQLException {
		
		// Only the first mapped column name is read, matching the single DATE column declared by
		// sqlTypes.
		Date dbValue = rs.getDate( names[0] );
		LocalDate returnValue = null;
		
		// SQL NULL yields a null LocalDate instead of a conversion attempt.
		if( !rs.wasNull() && dbValue != null )
			returnValue = dbValue.toLocalDate();
		
		return returnValue;
		
	}// End of: nullSafeGet

	
	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor session)
			throws HibernateException, SQLException {

		// A value that is neither null nor a LocalDate throws IllegalArgumentException before
		// anything is bound.
		if( value == null || value instanceof LocalDate ) {
			
			// Null is bound with setNull and Types.DATE so the driver is told the column's type.
			if( value == null )
				st.setNull( index, FIELD_TYPE );
			else
				st.setDate( index, Date.valueOf( (LocalDate)value ) );
			
		}
		else throw new IllegalArgumentException("value must be LocalDate");
		
	}// End of: nullSafeSet

	
}// End of: LocalDateUserType
