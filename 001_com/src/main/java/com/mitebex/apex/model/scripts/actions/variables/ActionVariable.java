/*
 * Contract for named action variables that report their type, copy and reset.
 */
package com.mitebex.apex.model.scripts.actions.variables;

public interface ActionVariable {


	public void setName(String name);
	public String getName();
	public ActionVariableType getType();
	
	public ActionVariable clone();
	
	public void clear();
}
