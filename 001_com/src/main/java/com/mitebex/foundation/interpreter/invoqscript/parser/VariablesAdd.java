package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

public class VariablesAdd extends VariableMathBase 
{
	public Object operate(ScriptVariable varLeft, ScriptVariable varRight)
	{
    	Object value = null;
    	
    	ensureValidParameter(varLeft);
    	ensureValidParameter(varRight);
    	
        // Addition: The '+' operator is used for numeric addition. If the
        // two sides are not numeric, an error is raised.
        if (varLeft.getValue() == null && varRight.getValue() == null) {
            value = "";
        } else if (varLeft.getValue() != null && varRight.getValue() == null) {
            value = varLeft.getValue();
        } else if (varLeft.getValue() == null && varRight.getValue() != null) {
            value = varRight.getValue();
        } else {
        	
            // Strings become Long or Float here, so a string operand never reaches the Integer
            // branch; "2" + 3 gives a Long of 5.
            ScriptVariable cvarLeft = toNumeric (varLeft);
            ScriptVariable cvarRight = toNumeric (varRight);
            
            if( cvarLeft == null || cvarRight == null)
            {
            	// At least one of the operands is not numeric
            	throw new FailedToParseScriptException (logString (LogMessages.OPERATION_ERROR, "+"));
            }
            else
            {
            	if( toInteger (cvarLeft, cvarRight))
            	{
            		// Both are integers
            		value = new Integer (cvarLeft.toInteger().intValue() + cvarRight.toInteger().intValue());
            	}
            	else if( toLong (cvarLeft, cvarRight))
            	{
            		// At least one is a long
            		value = new Long (cvarLeft.toLong().longValue() + cvarRight.toLong().longValue());
            	}
            	else if( toFloat (cvarLeft, cvarRight))
            	{
            		// At least one is a float
            		value = new Float (cvarLeft.toFloat().floatValue() + cvarRight.toFloat().floatValue());            		
            	}
            	else
            	{
                	throw new FailedToParseScriptException (logString (LogMessages.OPERATION_ERROR, "+"));                		
            	}
            }
        }
		
		return value;
	}
}
