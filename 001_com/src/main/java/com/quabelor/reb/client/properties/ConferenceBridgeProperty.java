/*
 * Property of TEXT base type whose default is stored as the given string; createPropertyValue
 * always throws IllegalStateException, so this type cannot produce a property value.
 */
package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.properties.value.PropertyValue;

public class ConferenceBridgeProperty extends Property {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Key strings exposed for use elsewhere; nothing in this class reads them.
	 */
	public static final String TOLL_FREE_NUMBER_CONSTANT = "xm.tollFreeNumber";
	public static final String TOLL_NUMBER_CONSTANT = "xm.tollNumber";
	public static final String BRIDGE_NUMBER_CONSTANT = "xm.bridgeNumber";

	public ConferenceBridgeProperty(long appId, String name) {
		super(appId, PropertyBaseType.TEXT, name);
		
	}

	@Override
	public void setDefaultValueFromString(String defaultValue)  {
		super.setDefaultValue(defaultValue);
	}

	@Override
	public PropertyValue createPropertyValue(String currentLanguage) {
		throw new IllegalStateException("invalid method");
	}

}
