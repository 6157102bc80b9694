/*
 * Stores an ordered path of category/value rows for a HIERARCHY property. The constructor turns
 * each Pair into a row owned by this object at its list index, and copy does the same from
 * existing rows, so every row points at the instance holding it. getValueAsString joins the row
 * values into one arrow-separated path.
 */
package com.quabelor.reb.client.properties.event;

import com.mitebex.apex.model.event.AbstractEvent;
import com.quabelor.reb.client.properties.PropertyBaseType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class HierarchyEventPropertyValue extends EventPropertyValue
{
	private static final long	serialVersionUID	= -1959544762506768983L;

	private List<HierarchyEventPropertyValueChildRow> value;
	
	protected HierarchyEventPropertyValue() { }

	public static HierarchyEventPropertyValue copy( final AbstractEvent event, final List<HierarchyEventPropertyValueChildRow> value,
			final String name, final boolean isIntegrated )
	{
		// Built with an empty list so the constructor makes no rows; the copied rows are then set
		// in one step.
		final HierarchyEventPropertyValue hierarchyValue = new HierarchyEventPropertyValue( event, new ArrayList<>(), name, isIntegrated );
		final ArrayList<HierarchyEventPropertyValueChildRow> copyRows = new ArrayList<>();
		
		if( CollectionUtils.isNotEmpty( value ) )
		{
			for( int i = 0; i < value.size(); i++ )
			{
				// Category and value are copied and the index becomes the position i; a null or
				// empty source gives an empty, non-null list.
				copyRows.add( new HierarchyEventPropertyValueChildRow( hierarchyValue, i, 
						value.get( i ).getCategory(), value.get( i ).getValue() ) );
			}
		}
		hierarchyValue.setValue( copyRows );
		
		return hierarchyValue;
	}
	
	public HierarchyEventPropertyValue( final AbstractEvent event, final List<Pair<String, String>> value, final String name )
	{
		this( event, value, name, false );
	}
	
	public HierarchyEventPropertyValue( final AbstractEvent event, final List<Pair<String, String>> value, final String name, 
			final boolean isIntegrated )
	{
		super( event );
		setType( PropertyBaseType.HIERARCHY );
		setName( name );
		setIntegrated( isIntegrated );
		
		// A null list leaves value null, which getValueAsString reports as "".
		if( value != null )
		{
			this.value = new ArrayList<>();
			for( int i = 0; i < value.size(); i++ )
			{
				// The left of each pair becomes the row's category and the right its value, the
				// same argument order copy uses.
				this.value.add( new HierarchyEventPropertyValueChildRow( this, i, value.get( i ).getLeft(), value.get( i ).getRight() ) );
			}
		}
	}

	@Override
	public List<HierarchyEventPropertyValueChildRow> getValue()
	{
		return value;
	}

	public void setValue( final List<HierarchyEventPropertyValueChildRow> value )
	{
		this.value = value;
	}

	@Override
	public String getValueAsString()
	{
		// Rows with values "Europe" and "Germany" give "Europe -> Germany"; categories are not
		// shown.
		return value == null ? "" : value
				.stream()
				.map( item -> item.getValue() )
				.collect( Collectors.joining( " -> " ) );
	}
}
