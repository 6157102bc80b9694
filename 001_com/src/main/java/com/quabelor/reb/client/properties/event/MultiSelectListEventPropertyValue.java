/*
 * Multi-select list property: storage and ", "-joined formatting come from ListEventPropertyValue,
 * with the base type fixed to LIST_TEXT_MULTI_SELECT. Its copy is declared to return
 * EventPropertyValue, unlike ComboBoxEventPropertyValue.copy, which returns its own class.
 */
package com.quabelor.reb.client.properties.event;

import com.mitebex.apex.model.event.AbstractEvent;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.properties.value.PropertyValueItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class MultiSelectListEventPropertyValue extends ListEventPropertyValue
{
	private static final long	serialVersionUID	= -1959544762506768983L;

	protected MultiSelectListEventPropertyValue() { }
	
	public MultiSelectListEventPropertyValue( final AbstractEvent event, final List<PropertyValueItem> value, final String name )
	{
		this( event, value, name, false );
	}
	
	public MultiSelectListEventPropertyValue( final AbstractEvent event, final List<PropertyValueItem> value, final String name, 
			final boolean isIntegrated )
	{
		super( PropertyBaseType.LIST_TEXT_MULTI_SELECT, event, value, name, isIntegrated );
	}

	public static EventPropertyValue copy( final AbstractEvent event, final List<ListEventPropertyValueChildRow> value,
			final String name, final boolean isIntegrated )
	{
		// The empty starting list means the constructor makes no rows; copied rows are created
		// afterwards so each can point to the new instance.
		final MultiSelectListEventPropertyValue multiValue = new MultiSelectListEventPropertyValue( event, new ArrayList<>(), name, isIntegrated );
		
		final List<ListEventPropertyValueChildRow> newValue = new ArrayList<>();
		if( CollectionUtils.isNotEmpty( value ) )
		{
			for( int i = 0; i < value.size(); i++ )
			{
				// Row i keeps the source value and takes i as its index; null or empty input
				// yields an empty list, not null.
				newValue.add( new ListEventPropertyValueChildRow( multiValue, i, value.get( i ).getValue() ) );
			}
		}
		multiValue.setValue( newValue );
		
		return multiValue;
	}
}
