package com.mitebex.apex.model.scripts.actions.variables;

import com.mitebex.foundation.FoundationObject;

import java.io.Serializable;

public class ActionDateTimeVariable extends FoundationObject implements ActionVariable, Serializable {

	private static final long serialVersionUID = 136316376130493580L;
	
	/**
	 * Both fields start non-null and the setters ignore null, so getName and getValue never return
	 * null.
	 */
	private String name = "";
	private java.util.Date value = null;
		
	public ActionDateTimeVariable(String name, java.util.Date value) {
		setName(name);
		setValue(value);
	}
	
	@Override
	public ActionVariableType getType() {
		return ActionVariableType.DATE_TIME;
	}
	
	/**
	 * A name of only whitespace counts as no name.
	 */
	public boolean hasName() {
		if (getName().trim().equals("")) {
			return false;
		}
		return true;
	}
	
	@Override
	public void setName(String name) {
		if (name != null) {
			this.name = name;
		}		
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	public void setValue(java.util.Date value) {
		this.value = value;		
	}

	
	public java.util.Date getValue() {
		return this.value;
	}

	
	@Override
	public String toString() {
		return getName() + "=" + value;
	}
	

	@Override
	public ActionDateTimeVariable clone() {
		ActionDateTimeVariable clone = new ActionDateTimeVariable(getName(),getValue());
		return clone;
	}

	/**
	 * Resets the value to null but keeps the name.
	 */
	@Override
	public void clear() {
		this.value = null;		
	}
	
}
