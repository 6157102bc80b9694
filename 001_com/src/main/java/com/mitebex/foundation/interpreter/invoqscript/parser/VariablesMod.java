/*
 * Computes the remainder of two script variables after converting both to numeric form. The result
 * is a Long when the integer or long check passes and a Float when only the float check does. A
 * non-numeric operand raises a parse exception naming the % operator, and any exception during the
 * arithmetic yields Long 0.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

public class VariablesMod extends VariableMathBase {

    public Object operate(ScriptVariable varLeft, ScriptVariable varRight) throws FailedToParseScriptException {

        this.ensureValidParameter(varLeft);
        this.ensureValidParameter(varRight);

        // Stays Long 0 when none of the three type checks below match.
        Object value = 0L;

        ScriptVariable cvarLeft = toNumeric(varLeft);
        ScriptVariable cvarRight = toNumeric(varRight);

        if (cvarLeft != null && cvarRight != null) {

            try {
                // The int and long cases share long arithmetic, so 7 % 3 gives Long 1 and -7 % 3
                // gives Long -1, because the sign follows the dividend.
                if (this.toInteger(cvarLeft, cvarRight) || this.toLong(cvarLeft, cvarRight)) {
                    value = new java.lang.Long((cvarLeft.toLong().longValue() %
                            cvarRight.toLong().longValue()));
                } else if (this.toFloat(cvarLeft, cvarRight)) {
                    // A zero float divisor gives NaN instead of throwing, so only the long branch
                    // reaches the catch below.
                    value = new java.lang.Float((cvarLeft.toFloat().floatValue() %
                            cvarRight.toFloat().floatValue()));
                }
            } catch (Exception ex) {
                // e.g. a zero divisor
                value = new java.lang.Long(0l);
            }
        } else {
            FailedToParseScriptException apte = new FailedToParseScriptException(logString(
                    LogMessages.OPERATION_ERROR, "%"));
            throw apte;
        }

        return value;
    }
}
