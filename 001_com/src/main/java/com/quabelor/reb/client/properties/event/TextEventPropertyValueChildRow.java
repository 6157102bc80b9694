package com.quabelor.reb.client.properties.event;

import com.mitebex.apex.model.location.Language;

import java.io.Serializable;

/**
 * One translation of a text event property value: its language and text.
 */
public class TextEventPropertyValueChildRow implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	/** The property value this row belongs to */
	private TextEventPropertyValue	parent;

	private Language				language;

	private String					value;

	protected TextEventPropertyValueChildRow() { }

	public TextEventPropertyValueChildRow( final TextEventPropertyValue parent, final Language language, final String value )
	{
		this.parent = parent;
		this.language = language;
		this.value = value;
	}

	public Language getLanguage()
	{
		return language;
	}

	public String getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return String.valueOf( value );
	}
}
