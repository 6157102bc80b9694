package com.quabelor.reb.client.properties;

import java.io.Serializable;

/**
 * The name and base type of a property, as a voice script step refers to it.
 */
public interface PropertyBasicInfo extends Serializable
{
	String getName();
	
	void setName(String name);
	
	PropertyBaseType getBaseType();
}
