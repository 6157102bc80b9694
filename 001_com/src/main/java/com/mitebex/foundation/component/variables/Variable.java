package com.mitebex.foundation.component.variables;

import org.jdom.Element;

/**
 * A variable is the abstraction used to represent input and output parameter data which are exchanged without
 * activities.
 *
 */
public interface Variable
{
	/**
	 * Test to see if this variable has a name.
	 * 
	 * @return
	 * 	True if the variable has a name; else False.
	 */
	public boolean hasName();
	
	/**
	 * Assigns this variable a name.  If the string is null, the request is ignored.
	 * 
	 * @param name
	 * 	The name to place on the variable.
	 */
	public void setName(String name);

	/**
	 * Return the name of the variable.
	 * 
	 * @return
	 * 	The name assigned to this variable.
	 */
	public String getName();
	
	/**
	 * Returns the type of this variable.  Variable types are useful for determining which data contains
	 * within a particular variable.
	 * 
	 * @return
	 * 	A variable type represent the type of variable this class represents. 
	 */
	public VariableType getType();
	
	/**
	 * Creates an XML {@link Element} instance that represents this Variable.
	 * 
	 * @return
	 * 	Creates an Element instance that represents this Variable.
	 */
	public Element createElement();
	
	/**
	 * Provides a deep copy of this variable.
	 * 
	 * @return
	 * 	A deep copy of this variable.
	 */
	public Variable clone();
}
