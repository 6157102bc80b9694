/*
 * Joins two script values as text: when both are set their toString forms are concatenated, so
 * Integer 1 and "a" give "1a". When one is null the other value is returned unchanged in its own
 * type, and two nulls give an empty string.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

public class VariableConcatenate extends VariableMathBase 
{

	public Object operate(ScriptVariable varLeft, ScriptVariable varRight)  
	{
    	Object value = null;
    	
    	ensureValidParameter(varLeft);
    	ensureValidParameter(varRight);
    	
        if (varLeft.getValue() == null && varRight.getValue() == null) {
            value = "";
        } else if (varLeft.getValue() != null && varRight.getValue() == null) {
            value = varLeft.getValue();
        } else if (varLeft.getValue() == null && varRight.getValue() != null) {
            value = varRight.getValue();
        } else {
        	//concat strings
        	value = varLeft.getValue().toString() + varRight.getValue().toString();
        }
		
		return value;
	}
}
