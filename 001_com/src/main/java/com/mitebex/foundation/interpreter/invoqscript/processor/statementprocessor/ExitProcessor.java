/*
 * Ends script execution by setting the task state to TERMINATED; the line pointer is not advanced.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptInterpreterState;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;

public class ExitProcessor extends AbstractStatementProcessor {
    
    public ExitProcessor(NodeVariable var) {
        this.setNodeVariable(var);
    }
    
    @Override
    public void process(ScriptTask task) {
        task.setState(ScriptInterpreterState.TERMINATED);
    }
    
}
