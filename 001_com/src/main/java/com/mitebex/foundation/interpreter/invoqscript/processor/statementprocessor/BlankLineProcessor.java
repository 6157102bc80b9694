/*
 * Handles a blank line by only advancing the line pointer by one.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;

public class BlankLineProcessor extends AbstractStatementProcessor {
    
    public BlankLineProcessor(NodeVariable var) {
        this.setNodeVariable(var);
    }
    
    @Override
    public void process(ScriptTask task) {
        this.moveToNextLine();
    }
    
}
