/*
 * Decides whether the left variable is strictly less than the right. A null value ranks below any
 * non-null one, and other values are compared as numbers. A non-numeric operand throws
 * FailedToParseScriptException.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

public class CompareLessThan extends VariableMathBase
{
	public boolean compare(ScriptVariable varLeft, ScriptVariable varRight) throws FailedToParseScriptException
	{
		ensureValidParameter(varLeft);
		ensureValidParameter(varRight);
		
		boolean result = false;
		// Only a null left against a non-null right gives true here. Two nulls are equal and so
		// not less, and a non-null value is never less than null.
		if (varLeft.getValue() == null && varRight.getValue() == null)
			result = false;
		else if (varLeft.getValue() != null && varRight.getValue() == null)
			result = false;
		else if (varLeft.getValue() == null && varRight.getValue() != null)
			result = true;
		else
		{	
			ScriptVariable cvarLeft = toNumeric(varLeft);
			ScriptVariable cvarRight = toNumeric(varRight);
			// Widths are tried integer, then long, then float. If the pair fails every check, or
			// toNumeric fails on a side, the error names the "<" operator.
			if (cvarLeft == null || cvarRight == null)
				throw new FailedToParseScriptException(logString(LogMessages.OPERATION_ERROR, "<"));
			else if (toInteger(cvarLeft, cvarRight))
				result = cvarLeft.toInteger().intValue() < cvarRight.toInteger().intValue();
			else if (toLong(cvarLeft, cvarRight))
				result = cvarLeft.toLong() < cvarRight.toLong();
			else if (toFloat(cvarLeft, cvarRight))
				result = cvarLeft.toFloat() < cvarRight.toFloat();
			else
				throw new FailedToParseScriptException(logString(LogMessages.OPERATION_ERROR, "<"));

		}
		return result;
	}
}
