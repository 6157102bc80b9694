package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptInterpreterState;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

/**
 * Processor - Return kkk.
 * 
 */
public class ReturnProcessor extends AbstractStatementProcessor {
    /**
     * Constructor
     * 
     * @param nodeVariable
     */
    public ReturnProcessor(NodeVariable nodeVariable) {
        this.setNodeVariable(nodeVariable);
    }

    /**
     * Main process of return statement
     * 
     * @param task
     *            ScriptTask
     */
    @Override
    public void process(ScriptTask task) {
        ensureValidParameter(task);
        // The next line comes only from the handler's return state; the return value is never
        // read.
        int nextLine = task.getScriptSubHandler().getReturnNextLine();
        // A return with no line left to go back to ends the script by setting the task to
        // TERMINATED.
        if (task.getScriptSubHandler().isEndScript(nextLine)) {
            task.setState(ScriptInterpreterState.TERMINATED);
        } else {
            this.setCurrentLine(nextLine);
        }
    }

    /**
     * Set the return value. The value is ignored.
     * 
     * @param returnVar
     *            ScriptVariable
     */
    public void setReturnVar(ScriptVariable returnVar) {
        //do nothing
    }
}
