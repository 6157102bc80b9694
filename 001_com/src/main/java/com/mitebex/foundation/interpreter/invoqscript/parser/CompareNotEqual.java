/*
 * Tests two script variables for inequality as the exact negation of the equality rules. Nulls
 * differ only from non-nulls, strings compare ignoring case, and other pairs are compared
 * numerically or through equals.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

public class CompareNotEqual extends VariableMathBase
{
	public boolean compare(ScriptVariable varLeft, ScriptVariable varRight)
	{
		ensureValidParameter(varLeft);
		ensureValidParameter(varRight);
		
		boolean result = false;
		// Exactly one null side counts as different, and two nulls count as the same.
		if (varLeft.getValue() == null && varRight.getValue() == null)
			result = false;
		else if (varLeft.getValue() != null && varRight.getValue() == null)
			result = true;
		else if (varLeft.getValue() == null && varRight.getValue() != null)
			result = true;
		else if (varLeft.getValue() instanceof String && varRight.getValue() instanceof String)
		{
			// Case is ignored, so "Abc" != "aBC" is false, while "5" and "05" differ because
			// strings are never converted to numbers here.
			result = !(varLeft.getValue().toString().equalsIgnoreCase(varRight.getValue().toString()));	  			
		}
		else
		{
			ScriptVariable cvarLeft = toNumeric(varLeft);
			ScriptVariable cvarRight = toNumeric(varRight);
			// If either side cannot be made numeric, the negated equals of the raw values decides,
			// so this class never throws for such operands.
			if (cvarLeft == null || cvarRight == null)
			{
				result = !(varLeft.getValue().equals(varRight.getValue()));			
			}
			else if (toInteger(cvarLeft, cvarRight))
			{
				result = cvarLeft.toInteger().intValue() != cvarRight.toInteger().intValue();
			}
			else if (toLong(cvarLeft, cvarRight))
			{
				result = cvarLeft.toLong().longValue() != cvarRight.toLong().longValue();
			}
			else if (toFloat(cvarLeft, cvarRight))
			{
				result = cvarLeft.toFloat().floatValue() != cvarRight.toFloat().floatValue();
			}
			else
			{
				result = !(cvarLeft.getValue().equals(cvarRight.getValue()));
			}
		}	
		
		return result;
	}
}
