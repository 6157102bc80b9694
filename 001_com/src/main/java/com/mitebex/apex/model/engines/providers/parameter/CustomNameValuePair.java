package com.mitebex.apex.model.engines.providers.parameter;

import org.apache.commons.httpclient.NameValuePair;

public class CustomNameValuePair extends NameValuePair
{
	/**
	 * serial version uid
	 */
	private static final long serialVersionUID = -9119621258282359117L;

	/**
	 * whether this is a system parameter
	 */
	private boolean system;

	/**
	 * Creates an empty pair.
	 */
	public CustomNameValuePair()
	{
		super();
	}

	/**
	 * @param name String
	 * @param value String
	 */
	public CustomNameValuePair(String name, String value)
	{
		this(name, value, false);
	}
	
	
	/**
	 * @param name String
	 * @param value String
	 * @param system whether this is a system parameter
	 */
	public CustomNameValuePair(String name, String value, boolean system)
	{
		super(name, value);
		this.system = system;
	}

	/**
	 * @return the system
	 */
	public boolean isSystem()
	{
		return system;
	}

	/**
	 * @return the system
	 */
	public boolean getSystem()
	{
		return system;
	}
	
	/**
	 * @param system the system to set
	 */
	public void setSystem(boolean system)
	{
		this.system = system;
	}
}
