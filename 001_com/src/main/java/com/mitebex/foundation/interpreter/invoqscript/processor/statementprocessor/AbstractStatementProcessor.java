/*
 * Base class for every statement processor. Each processor reaches script variables and the
 * InterpreterContext through one NodeVariable, and subclasses implement process(task) for their
 * statement. The helpers for moving the current line all go through that context. setNodeVariable
 * must be called before any helper, because getNodeVariable throws ScriptInterpreterException
 * while the field is null.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptInterpreterException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterContext;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

public abstract class AbstractStatementProcessor extends FoundationObject {
    /**
     * Package-private, so classes in this package can read it directly and skip the null check in
     * getNodeVariable.
     */
    NodeVariable nodeVariable;
    
    protected void setScriptVariable(ScriptVariable variable) {
        this.getNodeVariable().setScriptVariable(variable);
    }
    
    /**
     * The lookup uses only the argument's name, and returns the instance stored in the node rather
     * than the argument itself.
     */
    protected ScriptVariable getScriptVariable(ScriptVariable variable) {
        return this.getNodeVariable().getScriptVariable(variable.getName());
    }
    
    protected boolean isScriptVariable(ScriptVariable variable) {
        return this.getNodeVariable().isScriptVariable(variable.getName());
    }
    
    /**
     * A variable that does not exist counts as empty, so the method returns true both for a
     * missing name and for a stored empty variable.
     */
    protected boolean isEmptyScriptVariable(ScriptVariable variable) {
        boolean empty = true;
        ScriptVariable var = this.getNodeVariable().getScriptVariable(variable.getName());
        if(var != null) {
            empty = var.isEmpty();
        }
        return empty;
    }
    
    /**
     * Returns the stored variable when the name exists; otherwise it creates a variable carrying
     * only the name and registers it, so later lookups of that name return this same instance.
     */
    protected ScriptVariable getAndCreateScriptVariable(String name) {
        ScriptVariable object = null;
        if(this.getNodeVariable().isScriptVariable(name)) {
            object = getNodeVariable().getScriptVariable(name);
        } else {
            object = new ScriptVariable();
            object.setName(name);
            this.getNodeVariable().setScriptVariable(object);
        }
        return object;
    }
    
    public abstract void process(ScriptTask task);
    
    protected NodeVariable getNodeVariable() throws ScriptInterpreterException {
        if(nodeVariable == null) {
            throw new ScriptInterpreterException(this.logString(LogMessages.NODE_VARIABLE_NOT_SET_ERROR));
        }
        return nodeVariable;
    }
    
    protected void setNodeVariable(NodeVariable nodeVariable) {
        this.nodeVariable = nodeVariable;
    }
    
    protected InterpreterContext getInterpreterContext() throws ScriptInterpreterException {
        return this.getNodeVariable().getInterpreterContext();
    }
    
    /**
     * Advances the shared line pointer by exactly one, for example from 7 to 8. A processor that
     * calls neither this nor setCurrentLine leaves the pointer where it was, which is how a
     * statement such as exit stops forward movement.
     */
    protected void moveToNextLine() throws ScriptInterpreterException {
        InterpreterContext context = this.getInterpreterContext();
        context.setCurrentLine(context.getCurrentLine() + 1);
    }
    
    protected int getCurrentLine() throws ScriptInterpreterException {
        return this.getInterpreterContext().getCurrentLine();
    }
    
    protected void setCurrentLine(int lineNum) throws ScriptInterpreterException {
        this.getInterpreterContext().setCurrentLine(lineNum);
    }
    
}
