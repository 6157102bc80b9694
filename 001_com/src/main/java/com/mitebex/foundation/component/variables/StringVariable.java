package com.mitebex.foundation.component.variables;

import com.mitebex.foundation.FoundationObject;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Represents a simple variable which can contain values, with ease, of the following types:
 * 	- boolean
 * 	- int
 * 	- long
 * 	- float
 *  - string
 */
public class StringVariable extends FoundationObject implements Variable, Serializable
{
	private static final long serialVersionUID = -6623169717930770909L;
	
	/** The name of this variable. */
	private String name = "";

	/** The value of this variable. */
	private String value = "";
	
	/**
	 * Constructor to create a variable with no name and no value.
	 */
	public StringVariable()
	{
		// nothing to see here; move along
	}

	/**
	 * Constructor to create a variable with a name and a value.
	 */
	public StringVariable(String name, String value)
	{
		this.setName(name);
		this.setValue(value);
	}
	
	/**
	 * Test to see if this variable has a name.
	 * 
	 * @return
	 * 	True if the variable has a name; else False.
	 */
	public boolean hasName()
	{
		// Whitespace-only names are treated as unnamed.
		return (!this.getName().trim().equals(""));
	}
	
	/**
	 * Assigns this variable a name.  If the string is null, the request is ignored.
	 * 
	 * @param name
	 * 	The name to place on the variable.
	 */
	public void setName(String name)
	{
		// Null is ignored, so name and value both stay non-null, starting as empty strings.
		if (name != null) this.name = name;
	}

	/**
	 * Return the name of the variable.
	 * 
	 * @return
	 * 	The name assigned to this variable.
	 */
	public String getName()
	{
		return name;
	}
	
	// ---
		
	/**
	 * Returns the boolean value of this variable.  The method is a convenience for <code>Boolean.valueOf(value)</code>.
	 * 
	 * @return
	 * 	A boolean value contained in the variable.
	 */
	public boolean booleanValue()
	{
		// Any text other than "true" in any letter case, including the empty default, yields false
		// rather than an error.
		return Boolean.valueOf(this.stringValue());
	}

	/**
	 * Returns the integer value of this variable.  The method is a convenience for <code>Integer.valueOf(value)</code>.
	 * 
	 * @return
	 * 	An integer value contained in the variable.
	 * 
	 * @exception NumberFormatException
	 * 	If the string does not contain a parsable int.
	 */
	public int intValue()
		throws NumberFormatException
	{
		// An empty value, the default, throws NumberFormatException.
		return Integer.valueOf(this.stringValue());
	}

	/**
	 * Returns the long value of this variable.  The method is a convenience for <code>Long.valueOf(value)</code>.
	 * 
	 * @return
	 * 	An long value contained in the variable.
	 * 
	 * @exception NumberFormatException
	 * 	If the string does not contain a parsable long.
	 */	
	public long longValue()
		throws NumberFormatException
	{
		return Long.valueOf(this.stringValue());
	}
	
	/**
	 * Returns the float value of this variable.  The method is a convenience for <code>Float.valueOf(value)</code>.
	 * 
	 * @return
	 * 	A float value contained in the variable.
	 * 
	 * @exception NumberFormatException
	 * 	If the string does not contain a parsable float.
	 */	
	public float floatValue()
		throws NumberFormatException
	{
		return Float.valueOf(this.stringValue());
	}
	
	/**
	 * Returns the value of this variable as a string.
	 * 
	 * @return
	 * 	A string value contained in the variable.
	 */	
	public String stringValue()
	{
		return this.value;
	}

	/**
	 * Places the specified value into this variable.  If the value is null, the request is ignored.
	 * 
	 * @param value
	 * 	The value to place in to the variable.
	 */
	public void setValue(String value)
	{
		if (value != null) this.value = value;
	}

	public String toString()
	{
		return (this.getName()+"="+this.stringValue());
	}

	@Override
	public Element createElement()
	{
		// An empty name gives an empty tag name, which JDOM rejects when the element is created.
		Element element = new Element(this.getName());
		element.addContent(this.stringValue());
		
		return element;
	}

	@Override
	public VariableType getType()
	{
		return VariableType.STRING;
	}

	@Override
	public StringVariable clone()
	{
		// Strings are immutable, so copying the name and value gives a full copy.
		StringVariable clone = new StringVariable(this.getName(),this.stringValue());	
	    return clone;
	}
}
