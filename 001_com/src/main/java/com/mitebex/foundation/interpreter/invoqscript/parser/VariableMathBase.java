/*
 * Supplies the operand checks that arithmetic operations use to choose a result type. Callers such
 * as VariablesDivide test toInteger, then toLong, then toFloat, so the narrowest matching type
 * wins. Only Integer, Long and Float values are recognised; any other type, Double included,
 * passes none of the checks.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

/**
 * Type checks and conversions shared by the arithmetic operations of the parser.
 * The toFloat, toLong and toInteger checks decide which numeric type two operands
 * are combined in; toNumeric converts string values to a long or a float.
 */
public class VariableMathBase extends FoundationObject 
{

	protected boolean toFloat(final ScriptVariable varLeft, final ScriptVariable varRight)
	{
		ensureValidParameter(varLeft);
    	ensureValidParameter(varRight);
    	
		boolean result = false;
		
		// True when either side is Float and the other is Float, Integer or Long; a Float next to
		// a String or null gives false.
		if( (varLeft.getValue() instanceof Float
				&&
			 (  varRight.getValue() instanceof Float  ||
				varRight.getValue() instanceof Integer ||
				varRight.getValue() instanceof Long)
			 )
			 || 
			(varRight.getValue() instanceof Float
			&&
			(  varLeft.getValue() instanceof Float  ||
			   varLeft.getValue() instanceof Integer ||
			   varLeft.getValue() instanceof Long)
			)
		  )
		{
			result = true;
		}
		
		return result;
	}
	
	
	protected boolean toLong(final ScriptVariable varLeft, final ScriptVariable varRight)
	{
		ensureValidParameter(varLeft);
    	ensureValidParameter(varRight);

    	boolean result = false;
		
		// True when either side is Long and the other is Integer or Long, so Integer 3 with Long 4
		// qualifies while Long with Float does not.
		if( (varLeft.getValue() instanceof Long
				&&
			 (  varRight.getValue() instanceof Integer ||
				varRight.getValue() instanceof Long)
			 )
			 || 
			(varRight.getValue() instanceof Long
			&&
			(  varLeft.getValue() instanceof Integer ||
			   varLeft.getValue() instanceof Long)
			)
		  )
		{
			result = true;
		}
		
		return result;
	}

	
	protected boolean toInteger(final ScriptVariable varLeft, final ScriptVariable varRight)
	{
		ensureValidParameter(varLeft);
    	ensureValidParameter(varRight);
    	
    	boolean result = false;
		
		if( varLeft.getValue() instanceof Integer && varRight.getValue() instanceof Integer)	
		{
			result = true;
		}
		
		return result;
	}	

	protected ScriptVariable toNumeric(final ScriptVariable var)
	{
        // Try converting a string value into a long or a float; other values are kept as they are
        ScriptVariable cvar = var;
        
        // Values that are not a String, including Integer, Long, Float and null, come back as the
        // same ScriptVariable.
        if( var.getValue() instanceof String)
        {
        	cvar = toNumeric( var.getName(), var.getValueString());
        }
        
        return cvar;
	}
		
	

	private ScriptVariable toNumeric(final String varName, final String value) 
	{
    	Object result = null;
    	ScriptVariable var = null;
    	
        String sValue = value.trim();
        
        boolean converted = false;
        
        // Long is tried before Float. So "42" becomes Long 42, never Integer, and "4.5" becomes
        // Float 4.5. A value too large for long, such as "99999999999999999999", falls through to
        // Float. Text like "abc" fails both, leaving var null for the caller to reject.
        try
        {
        	long temp = Long.parseLong(sValue.trim());
        	result = new Long (temp);
        	converted = true;
        }
        catch( NumberFormatException e ){}
        
        if (!converted)
        {
            try
            {
            	float temp = Float.parseFloat(sValue.trim());
            	result = new Float (temp);
            	converted = true;
            }
            catch( NumberFormatException e ){}
        }
        
        if( converted)
        {
        	var = new ScriptVariable( varName, result);
        }
        
        return var;
    }


}
