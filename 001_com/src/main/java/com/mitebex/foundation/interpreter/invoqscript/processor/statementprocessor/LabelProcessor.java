/*
 * Runs a label statement by asking the task's sub handler where execution should go when a label
 * line is reached. If the handler's answer marks the end of the script, the task is set to
 * TERMINATED and the current line is left as it was; otherwise execution jumps to that line.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptInterpreterState;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.utility.StringUtility;

/**
 * Processor - Label statement.
 * 
 */
public class LabelProcessor extends AbstractStatementProcessor {
    /** label name */
    String label;

    /**
     * Constructor
     * 
     * @param nodeVariable
     */
    public LabelProcessor(NodeVariable nodeVariable) {
        this.setNodeVariable(nodeVariable);
    }

    /**
     * Process label statement
     * 
     * @param task
     */
    @Override
    public void process(ScriptTask task) {
        ensureValidParameter(task);
        // Both arguments are evaluated before the handler is called, so an unset label raises a
        // parse failure before any lookup happens.
        int line = task.getScriptSubHandler().getLabelNextLine(this.getCurrentLine(), this.getLabel());
        // The end check decides between stopping the task and jumping; the line is only written in
        // the jump branch.
        if (task.getScriptSubHandler().isEndScript(line)) {
            task.setState(ScriptInterpreterState.TERMINATED);
        } else {
            this.setCurrentLine(line);
        }
    }

    /**
     * Get label name
     * 
     * @return String
     */
    private String getLabel() {
        // The label field has no initializer, so this check guards every read made during process.
        if (StringUtility.isEmptyString(this.label)) {
            throw new FailedToParseScriptException(this.logString(LogMessages.STMENT_EMPTY_LABEL));
        }
        return this.label;
    }

    /**
     * Set label name
     * 
     * @param label
     */
    public void setLabel(String label) {
        // Only checked when Java assertions are enabled; getLabel repeats the check at execution
        // time.
        assert(!StringUtility.isEmptyString(label));
        this.label = label;
    }
}
