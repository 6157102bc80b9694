package com.mitebex.apex.model.scripts.actions.variables;

import com.mitebex.foundation.FoundationObject;

import java.io.Serializable;

public class ActionBooleanVariable extends FoundationObject implements ActionVariable, Serializable {

	private static final long serialVersionUID = 136316376130049304L;
	
	/**
	 * Both fields start non-null and the setters ignore null, so getName and getValue never return
	 * null.
	 */
	private String name = "";
	private Boolean value = Boolean.FALSE;
		
	public ActionBooleanVariable(String name, Boolean value) {
		setName(name);
		setValue(value);
	}
	
	@Override
	public ActionVariableType getType() {
		return ActionVariableType.BOOLEAN;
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
	
	public void setValue(Boolean value) {
		if (value != null) {
			this.value = value;
		}		
	}

	
	public Boolean getValue() {
		return this.value;
	}

	
	@Override
	public String toString() {
		return getName() + "=" + value;
	}
	

	@Override
	public ActionBooleanVariable clone() {
		ActionBooleanVariable clone = new ActionBooleanVariable(getName(),getValue());
		return clone;
	}

	/**
	 * Resets the value but keeps the name.
	 */
	@Override
	public void clear() {
		this.value = Boolean.FALSE;		
	}
	
}
