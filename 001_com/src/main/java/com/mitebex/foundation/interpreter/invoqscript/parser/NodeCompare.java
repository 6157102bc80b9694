/*
 * Maps a comparison operator string to one of six comparator objects and returns their boolean
 * verdict. The comparators are created with the NodeCompare and reused on every call. An operator
 * other than ==, !=, <, <=, > or >= matches no branch and yields false rather than an error. The
 * four ordering comparators can throw FailedToParseScriptException for operands that are not
 * numeric.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

public class NodeCompare extends FoundationObject
{
	/**
	 * There is one instance of each comparator per NodeCompare, reached only through the private
	 * getters below.
	 */
	private CompareEqual equal = new CompareEqual();
	private CompareNotEqual notEqual = new CompareNotEqual();
	private CompareLessThan lessThan = new CompareLessThan();
	private CompareLessOrEqual lessOrEqual = new CompareLessOrEqual();
	private CompareGreater greater = new CompareGreater();
	private CompareGreaterOrEqual greaterOrEqual = new CompareGreaterOrEqual();
	
	
	
	/**
	 * The comparison string must not be null, because equals is called on it, and it is matched
	 * exactly. For example, "=>" or "== " falls through every branch and returns false.
	 */
	public boolean compare(ScriptVariable variableLeft, String comparison, ScriptVariable variableRight) throws FailedToParseScriptException
	{
		// The operands are checked here before dispatch, and each comparator checks them again
		// itself.
		ensureValidParameter(variableLeft);
		ensureValidParameter(variableRight);
		
		boolean result = false;
		
		// The if-else chain tests the operator strings in order, and the first match is the only
		// comparator called.
		if (comparison.equals("=="))
			result = getEqual().compare(variableLeft, variableRight);	
		else if (comparison.equals("!="))
			result = getNotEqual().compare(variableLeft, variableRight);
		else if (comparison.equals("<"))
			result = getLessThan().compare(variableLeft, variableRight);
		else if (comparison.equals("<="))
			result = getLessOrEqual().compare(variableLeft, variableRight);
		else if (comparison.equals(">"))
			result = getGreater().compare(variableLeft, variableRight);
		else if (comparison.equals(">="))
			result = getGreaterOrEqual().compare(variableLeft, variableRight);
				
		return result;
	}
	
	
   //---- Getters ----//
	private CompareEqual getEqual()
	{
		return this.equal;
	}
	
	private CompareGreater getGreater()
	{
		return this.greater;
	}
	
	private CompareGreaterOrEqual getGreaterOrEqual()
	{
		return this.greaterOrEqual;
	}
	private CompareLessOrEqual getLessOrEqual()
	{
		return this.lessOrEqual;
	}
	
	private CompareLessThan getLessThan()
	{
		return this.lessThan;
	}
	
	private CompareNotEqual getNotEqual()
	{
		return this.notEqual;
	}
}
