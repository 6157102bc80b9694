/*
 * Holds a nullable String for a PASSWORD property, filled through the shared base setters and
 * returned as stored by getValue.
 */
package com.quabelor.reb.client.properties.event;

import com.mitebex.apex.model.event.AbstractEvent;
import com.quabelor.reb.client.properties.PropertyBaseType;

public class PasswordEventPropertyValue extends EventPropertyValue
{
	private static final long	serialVersionUID	= -1959544762506768983L;

	private String value;
	
	protected PasswordEventPropertyValue() { }
	
	public PasswordEventPropertyValue( final AbstractEvent event, final String value, final String name )
	{
		// Not integrated by default.
		this( event, value, name, false );
	}
	
	public PasswordEventPropertyValue( final AbstractEvent event, final String value, final String name, 
			final boolean isIntegrated )
	{
		super( event );
		setType( PropertyBaseType.PASSWORD );
		setName( name );
		setIntegrated( isIntegrated );
		
		this.value = value;
	}

	@Override
	public String getValue()
	{
		return value;
	}
	
	public void setValue( final String value )
	{
		this.value = value;
	}

	@Override
	public String getValueAsString()
	{
		// Null gives ""; any other value comes back unchanged, since String.valueOf on a String
		// yields the same text.
		return value == null ? "" : String.valueOf( value );
	}
}
