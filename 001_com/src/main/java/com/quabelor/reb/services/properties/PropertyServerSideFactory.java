/*
 * Creates Property objects for an application or for a person profile; the HIERARCHY base type is
 * built here as a HierarchyProperty, and every other base type is handed to PropertyFactory's
 * matching method.
 */
package com.quabelor.reb.services.properties;

import com.quabelor.reb.client.properties.HierarchyProperty;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.properties.PropertyFactory;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.io.Serializable;

public class PropertyServerSideFactory implements Serializable {

	private static final long serialVersionUID = 1L;

	private PropertyServerSideFactory() {
		// static class, prevents instantiation
	}

	public static Property createProperty(long appId, PropertyBaseType baseType, String name) {
		Property newProperty;
		// A null baseType makes this switch throw NullPointerException before any property is
		// built.
		switch (baseType) {
		case HIERARCHY:
			newProperty = new HierarchyProperty(appId, name);
			break;
		default:
			newProperty = PropertyFactory.createProperty(appId, baseType, name);
		}
	
		return newProperty;
	}

	public static Property createPersonProfileProperty(GwtFriendlyUuid profileId, PropertyBaseType baseType, String name) {
		Property newProperty;
		switch (baseType) {
		case HIERARCHY:
			// Unlike the application case, this HierarchyProperty is built from the name alone;
			// profileId is not passed to it.
			newProperty = new HierarchyProperty(name);
			break;
		default:
			newProperty = PropertyFactory.createPersonProfileProperty(profileId, baseType, name);
		}
	
		return newProperty;
	}
}
