/*
 * Shared base for list-valued properties: the subclass picks the base type, and each
 * PropertyValueItem becomes a row owned by this value at its list index, keeping only the item's
 * list value.
 */
package com.quabelor.reb.client.properties.event;

import com.mitebex.apex.model.event.AbstractEvent;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.properties.value.PropertyValueItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public abstract class ListEventPropertyValue extends EventPropertyValue
{
	private static final long	serialVersionUID	= -1959544762506768983L;

	private List<ListEventPropertyValueChildRow> value;
	
	protected ListEventPropertyValue() { }

	public ListEventPropertyValue( final PropertyBaseType type, final AbstractEvent event, final List<PropertyValueItem> value, 
			final String name, final boolean isIntegrated )
	{
		super( event );
		setType( type );
		setName( name );
		setIntegrated( isIntegrated );
		
		// A null input leaves value null, shown as "" by getValueAsString; an empty input gives an
		// empty list.
		if( value != null )
		{
			this.value = new ArrayList<>();
			for( int i = 0; i < value.size(); i++ )
			{
				this.value.add( new ListEventPropertyValueChildRow( this, i, value.get( i ).getListValue() ) );
			}
		}
	}

	@Override
	public List<ListEventPropertyValueChildRow> getValue()
	{
		return value;
	}

	public void setValue( final List<ListEventPropertyValueChildRow> value )
	{
		this.value = value;
	}

	@Override
	public String getValueAsString()
	{
		// Row values "a" and "b" give "a, b", in list order.
		return value == null ? "" : value
				.stream()
				.map( item -> item.getValue() )
				.collect( Collectors.joining( ", " ) );
	}
}
