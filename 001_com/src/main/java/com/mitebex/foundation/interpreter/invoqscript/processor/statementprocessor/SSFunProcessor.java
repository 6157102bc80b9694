/*
 * Runs an object method call whose result is kept under a second name. The target variable is
 * fetched or created by name, and the parsed method name and arguments are invoked on it through
 * the shared ObjectOrientedAction. The result then replaces or removes the assignee variable. Both
 * names must be set through their setters before process runs, or the private getters throw
 * FailedToParseScriptException, and execution then advances one line.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ObjectOrientedAction;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.mitebex.foundation.utility.StringUtility;

public class SSFunProcessor extends AbstractOOStatementProcessor {
    
    private String assigneeName;
    private String variableName;
    
    public SSFunProcessor(NodeVariable var, ObjectOrientedAction ooAction) {
        setNodeVariable(var);
        setOoAction(ooAction);
    }

    @Override
    public void process(ScriptTask task) {
        ScriptVariable object = getAndCreateScriptVariable(getVariableName());

        Object value = this.getOoAction().invokMethod(object, this.getMethodName(), this.getArguments());
        // A null return deletes any variable already stored under the assignee name instead of
        // storing an empty one.
        if (value == null) {
            getNodeVariable().removeScriptVariable(this.getAssigneeName());
        } else {
            // The raw Java result is wrapped by the action's converter and then renamed, so any
            // name the converter gave it is replaced by the assignee name.
            ScriptVariable var = this.getOoAction().convert2ScriptVariable(value);
            var.setName(this.getAssigneeName());
            setScriptVariable(var);
          //update the used variable to the one gotten from getAndCreateScriptVariable()
            object.setName(getVariableName());
            setScriptVariable(object);
        }
        moveToNextLine();
    }
    
    private String getAssigneeName() {
        if (assigneeName == null) {
            throw new FailedToParseScriptException(logString(LogMessages.STMENT_ASSIGNEE_NOT_SET_ERROR));
        }
        return assigneeName;
    }
    
    public void setAssigneeName(String assigneeName) {
        // The assert only runs when assertions are enabled; the null check in the getter is the
        // check that applies at run time.
        assert !StringUtility.isEmptyString(assigneeName);
        this.assigneeName = assigneeName;
    }
    
    private String getVariableName() {
        if (variableName == null) {
            throw new FailedToParseScriptException(logString(LogMessages.OO_VARIABLE_NAME_NOT_SET_ERROR));
        }
        return variableName;
    }
    
    public void setVariableName(String objectName) {
        assert !StringUtility.isEmptyString(objectName);
        this.variableName = objectName;
    }
    
}
