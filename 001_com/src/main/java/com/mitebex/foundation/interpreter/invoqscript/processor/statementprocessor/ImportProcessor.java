package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;

/**
 * Processor - import statement.
 * 
 */
public class ImportProcessor extends AbstractStatementProcessor {
    /**
     * Constructor
     * 
     * @param nodeVariable
     */
    public ImportProcessor(NodeVariable nodeVariable) {
        this.setNodeVariable(nodeVariable);
    }

    /**
     * Process import statement.
     * 
     * Only validates the task, then moves to next line
     * 
     * @param task
     *            Script Task
     */
    @Override
    public void process(ScriptTask task) {
        // The statement does nothing at run time; it only checks the task and moves to the next
        // line.
        ensureValidParameter(task);
        this.moveToNextLine();
    }
}
