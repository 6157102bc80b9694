/*
 * Divides two script values: numeric strings are first converted with toNumeric, then Integer,
 * Long or Float arithmetic is chosen through the inherited checks in that order. Two nulls give
 * Integer 0, and one null returns the other value unchanged. A non-numeric operand, or a type pair
 * that no check accepts, raises FailedToParseScriptException.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

public class VariablesDivide extends VariableMathBase 
{
	public Object operate(ScriptVariable varLeft, ScriptVariable varRight)
	throws FailedToParseScriptException
	{
    	ensureValidParameter(varLeft);
    	ensureValidParameter(varRight);
    	
    	Object value = null;
    	
        if (varLeft.getValue() == null && varRight.getValue() == null) {
            value = new Integer(0);
        } else if (varLeft.getValue() != null && varRight.getValue() == null) {
            value = varLeft.getValue();
        } else if (varLeft.getValue() == null && varRight.getValue() != null) {
            value = varRight.getValue();
        } else {           			
            ScriptVariable cvarLeft = toNumeric (varLeft);
            ScriptVariable cvarRight = toNumeric (varRight);
            
            if( cvarLeft == null || cvarRight == null)
            {
            	throw new FailedToParseScriptException (logString (LogMessages.OPERATION_ERROR, "/"));                
            }
            else
            {
            	// Integer division truncates, so 7 / 2 gives 3; dividing by zero throws
            	// ArithmeticException, which the catch turns into 0.
            	if( toInteger (cvarLeft, cvarRight))
            	{
            		// Both are integers
            		try {
                    	value = new Integer (cvarLeft.toInteger().intValue() / cvarRight.toInteger().intValue());            			
            		} catch (Exception ex) {
            			value = new Integer (0);
            		}
            		
            	}
            	else if( toLong (cvarLeft, cvarRight))
            	{
            		// At least one is a long
            		try {
                    	// String operands always arrive as Long, so "6" / Integer 4 lands in this
                    	// branch and yields Long 1.
                    	value = new Long (cvarLeft.toLong().longValue() / cvarRight.toLong().longValue());            			
            		} catch (Exception ex) {            			
                    	value = new Long (0);
            		}
            		
            	}
            	else if( toFloat (cvarLeft, cvarRight))
            	{
            		// At least one is a float
            		try {
                    	// Float division by zero does not throw in Java, so 1.0 / 0 gives Infinity
                    	// and 0.0 / 0 gives NaN rather than the Float 0 fallback.
                    	value = new Float (cvarLeft.toFloat().floatValue() / cvarRight.toFloat().floatValue());            			
            		} catch (Exception ex) {            			
                    	value = new Float (0);
            		}
            		            		
            	}
            	else
            	{
                	throw new FailedToParseScriptException (logString (LogMessages.OPERATION_ERROR, "/"));                		
            	}
            }
        }
		
		return value;
	}
}
