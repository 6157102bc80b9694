/*
 * Declares access to global constants by name, by ConstantKey, or as a Properties object.
 */
package com.mitebex.apex.services.view;

import java.util.Properties;

public interface GlobalConstantsService
{
	public static final long DEFAULT_ORG_ID = 1L;
	
	String getGlobalConstantValue(String constantName);
	
	String getConstantValue(ConstantKey constantKey);
	
	/**
	 * A default method that delegates to getGlobalConstantValue with a fixed key, so implementers
	 * get it without overriding.
	 */
	public default String getWebserverURL()
	{
		return getGlobalConstantValue("WEBSERVERURL");
	}

	Properties getGlobalConstantsAsProperties();
}
