/*
 * Runs a gosub statement by asking the task's sub handler where the named sub continues, then
 * resuming one line after the line it returns. The sub name must be given through setSubname
 * before process runs, and an empty name fails as a parse error when process reads it.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptSubHandler;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.utility.StringUtility;

/**
 * Processor -  Gosub xxx
 * 
 */
public class GoSubProcessor extends AbstractStatementProcessor {
    /**
     * Starts as an empty string rather than null, so getSubname throws until setSubname stores a
     * non-empty name.
     */
    private String subname = "";

    /**
     * Constructor
     * 
     * @param nodeVariable
     */
    public GoSubProcessor(NodeVariable nodeVariable) {
        this.setNodeVariable(nodeVariable);
    }

    /**
     * main process function of this statement
     * 
     * @param task
     *            ScriptTask
     */
    @Override
    public void process(ScriptTask task) {
        ensureValidParameter(task);
        ScriptSubHandler handler = task.getScriptSubHandler();
        int currentLine = this.getCurrentLine();
        currentLine = handler.getGoSubNextLine(currentLine, this.getSubname());
        currentLine = currentLine + 1;
        this.setCurrentLine(currentLine);
    }

    /**
     * Get sub label name
     * 
     * @return String
     */
    private String getSubname() {
        if (StringUtility.isEmptyString(this.subname)) {
            // Runs on every read, so a name that was never set is reported as a parse failure at
            // execution time.
            throw new FailedToParseScriptException(this.logString(LogMessages.STMENT_EMPTY_LABEL));
        }
        return this.subname;
    }

    /**
     * Set sub label name
     * 
     * @param subname
     *            String
     */
    public void setSubname(String subname) {
        // Java assertions are only checked when enabled, so with them off an empty name is stored
        // here and rejected later by getSubname.
        assert(!StringUtility.isEmptyString(subname));
        this.subname = subname;
    }
}
