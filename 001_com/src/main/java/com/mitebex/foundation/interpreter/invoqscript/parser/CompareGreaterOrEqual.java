/*
 * Decides whether the left variable is at least the right. Nulls count as equal to each other and
 * smaller than any value, and other values are compared as numbers. A non-numeric operand throws
 * FailedToParseScriptException.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

public class CompareGreaterOrEqual extends VariableMathBase
{
	public boolean compare(ScriptVariable varLeft, ScriptVariable varRight) throws FailedToParseScriptException
	{
		ensureValidParameter(varLeft);
		ensureValidParameter(varRight);
		
		boolean result = false;
		// Two nulls give true, a non-null left over a null right gives true, and a null left
		// against a non-null right gives false.
		if (varLeft.getValue() == null && varRight.getValue() == null)
			result = true;
		else if (varLeft.getValue() != null && varRight.getValue() == null)
			result = true;
		else if (varLeft.getValue() == null && varRight.getValue() != null)
			result = false;
		else 
		{
			ScriptVariable cvarLeft = toNumeric(varLeft);
			ScriptVariable cvarRight = toNumeric(varRight);
			// Widths are tried in order: integer, then long, then float. If none of toInteger,
			// toLong or toFloat accepts the pair, it is rejected the same way as a non-numeric
			// operand.
			if (cvarLeft == null || cvarRight == null)
				throw new FailedToParseScriptException(logString(LogMessages.OPERATION_ERROR, ">="));
			else if (toInteger(cvarLeft, cvarRight))
				result = cvarLeft.toInteger().intValue() >= cvarRight.toInteger().intValue();
			else if (toLong(cvarLeft, cvarRight))
				result = cvarLeft.toLong() >= cvarRight.toLong();
			else if (toFloat(cvarLeft, cvarRight))
				result = cvarLeft.toFloat() >= cvarRight.toFloat();
			else
				throw new FailedToParseScriptException(logString(LogMessages.OPERATION_ERROR, ">="));

		}
		return result;
	}
}
