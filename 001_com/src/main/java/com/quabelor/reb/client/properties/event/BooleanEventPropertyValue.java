/*
 * Holds a nullable Boolean for an event or event template, tagged with the BOOLEAN base type; the
 * constructors fill the shared base fields before storing the value.
 */
package com.quabelor.reb.client.properties.event;

import com.mitebex.apex.model.event.AbstractEvent;
import com.quabelor.reb.client.properties.PropertyBaseType;

public class BooleanEventPropertyValue extends EventPropertyValue
{
	private static final long	serialVersionUID	= -1959544762506768983L;

	private Boolean value;
	
	protected BooleanEventPropertyValue() { }
	
	public BooleanEventPropertyValue( final AbstractEvent event, final Boolean value, final String name )
	{
		// Defaults to a non-integrated property, so the commodity prefix is the plain one.
		this( event, value, name, false );
	}
	
	public BooleanEventPropertyValue( final AbstractEvent event, final Boolean value, final String name, final boolean isIntegrated )
	{
		super( event );
		setType( PropertyBaseType.BOOLEAN );
		setName( name );
		setIntegrated( isIntegrated );
		
		this.value = value;
	}

	@Override
	public Boolean getValue()
	{
		return value;
	}
	
	public void setValue( final Boolean value )
	{
		this.value = value;
	}

	@Override
	public String getValueAsString()
	{
		// Null becomes an empty string; otherwise the result is "true" or "false".
		return value == null ? "" : String.valueOf( value );
	}
}
