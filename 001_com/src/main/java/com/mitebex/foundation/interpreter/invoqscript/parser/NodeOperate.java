/*
 * Applies a binary operator string to two script variables. It passes them to one of six operation
 * objects and wraps the returned value in a new ScriptVariable. The symbols handled are +, -, *,
 * /, % and &, where & goes to the concatenation object. The operation objects are created once per
 * NodeOperate and reused for every call.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

public class NodeOperate extends FoundationObject
{
	/**
	 * Each operation object is held for the life of this NodeOperate and reached only through the
	 * private getters below.
	 */
	private VariablesAdd add = new VariablesAdd();
	private VariablesSubtract sub = new VariablesSubtract();
	private VariablesMultiply mult = new VariablesMultiply();
	private VariablesDivide div = new VariablesDivide();
	private VariablesMod mod = new VariablesMod();
	private VariableConcatenate concate = new VariableConcatenate();
	
	
	
	/**
	 * The operation string must not be null, because equals is called on it, and it is matched
	 * exactly, so "+ " with a trailing space matches nothing.
	 */
	public ScriptVariable operate(ScriptVariable variableLeft, String operation, ScriptVariable variableRight) throws FailedToParseScriptException
	{
		ensureValidParameter(variableLeft);
		ensureValidParameter(variableRight);
		
		// The result takes the left operand's name, so adding variables a and b returns a new
		// variable named a. For an unknown operator setValue is never called, and the value stays
		// whatever the constructor sets.
		ScriptVariable result = new ScriptVariable(variableLeft.getName());
		
		// Each branch stores the object returned by the chosen operation as the result's value.
		// Only the first matching symbol runs.
		if (operation.equals("+"))
			result.setValue(getAdd().operate(variableLeft, variableRight));	
		else if (operation.equals("-"))
			result.setValue(getSub().operate(variableLeft, variableRight));
		else if (operation.equals("*"))
			result.setValue(getMult().operate(variableLeft, variableRight));
		else if (operation.equals("/"))
			result.setValue(getDiv().operate(variableLeft, variableRight));
		else if (operation.equals("%"))
			result.setValue(getMod().operate(variableLeft, variableRight));
		else if (operation.equals("&"))
			result.setValue(getConcate().operate(variableLeft, variableRight));
				
		return result;
	}
	
	
   //---- Getters ----//
	private VariablesAdd getAdd()
	{
		return this.add;
	}
	
	private VariablesDivide getDiv()
	{
		return this.div;
	}
	
	private VariablesMod getMod()
	{
		return this.mod;
	}
	
	private VariablesMultiply getMult()
	{
		return this.mult;
	}
	
	private VariablesSubtract getSub()
	{
		return this.sub;
	}
	
	private VariableConcatenate getConcate()
	{
		return this.concate;
	}
}
