/*
 * Single-select list property: storage and string formatting come from ListEventPropertyValue, and
 * this class only fixes the base type to LIST_TEXT_SINGLE_SELECT. The static copy builds a fresh
 * instance whose rows are re-created so they belong to the new owner, not the source.
 */
package com.quabelor.reb.client.properties.event;

import com.mitebex.apex.model.event.AbstractEvent;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.properties.value.PropertyValueItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ComboBoxEventPropertyValue extends ListEventPropertyValue
{
	private static final long	serialVersionUID	= -1959544762506768983L;

	protected ComboBoxEventPropertyValue() { }
	
	public ComboBoxEventPropertyValue( final AbstractEvent event, final List<PropertyValueItem> value, final String name )
	{
		this( event, value, name, false );
	}
	
	public ComboBoxEventPropertyValue( final AbstractEvent event, final List<PropertyValueItem> value, final String name, 
			final boolean isIntegrated )
	{
		super( PropertyBaseType.LIST_TEXT_SINGLE_SELECT, event, value, name, isIntegrated );
	}
	
	public static ComboBoxEventPropertyValue copy( final AbstractEvent event, final List<ListEventPropertyValueChildRow> value,
			final String name, final boolean isIntegrated )
	{
		// An empty list is passed so the constructor makes no rows; copied rows are installed
		// afterwards because each row needs the new instance as its parent.
		final ComboBoxEventPropertyValue comboValue = new ComboBoxEventPropertyValue( event, new ArrayList<>(), name, isIntegrated );
		final List<ListEventPropertyValueChildRow> newValue = new ArrayList<>();
		if( CollectionUtils.isNotEmpty( value ) )
		{
			for( int i = 0; i < value.size(); i++ )
			{
				// Row i keeps the source row's value and takes i as its index; a null or empty
				// source still ends with an empty, non-null list.
				newValue.add( new ListEventPropertyValueChildRow( comboValue, i, value.get( i ).getValue() ) );
			}
		}
		comboValue.setValue( newValue );
		
		return comboValue;
	}
}
