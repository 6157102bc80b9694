/*
 * Holds a nullable Long for a NUMBER property; the constructors set the base fields and store the
 * value, and getValueAsString renders it.
 */
package com.quabelor.reb.client.properties.event;

import com.mitebex.apex.model.event.AbstractEvent;
import com.quabelor.reb.client.properties.PropertyBaseType;

public class NumberEventPropertyValue extends EventPropertyValue
{
	private static final long	serialVersionUID	= -1959544762506768983L;

	private Long value;
	
	protected NumberEventPropertyValue() { }
	
	public NumberEventPropertyValue( final AbstractEvent event, final Long value, final String name )
	{
		// Not integrated by default.
		this( event, value, name, false );
	}
	
	public NumberEventPropertyValue( final AbstractEvent event, final Long value, final String name, 
			final boolean isIntegrated )
	{
		super( event );
		setType( PropertyBaseType.NUMBER );
		setName( name );
		setIntegrated( isIntegrated );
		
		this.value = value;
	}

	@Override
	public Long getValue()
	{
		return value;
	}
	
	public void setValue( final Long value )
	{
		this.value = value;
	}

	@Override
	public String getValueAsString()
	{
		// Null gives ""; otherwise the decimal form, e.g. 42L gives "42" and -5L gives "-5".
		return value == null ? "" : String.valueOf( value );
	}

}
