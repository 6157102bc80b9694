/*
 * Carries a hierarchy property in flat form: the raw tree text, the category labels and the
 * delimiter, which HierarchyProperty's DTO constructor parses into a tree. It cannot hold a
 * default value or create a property value, because both of those methods throw
 * IllegalStateException.
 */
package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.helper.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HierarchyPropertyDTO extends Property implements PropertyDTO {

	private static final long serialVersionUID = 1L;

	private String hierarchyRawData;
	
	private List<String> category = new ArrayList<String>();
	private HierarchyDelimiter delimiter = HierarchyDelimiter.SPACE;

	private HierarchyPropertyDTO() {
		
	}
	
	/**
	 * The name starts as the empty string.
	 */
	public HierarchyPropertyDTO(long appId) {
		super(appId, PropertyBaseType.HIERARCHY, "");
	}
	
	public HierarchyPropertyDTO(long appId, String name) {
		super(appId, PropertyBaseType.HIERARCHY, name);
	}

	/**
	 * Category and delimiter keep their initial values, an empty list and SPACE, since only base
	 * fields come from the given property.
	 */
	public HierarchyPropertyDTO(Property property) {
		super(property);
	}
	
	//convenience: for when not associated with an application
	public HierarchyPropertyDTO(String name) {
		super(PropertyBaseType.HIERARCHY, name);
	}
	
	/**
	 * Unknown characters throw IllegalArgumentException from
	 * HierarchyDelimiter.createFromCharValue.
	 */
	public void setDelimiterChar(char delimiterChar) {
		delimiter = HierarchyDelimiter.createFromCharValue(delimiterChar);
	}
		
	public char getDelimiterChar() {
		return delimiter.getSymbol();
	}
	
	public HierarchyDelimiter getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(HierarchyDelimiter delimiter) {
		this.delimiter = delimiter;
	}

	public List<String> getCategory() {
		return Collections.unmodifiableList(category);
	}

	public void setCategories(List<String> category) {
		// Copies the list; a null list makes the ArrayList copy constructor throw
		// NullPointerException.
		this.category = new ArrayList<>(category);
	}
	
	public String getHierarchyTreeString() {
		return NullUtil.nullCleanString(this.hierarchyRawData);
	}
	
	public void setHierarchyValues(String hierarchyRawData) {
		this.hierarchyRawData = hierarchyRawData;
	}
	
	@Override
	protected void setDefaultValueFromString(String defaultValue)  {
		throw new IllegalStateException("invalid method");
	}
	
	@Override
	public PropertyValue createPropertyValue(String currentLanguage) {
		throw new IllegalStateException("invalid method");
	}

}
