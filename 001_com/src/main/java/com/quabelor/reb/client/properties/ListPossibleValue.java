package com.quabelor.reb.client.properties;

import java.io.Serializable;

/**
 * One of the values that a list text property offers, with whether it is a default choice and
 * whether it is shown.
 */
public class ListPossibleValue implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String value;

	private boolean defaultValue;

	private boolean visible = true;


	protected ListPossibleValue()
	{
		super();
	}


	/**
	 * A value made this way is visible.
	 */
	public ListPossibleValue(String value, boolean isDefault)
	{
		this(value, isDefault, true);
	}


	public ListPossibleValue(String value, boolean isDefault, boolean visible)
	{
		this.value = value;
		this.defaultValue = isDefault;
		this.visible = visible;
	}


	public String getValue()
	{
		return value;
	}


	public boolean isDefault()
	{
		return defaultValue;
	}


	public void setDefault(boolean isDefault)
	{
		this.defaultValue = isDefault;
	}


	public boolean isVisible()
	{
		return visible;
	}
}
