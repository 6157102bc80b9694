/*
 * Handles the end of a for loop by advancing the loop at the top of the context's for stack. For
 * example, with a list of three elements and current element 1, the index becomes 2. The loop
 * variable is then rebound to element 2 and execution jumps back to the loop's first body line.
 * With current element 2, the index becomes 3, which is not below the size, so the element is
 * popped and execution continues on the line after endfor.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterContext;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptForStackElement;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

public class ForEndProcessor extends AbstractStatementProcessor {
    
    public ForEndProcessor(NodeVariable var) {
        this.setNodeVariable(var);
    }
    
    @Override
    public void process(ScriptTask task) {
        InterpreterContext context = this.getInterpreterContext();
        ScriptForStackElement ele = context.peekCurrentForElement();
        int index = ele.getCurrentElement() + 1;
        ScriptVariable listvar = ele.getList();
        // Popping here, and only here, keeps the for stack balanced, so a nested loop's end always
        // advances the innermost loop first.
        if(index >= listvar.size()) {
            context.popForElement();
            this.moveToNextLine();
        } else {
            ScriptVariable var = null;
            // String elements are built with the three-argument constructor and other values with
            // the two-argument one; ForProcessor binds the first element the same way.
            if(listvar.get(index) instanceof String) {
                var = new ScriptVariable(ele.getVarName(), listvar.get(index), true);
            } else {
                var = new ScriptVariable(ele.getVarName(), listvar.get(index));
            }
            this.getNodeVariable().setScriptVariable(var);
            ele.setCurrentElement(index);
            this.setCurrentLine(ele.getBeginLine());
        }
    }
    
}
