package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptIfHandler;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;

/**
 * Processor - If statement.
 * 
 */
public class IfProcessor extends AbstractStatementProcessor {
    /**
     * Defaults to false until setEvaluateResult is called, so an unset condition is treated as not
     * met.
     */
    private boolean evaluateResult;

    /**
     * Constructor
     * 
     * @param nodeVariable
     */
    public IfProcessor(NodeVariable nodeVariable) {
        this.setNodeVariable(nodeVariable);
    }

    /**
     * Process if statement
     * 
     * @param task
     */
    @Override
    public void process(ScriptTask task) {
        ensureValidParameter(task);
        ScriptIfHandler handler = task.getScriptIfHandler();
        int currentLine = this.getCurrentLine();
        // The line returned by the handler is set as is, with no step of one added, unlike
        // GoSubProcessor.
        currentLine = handler.getNextLine(currentLine, this.isEvaluateResult());
        this.setCurrentLine(currentLine);
    }

    /**
     * Whether the condition is correct
     * 
     * @return boolean true if correct, otherwise false
     */
    private boolean isEvaluateResult() {
        return this.evaluateResult;
    }

    /**
     * Set the if command condition result
     * 
     * @param evaluateResult
     */
    public void setEvaluateResult(boolean evaluateResult) {
        this.evaluateResult = evaluateResult;
    }
}
