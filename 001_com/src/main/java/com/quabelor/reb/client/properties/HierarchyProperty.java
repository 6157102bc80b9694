/*
 * Property of HIERARCHY base type holding a tree of values under a root node, a list of category
 * labels and a delimiter that starts as SPACE. Its default value is derived from the tree rather
 * than stored as a string, and setDefaultValueFromString refuses to run. The DTO constructor turns
 * the flat form carried by HierarchyPropertyDTO into the tree. equals compares the base fields,
 * the categories, the delimiter character and the root node's string form.
 */
package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.properties.value.HierarchyPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.HierarchyUtil;
import com.quabelor.reb.helper.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HierarchyProperty extends Property {

	private static final long serialVersionUID = 1L;

	private HierarchyTreeNode rootNode = new HierarchyTreeNode();
	
	private List<String> category = new ArrayList<String>();
	private HierarchyDelimiter delimiter = HierarchyDelimiter.SPACE;

	private HierarchyProperty() {}
	
	public HierarchyProperty(long appId, String name) {
		super(appId, PropertyBaseType.HIERARCHY, name);
	}
	
	//convenience: for when not associated with an application
	public HierarchyProperty(String name) {
		super(PropertyBaseType.HIERARCHY, name);
	}

	public HierarchyProperty(HierarchyPropertyDTO hierarchyPropertyDTO) throws ValidationException {
		super(hierarchyPropertyDTO);
		delimiter = hierarchyPropertyDTO.getDelimiter();
		// Categories are copied before the tree is built because their count is passed to
		// HierarchyUtil.convertToTreeNode along with the raw tree text and the delimiter
		// character.
		category = new ArrayList<String>(hierarchyPropertyDTO.getCategory());
		HierarchyTreeNode hierarchyTreeNode = HierarchyUtil.convertToTreeNode(hierarchyPropertyDTO.getHierarchyTreeString(), hierarchyPropertyDTO.getDelimiterChar(), category.size());
		this.setRootNode(hierarchyTreeNode);
	}
	
	
	
	public void setDelimiterChar(char delimiterChar) {
		// Characters outside the five HierarchyDelimiter symbols throw IllegalArgumentException.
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

	public HierarchyTreeNode getRootNode() {
		return rootNode;
	}

	/**
	 * Final because the DTO constructor calls it, so a subclass override cannot run on a
	 * half-built object; it accepts only a non-null node that has no parent.
	 */
	public final void setRootNode(HierarchyTreeNode rootNode) {
		NullUtil.assertNotNull(rootNode, "rootNode");
		if(rootNode.getParent() != null) {
			throw new IllegalArgumentException("rootNode not a root node");
		}
		this.rootNode = rootNode;
	}

	/**
	 * Unlike the other constructors, this one takes the base type from the caller instead of
	 * fixing it to HIERARCHY.
	 */
	public HierarchyProperty(long id, PropertyBaseType baseType, String name) {
		super(id, baseType, name);
	}
	
	public List<String> getCategory() {
		return Collections.unmodifiableList(category);
	}

	/**
	 * Stores a copy, so later changes to the caller's list do not reach this property; getCategory
	 * returns a read-only view.
	 */
	public void setCategories(List<String> category) {
		NullUtil.assertNotNull(category, "category");
		this.category = new ArrayList<String>(category);
	}
	
	@Override
	protected void setDefaultValueFromString(String defaultValue) {
		throw new IllegalStateException();
	}
	
	@Override
	public List<String> getDefaultValue() {
		List<String> defaultValue = new ArrayList<String>();
		HierarchyUtil.buildDefaultNodePathList(rootNode, defaultValue);
		// An empty path list becomes null; createPropertyValue turns that null back into an empty
		// list before building the value.
		if (defaultValue.size() == 0) {
			return null;
		}
		return defaultValue;
	}
	
	@Override
	public PropertyValue createPropertyValue(String currentLanguage) {
		List<String> defaultValue =  getDefaultValue();
		if (defaultValue == null) {
			defaultValue = new ArrayList<String>();
		}
		return new HierarchyPropertyValue(new PropertyThinDTO(this), defaultValue);		
	}
    
    @Override
	public int hashCode() {
    	int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((category == null) ? 0 : category.hashCode());
        result = prime * result + ((delimiter == null) ? 0 : delimiter.hashCode());
        result = prime * result + ((rootNode == null) ? 0 : rootNode.hashCode());
        return result;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (other == this) {
			return true;
		}
		if (!(other instanceof HierarchyProperty)) {
			return false;
		}
		boolean flag = super.equals(other);
		if(flag) {
			HierarchyProperty otherProperty = (HierarchyProperty) other;
			flag &= this.getCategory().equals(otherProperty.getCategory());
			flag &= this.getDelimiterChar() == otherProperty.getDelimiterChar();
			// Trees are compared by their toString text, not by node equality.
			flag &= this.getRootNode().toString().equals(otherProperty.getRootNode().toString());
			
		}
		return flag;
	}	
}
