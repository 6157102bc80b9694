/*
 * Starts a for loop over the list variable named by listName. For a non-empty list, it binds
 * element 0 to the loop variable. It then pushes a stack element recording the list, index 0, the
 * variable name and the first body line, and steps into the body. For an empty list, the task
 * skips to the end of the loop, so the body never runs. ForEndProcessor later reads the pushed
 * element to advance or finish the loop.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterContext;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptForStackElement;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.mitebex.foundation.utility.StringUtility;

public class ForProcessor extends AbstractStatementProcessor {
    private String variableName;
    private String listName;
    
    public ForProcessor(NodeVariable var) {
        this.setNodeVariable(var);
    }
    
    @Override
    public void process(ScriptTask task) {
        InterpreterContext context = this.getInterpreterContext();
        ScriptVariable listvar = this.getNodeVariable().getScriptVariable(this.getListName());
        ScriptVariable var = null;
        if(listvar.size() > 0) {
            if(listvar.get(0) instanceof String) {
                var = new ScriptVariable(this.getVariableName(), listvar.get(0), true);
            } else {
                var = new ScriptVariable(this.getVariableName(), listvar.get(0));
            }
            this.getNodeVariable().setScriptVariable(var);
            ScriptForStackElement ele = new ScriptForStackElement();
            ele.setBeginLine(this.getCurrentLine() + 1);
            ele.setList(listvar);
            ele.setCurrentElement(0);
            ele.setVarName(this.getVariableName());
            context.pushForElement(ele);
            this.moveToNextLine();
        } else {
            // No stack element is pushed on this path, so the matching endfor must not be
            // processed, or it would work on whichever loop is on top of the stack.
            task.moveToEndForLoop();
        }
    }
    
    private String getListName() {
        return listName;
    }
    
    public void setListName(String listName) {
        assert(!StringUtility.isEmptyString(listName));
        this.listName = listName;
    }
    
    private String getVariableName() {
        return variableName;
    }
    
    public void setVariableName(String variableName) {
        assert(!StringUtility.isEmptyString(variableName));
        this.variableName = variableName;
    }
    
}
