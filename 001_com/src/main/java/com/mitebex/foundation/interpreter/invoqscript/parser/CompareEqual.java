/*
 * Tests two script variables for equality. Null values match only each other, and two strings
 * match ignoring case. Anything else is compared as numbers at the first width the inherited
 * helpers accept, falling back to equals.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

public class CompareEqual extends VariableMathBase
{
	public boolean compare(ScriptVariable varLeft, ScriptVariable varRight)
	{
		ensureValidParameter(varLeft);
		ensureValidParameter(varRight);
		
		boolean result = false;
		if (varLeft.getValue() == null && varRight.getValue() == null)
			result = true;
		else if (varLeft.getValue() != null && varRight.getValue() == null)
			result = false;
		else if (varLeft.getValue() == null && varRight.getValue() != null)
			result = false;
		
		else if (varLeft.getValue() instanceof String && varRight.getValue() instanceof String)
		{
			// Two strings take this branch even when they hold digits. "Abc" equals "aBC", but "5"
			// and "05" are not equal because no numeric conversion happens.
			result = varLeft.getValue().toString().equalsIgnoreCase(varRight.getValue().toString());		
		}
		else 
		{
			ScriptVariable cvarLeft = toNumeric(varLeft);
			ScriptVariable cvarRight = toNumeric(varRight);
			// If either side cannot be made numeric, the raw values' own equals decides, so a
			// mixed or non-numeric pair gives a boolean instead of an exception.
			if (cvarLeft == null || cvarRight == null)
			{
				result = varLeft.getValue().equals(varRight.getValue());
			}
			else if (toInteger(cvarLeft, cvarRight))
			{
				result = cvarLeft.toInteger().intValue() == cvarRight.toInteger().intValue();
			}
			else if (toLong(cvarLeft, cvarRight))
			{
				result = cvarLeft.toLong().longValue() == cvarRight.toLong().longValue();
			}
			else if (toFloat(cvarLeft, cvarRight))
			{
				result = cvarLeft.toFloat().floatValue() == cvarRight.toFloat().floatValue();
			}
			else
			{
				result = cvarLeft.getValue().equals(cvarRight.getValue());	  
			}
		}	
		
		return result;
	}
}
