package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptIfHandler;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;

/**
 * Processor. - Elseif statement.
 * 
 */
public class IfElseIfProcessor extends AbstractStatementProcessor {
    /**
     * Defaults to false until setEvaluateResult is called, so an unset condition takes the false
     * path.
     */
    private boolean evaluateResult;

    /**
     * Constructor
     * 
     * @param nodeVariable
     */
    public IfElseIfProcessor(NodeVariable nodeVariable) {
        this.setNodeVariable(nodeVariable);
    }

    /**
     * Process Elseif statement.
     * 
     * @param task
     *            Script Task
     */
    @Override
    public void process(ScriptTask task) {
        ensureValidParameter(task);
        ScriptIfHandler handler = task.getScriptIfHandler();
        int currentLine = this.getCurrentLine();
        // The handler picks the next line from the current line and this branch's stored result,
        // so the result must be set before process runs.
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
     *            boolean
     */
    public void setEvaluateResult(boolean evaluateResult) {
        this.evaluateResult = evaluateResult;
    }
}
