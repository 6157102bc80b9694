/*
 * Multiplies two script variables, using int, long or float arithmetic according to the first type
 * check that passes on their numeric conversions. A null value on either side skips the arithmetic
 * entirely. A non-numeric operand, or values that match no type, raise a parse exception naming
 * the * operator.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

public class VariablesMultiply extends VariableMathBase {

    public Object operate(ScriptVariable varLeft, ScriptVariable varRight) throws FailedToParseScriptException {

        this.ensureValidParameter(varLeft);
        this.ensureValidParameter(varRight);

        Object value = null;

        // When both values are null the product is Integer 0. When only one is null, the other
        // value is returned as is and unconverted, so 5 * null gives 5.
        if (varLeft.getValue() == null && varRight.getValue() == null) {
            value = new Integer(0);
        } else if (varLeft.getValue() != null && varRight.getValue() == null) {
            value = varLeft.getValue();
        } else if (varLeft.getValue() == null && varRight.getValue() != null) {
            value = varRight.getValue();
        } else {
            ScriptVariable cvarLeft = toNumeric(varLeft);
            ScriptVariable cvarRight = toNumeric(varRight);

            if (cvarLeft == null || cvarRight == null) {
                throw new FailedToParseScriptException(logString(LogMessages.OPERATION_ERROR, "*"));
            }

            // Checks run in order int, long, float. Int products wrap on overflow, so 65536 *
            // 65536 gives Integer 0.
            if (this.toInteger(cvarLeft, cvarRight)) {
                value = new Integer((cvarLeft.toInteger().intValue() * cvarRight.toInteger()
                        .intValue()));
            } else if (this.toLong(cvarLeft, cvarRight)) {
                value = new java.lang.Long((cvarLeft.toLong().longValue() * cvarRight.toLong()
                        .longValue()));
            } else if (this.toFloat(cvarLeft, cvarRight)) {
                value = new java.lang.Float((cvarLeft.toFloat().floatValue() *
                        cvarRight.toFloat().floatValue()));
            } else {
                throw new FailedToParseScriptException(logString(LogMessages.OPERATION_ERROR, "*"));
            }
        }

        return value;
    }
}
