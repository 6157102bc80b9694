/*
 * Holds the translations of a TEXT property as a set of rows, each tying a Language to its text
 * and owned by this value. Every row is made through addTranslation, which creates the set on
 * first use, so the name-only constructors leave it null until then. Non-integrated text uses its
 * own commodity prefix.
 */
package com.quabelor.reb.client.properties.event;

import com.mitebex.apex.model.event.AbstractEvent;
import com.mitebex.apex.model.location.Language;
import com.quabelor.reb.client.properties.PropertyBaseType;

import java.util.HashSet;
import java.util.Set;

public class TextEventPropertyValue extends EventPropertyValue
{
	private static final long	serialVersionUID	= -1959544762506768983L;

	/**
	 * The event property's value
	 */
	private Set<TextEventPropertyValueChildRow> value;

	protected TextEventPropertyValue() { }
	
	public TextEventPropertyValue( final AbstractEvent event, final Set<TextEventPropertyValueChildRow> value, final String name, final boolean isIntegrated )
	{
		super( event );
		setType( PropertyBaseType.TEXT );
		setName( name );
		setIntegrated( isIntegrated );
		
		// value must be non-null; rows are rebuilt rather than reused so each new row points to
		// this owner.
		for ( TextEventPropertyValueChildRow childRow : value )
		{
			this.addTranslation( childRow.getLanguage(), childRow.getValue() );
		}
	}
	
	public TextEventPropertyValue( final AbstractEvent event, final String name )
	{
		this( event, name, false );
	}

	public TextEventPropertyValue( final AbstractEvent event, final String  name, final boolean isIntegrated )
	{
		super( event );
		setType( PropertyBaseType.TEXT );
		setName( name );
		setIntegrated( isIntegrated );
	}
	
	
	public void addTranslation( final Language language, final String translation )
	{
		if( this.value == null )
		{
			this.value = new HashSet<TextEventPropertyValueChildRow>();
		}

		// Rows go into a HashSet, so whether a second row for one language is kept depends on the
		// row class's equals and hashCode.
		this.value.add(new TextEventPropertyValueChildRow( this, language, translation ) );
	}

	@Override
	public Set<TextEventPropertyValueChildRow> getValue()
	{
		return value;
	}

	public void setValue( final Set<TextEventPropertyValueChildRow> value )
	{
		this.value = value;
	}

	@Override
	public String getValueAsString()
	{
		// Uses the set's own string form, so row order follows HashSet iteration.
		return value == null ? "" : String.valueOf( value );
	}
	
	@Override
	protected String getCommodityPrefix()
	{
		// Non-integrated name "Desc" gives the commodity name "xappprop_lang_desc"; integrated
		// gives "xappextprop_desc".
		return isIntegrated() ? "xAppExtProp_" : "xAppProp_Lang_";
	}
}
