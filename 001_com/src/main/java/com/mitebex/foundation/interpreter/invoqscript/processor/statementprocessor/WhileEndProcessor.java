package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterContext;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;

/**
 * The while processor remembers the entering line number. when the while exit processor is
 * reached, the line number is used.
 */

public class WhileEndProcessor extends AbstractStatementProcessor {

    public WhileEndProcessor(NodeVariable var) {
        setNodeVariable(var);
    }

    @Override
    public void process(ScriptTask task) {
        // Jumps back to the line pushed by the matching while, so the condition is evaluated
        // again.
        InterpreterContext context = getInterpreterContext();
        // Relies on the while statement having pushed its line; a loop that ends without that push
        // leaves nothing here to pop.
        Integer ele = context.popWhileElement();
        setCurrentLine(ele);
    }

}
