/*
 * Runs a print statement by turning the stored print value into text, writing it to standard
 * output and to the debug log, and moving to the next line. A value of size zero or one is printed
 * through getValue, with a null value printed as the text null. Larger values use toPrintString.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

/**
 * Processor - print command.
 * 
 */
public class PrintProcessor extends AbstractStatementProcessor {
    /**
     * Set by setPrintValue before process; getPrintValue throws if it is still null.
     */
    private ScriptVariable printValue;

    /**
     * Constructor
     * 
     * @param nodeVariable
     */
    public PrintProcessor(NodeVariable nodeVariable) {
        this.setNodeVariable(nodeVariable);
    }

    /**
     * the main process of print statement
     * 
     * @param task
     *            ScriptTask
     */
    @Override
    public void process(ScriptTask task) {
        String msg = null;
        // Size 0 or 1 takes this branch and prints the single value; for example, a value of size
        // 3 goes to toPrintString instead.
        if (this.getPrintValue().size() <= 1) {
            if (this.getPrintValue().getValue() == null) {
                // Printed explicitly because calling toString on a null value would throw.
                msg = "null";
            } else {
                msg = this.getPrintValue().getValue().toString();
            }
        } else {
            msg = this.getPrintValue().toPrintString();
        }
        // The same text goes to the console and to the debug log, so both show the same output.
        System.out.println(msg);
        this.logDebug(LogMessages.SCRIPT_PRINT_STATEMENT, msg);
        this.moveToNextLine();
    }

    /**
     * Get the print value
     * 
     * @return ScriptVariable
     */
    private ScriptVariable getPrintValue() {
        // A print statement with no value set is reported as a parse failure when it runs, not
        // when it is built.
        if (this.printValue == null) {
            throw new FailedToParseScriptException(this.logString(LogMessages.STMENT_PRINT_PARAM_NOT_SET_ERROR));
        }
        return this.printValue;
    }

    /**
     * Set the print value
     * 
     * @param printValue
     *            ScriptVariable
     */
    public void setPrintValue(ScriptVariable printValue) {
        this.printValue = printValue;
    }
}
