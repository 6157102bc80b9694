/*
 * Handles the head of a while loop using a condition result that was set beforehand. When it is
 * true, the current line is pushed on the context's while stack, which WhileEndProcessor pops to
 * jump back here. In both cases the task's ScriptWhileHandler chooses the next line.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptWhileHandler;

public class WhileProcessor extends AbstractStatementProcessor {
    
    
    private boolean evaluateResult;

    public WhileProcessor(NodeVariable var) {
        setNodeVariable(var);
    }

    @Override
    public void process(ScriptTask task) {
        ensureValidParameter(task);
        ScriptWhileHandler handler = task.getScriptWhileHandler();
        int currentLine = getCurrentLine();
        // Only a true result pushes, so a false test on loop exit leaves the stack unchanged.
        if (isEvaluateResult()) {
            getInterpreterContext().pushWhileElement(currentLine);
        }
        currentLine = handler.getNextLine(currentLine, isEvaluateResult());
        setCurrentLine(currentLine);
    }
    
    private boolean isEvaluateResult() {
        return evaluateResult;
    }
    
    public void setEvaluateResult(boolean evaluateResult) {
        this.evaluateResult = evaluateResult;
    }
}
