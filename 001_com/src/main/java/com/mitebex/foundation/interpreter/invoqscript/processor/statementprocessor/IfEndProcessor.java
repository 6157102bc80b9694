package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptIfHandler;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;

/**
 * Processor - endif statement.
 * 
 */
public class IfEndProcessor extends AbstractStatementProcessor {
    /**
     * Constructor
     * 
     * @param nodeVariable
     */
    public IfEndProcessor(NodeVariable nodeVariable) {
        this.setNodeVariable(nodeVariable);
    }

    /**
     * EndIf's behaviour. Set the found condition, then move to next line.
     * 
     * @param task
     */
    @Override
    public void process(ScriptTask task) {
        // Unlike the other if processors, this one skips ensureValidParameter, so a null task
        // fails here on the handler call.
        ScriptIfHandler handler = task.getScriptIfHandler();
        // Marks the condition as found before moving on, so the handler state is settled when the
        // block closes.
        handler.setFoundCondition(true);
        this.moveToNextLine();
    }
}
