package com.mitebex.apex.model.scripts.actions.variables;

import com.mitebex.foundation.FoundationObject;

import java.io.Serializable;

public class ActionFloatVariable extends FoundationObject implements ActionVariable, Serializable {

	private static final long serialVersionUID = 136316376130641568L;
	
	/**
	 * Both fields start non-null and the setters ignore null, so getName and getValue never return
	 * null.
	 */
	private String name = "";
	private Float value = 0f;
		
	public ActionFloatVariable(String name, Float value) {
		setName(name);
		setValue(value);
	}
	
	@Override
	public ActionVariableType getType() {
		return ActionVariableType.FLOAT;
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
	
	public void setValue(Float value) {
		if (value != null) {
			this.value = value;
		}		
	}

	
	public Float getValue() {
		return this.value;
	}

	
	@Override
	public String toString() {
		return getName() + "=" + value;
	}
	

	@Override
	public ActionFloatVariable clone() {
		ActionFloatVariable clone = new ActionFloatVariable(getName(),getValue());
		return clone;
	}

	/**
	 * Resets the value but keeps the name.
	 */
	@Override
	public void clear() {
		this.value = 0f;		
	}
	
}
