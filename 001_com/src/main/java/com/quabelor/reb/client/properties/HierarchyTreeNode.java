/*
 * Models one node of a tree of string values in which parent and child links stay in step and a
 * default flag spreads upward. Children are attached only through addChildNode, which sets the
 * child's parent and, if the child is default, marks every ancestor default; setParent goes
 * through the same method. Level, selection and value path are plain fields that nothing here
 * computes. Equality follows the value and the whole parent chain, while the hash uses only the
 * value.
 */
package com.quabelor.reb.client.properties;

import com.quabelor.reb.helper.NullUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HierarchyTreeNode implements Serializable
{
	private String                  value        = "";
	private boolean                 isDefault    = Boolean.FALSE;
	private HierarchyTreeNode       parent;
	private List<HierarchyTreeNode> childNodes   = new ArrayList<HierarchyTreeNode>();
	private int                     level;
	private boolean                 selected;
	private String                  valuePath;
	

	
	public HierarchyTreeNode()
	{
		super();
	}
	
	
	public HierarchyTreeNode(String defaultValue)
	{
		this(defaultValue, Boolean.FALSE);
	}
	
	
	public HierarchyTreeNode(String value, boolean isDefault)
	{
		this(value, isDefault, null);
	}
	
	
	/**
	 * Sets the parent link only, without adding this node to the parent's child list; a true
	 * default flag is then pushed up to that parent.
	 */
	public HierarchyTreeNode(String value, boolean isDefault, HierarchyTreeNode parent)
	{
		super();
		this.value = value;
		this.parent = parent;
		setDefault(isDefault);
	}
	
	
	public String getValue()
	{
		return value;
	}
	
	
	public HierarchyTreeNode getParent()
	{
		return parent;
	}
	
	
	public void setParent(HierarchyTreeNode parent)
	{
		NullUtil.assertNotNull(parent, "");
		// Delegates to addChildNode so the child list and the parent link change together.
		parent.addChildNode(this);
	}
	
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	
	public boolean isDefault()
	{
		return isDefault;
	}
	
	
	public final void setDefault(boolean isDefault)
	{
		this.isDefault = isDefault;
		setDefaultTree();
	}
	
	
	/**
	 * Climbs one ancestor per call until the root; clearing a flag never climbs, so ancestors that
	 * were marked default stay default.
	 */
	private void setDefaultTree()
	{
		if (isDefault && getParent() != null)
			getParent().setDefault(true);
	}
	
	
	public List<HierarchyTreeNode> getChildNodes()
	{
		// Read-only view, so children can only be added through addChildNode.
		return Collections.unmodifiableList(childNodes);
	}
	
	
	public void addChildNode(HierarchyTreeNode child)
	{
		childNodes.add(child);
		// Assigns the field directly because calling setParent here would call addChildNode again
		// and recurse without end.
		child.parent = this;
		child.setDefaultTree();
	}

	
	public boolean hasChildNode()
	{
		return !childNodes.isEmpty();
	}
	
	
	public int getLevel()
	{
		return level;
	}
	
	
	public void setLevel(int level)
	{
		this.level = level;
	}
	
	
	public boolean isSelected()
	{
		return selected;
	}
	
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	
	public String getValuePath()
	{
		return valuePath;
	}
	
	
	public void setValuePath(String valuePath)
	{
		this.valuePath = valuePath;
	}
	
	
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		
		HierarchyTreeNode that = (HierarchyTreeNode) o;
		
		// Recurses up both parent chains, so nodes match only if their values agree at every
		// level, e.g. "b" under root "a" differs from "b" under root "c".
		if (parent != null ? !parent.equals(that.parent) : that.parent != null)
			return false;
		if (value != null ? !value.equals(that.value) : that.value != null)
			return false;
		
		return true;
	}
	
	
	@Override
	public int hashCode()
	{
		// Uses the value alone, which stays consistent with equals because equal nodes always have
		// equal values.
		return value != null ? value.hashCode() : 0;
	}
}
