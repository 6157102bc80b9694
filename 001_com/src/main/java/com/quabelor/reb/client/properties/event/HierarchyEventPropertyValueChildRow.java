package com.quabelor.reb.client.properties.event;

import java.io.Serializable;

/**
 * One level of a hierarchy event property value: its category and value, at its position in the
 * list.
 */
public class HierarchyEventPropertyValueChildRow implements Serializable
{
	private static final long		serialVersionUID	= 1L;

	/** The property value this row belongs to */
	private HierarchyEventPropertyValue	parent;

	private int							index;

	private String						category;

	private String						value;

	protected HierarchyEventPropertyValueChildRow() { }

	public HierarchyEventPropertyValueChildRow( final HierarchyEventPropertyValue parent, final int index, final String category,
			final String value )
	{
		this.parent = parent;
		this.index = index;
		this.category = category;
		this.value = value;
	}

	public String getCategory()
	{
		return category;
	}

	public String getValue()
	{
		return value;
	}
}
