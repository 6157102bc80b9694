package com.mitebex.foundation.component.variables;

import com.mitebex.foundation.FoundationObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * A variable which represents a list of variables.
 *
 */
public class ListVariable extends FoundationObject implements Variable, Serializable
{	
	private static final long serialVersionUID = -6255602664627734434L;

	/** The name of the variable list. */
	private String name = "";
	
	/** The list of variables. */
	private List<Variable> list = new ArrayList<Variable>();
	
	/**
	 * Default constructor to create an empty variable list.
	 */
	public ListVariable()
	{
		// nothing to see here; move along
	}
	
	/**
	 * Constructor to create an empty variable list with the requested name.
	 * 
	 * @param name
	 * 	The name of the list to be created.
	 */
	public ListVariable(String name)
	{
		this.setName(name);
	}

	/**
	 * Test to see if this variable list has a name.
	 * 
	 * @return
	 * 	True if the list has a name; else False.
	 */
	public boolean hasName()
	{
		// A name of only whitespace counts as no name.
		return (!this.getName().trim().equals(""));
	}
	
	/**
	 * Assign the variable list a name.  If the string is null, the request is ignored.
	 * 
	 * @param name
	 * 	The name to place on the variable list.
	 */
	public void setName(String name)
	{
		// Null is ignored so the name is never null, which hasName and createElement depend on.
		if (name != null) this.name = name;
	}

	/**
	 * Return the name of the variable list.
	 * 
	 * @return
	 * 	The name assigned to this variable list.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Adds a plain string variable with the given name and value to the list.
	 * 
	 * @param name
	 * 	The name of the string variable to added to the list.
	 * @param value
	 * 	The value which will be assigned to the string variable being added to the list.
	 */
	public void add(String name, String value)
	{
		this.add(new StringVariable(name,value));
	}
	
	/**
	 * Adds the given variable to the list.
	 * 
	 * @param var
	 * 	The variable to add to the list.
	 */
	public void add(Variable var)
	{
		this.getList().add(var);
	}
	
	/**
	 * Returns an iterator of all variable in this variable list.
	 * 
	 * @return
	 * 	An iterator of all variable in the list.
	 */
	public Iterator<Variable> getVariables()
	{
		return this.getList().iterator();
	}
	
	/**
	 * Tests if a variable with the specified name exists in this variable list.  This method does not test
	 * child variable lists of this list.
	 * 
	 * @param variableName
	 * 	The name of the variable to be searched for.  If multiple variables exist with the same name, only
	 *  the first variable encountered will be considered.
	 * @return
	 * 	True if the requested variable exist; else False.
	 */
	public boolean hasVariable(String variableName)
	{
		boolean returnValue = false;
		
		// look through the list, one by one, for the requested variable
		for (Variable var : this.getList())
		{
			// if this variable, is the one the user is searching for...
			if (var.getName().compareTo(variableName)==0)
			{
				returnValue = true;
				break; // quit the search immediately
		    }
		}
		
		return returnValue;
	}

	/**
	 * Retrieve the variable with the specified name from this variable list.  This method does not search
	 * child variable list 
	 * @param variableName
	 * 	The name of the variable to be retrieved.  If multiple variables exist with the same name, only
	 *  the first variable encountered will be considered.
	 * @return
	 * 	The retrieved variable.  If no variable can be found, then null will be returned.
	 */
	public Variable getVariable(String variableName)
	{
		Variable retVar = null;
		
		// look through the list, one by one, for the requested variable
		for (Variable var : this.getList())
		{
			// if this variable, is the one the user is searching for...
			if (var.getName().compareTo(variableName)==0)
			{
				retVar = var;
				break;
			}
		}
		
		return retVar;
	}

	/**
	 * Returns the internal list implementation.
	 * @return
	 * 	The internal list implementation.
	 */
	protected List<Variable> getList()
	{
		return list;
	}
	
	/**
	 * Returns the number of elements contained in this variable list.  This counter does not incorporate
	 * the number of elements found in child lists.
	 * 
	 * @return
	 * 	The number of elements contained in this variable list.
	 */
	public int size()
	{
		return this.getList().size();
	}
	
	public Element createElement()
	{
		// The list name becomes the XML tag, so an unnamed list makes an empty tag name, which
		// JDOM rejects.
		Element elementList = new Element(this.getName());
		
		for (Variable variable : this.getList())
		{
			// Nested lists recurse; every other variable is assumed to be a StringVariable and
			// written as an "element" child holding only its value, so the inner names are
			// dropped.
			if (variable.getType()==VariableType.LIST)
			{
				ListVariable listVariable = (ListVariable)variable;
				elementList.addContent(listVariable.createElement());
			}
			else
			{
				Element element = new Element("element");
				// Any non-list variable that is not a StringVariable fails here with a
				// ClassCastException.
				StringVariable stringVariable = (StringVariable)variable;
				element.addContent(stringVariable.stringValue());
				
				elementList.addContent(element);
			}
		}
		
		return elementList;
	}

	@Override
	public VariableType getType()
	{
		return VariableType.LIST;
	}
	
	public ListVariable clone()
	{
		ListVariable clone = new ListVariable(this.getName());
		
		for (Variable var : this.getList())
		{
			// Each child is cloned, so the copy shares no variables with this list and edits to
			// one do not affect the other.
			clone.add(var.clone());
		}
		
		return clone;
	}
}
