/*
 * Defaulter that turns a null staged value into an empty string and passes any other value through
 * unchanged; its default cannot be replaced.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import org.apache.commons.lang3.NotImplementedException;

public class EmptyStringFieldDefaulterImpl extends FieldDefaulterImpl {

	@Override
	public String defaultValue( String value_p )
	{
		return value_p == null ? "" : value_p;
	}
	@Override
	public void setDefaultValue(String defaultValue_p) {
		throw new NotImplementedException( "Only empty String allowed" );
	}
	
	@Override
	public boolean hasDefault()
	{
		return true;
	}
}
