/*
 * Runs an else statement by asking the task's if handler for the next line, passing a fixed true
 * condition so the handler treats the else branch like a branch whose condition held.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptIfHandler;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;

/**
 * Processor - else statement.
 * 
 */
public class IfElseProcessor extends AbstractStatementProcessor {
    /**
     * Constructor
     * 
     * @param nodeVariable
     */
    public IfElseProcessor(NodeVariable nodeVariable) {
        this.setNodeVariable(nodeVariable);
    }

    /**
     * Process else statement
     * 
     * @param task
     */
    @Override
    public void process(ScriptTask task) {
        ensureValidParameter(task);
        ScriptIfHandler handler = task.getScriptIfHandler();
        int currentLine = this.getCurrentLine();
        // The constant true stands in for a condition result; the handler alone decides whether
        // that leads into the else body or past it.
        currentLine = handler.getNextLine(currentLine, true);
        this.setCurrentLine(currentLine);
    }
}
