package com.quabelor.reb.client.properties.event;

import java.io.Serializable;

/**
 * One selected value of a list event property value, at its position in the list.
 */
public class ListEventPropertyValueChildRow implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	/** The property value this row belongs to */
	private ListEventPropertyValue	parent;

	private int						index;

	private String					value;

	protected ListEventPropertyValueChildRow() { }

	public ListEventPropertyValueChildRow( final ListEventPropertyValue parent, final int index, final String value )
	{
		this.parent = parent;
		this.index = index;
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
