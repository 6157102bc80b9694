/*
 * Executes an object method call whose return value is discarded. The named variable is looked up
 * or created, the method is invoked on it through ObjectOrientedAction with the parsed arguments,
 * and the variable is stored back under its name. The variable name must be set before process
 * runs.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ObjectOrientedAction;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.mitebex.foundation.utility.StringUtility;

/**
 * The variable name is known. The sub method created no object. so no assignee.
 * ie: $file.close($LINE) 
 * $MyList.add(1); 
 */
public class SSubProcessor extends AbstractOOStatementProcessor {
    
    
    private String variableName;
    
    public SSubProcessor(NodeVariable var, ObjectOrientedAction ooAction) {
        setNodeVariable(var);
        setOoAction(ooAction);
    }

    @Override
    public void process(ScriptTask task) {
        ScriptVariable object = getAndCreateScriptVariable(getVariableName());
        // Whatever the method returns is ignored, so no assignee variable is created or changed
        // even when the call produces a value.
        getOoAction().invokMethod(object, this.getMethodName(), this.getArguments());
       //change the used variable to the one gotten from getAndCreateScriptVariable
        object.setName(getVariableName());
        setScriptVariable(object);
        moveToNextLine();
    }
    
    private String getVariableName() {
        if (variableName == null) {
            throw new FailedToParseScriptException(logString(LogMessages.OO_VARIABLE_NAME_NOT_SET_ERROR));
        }
        return variableName;
    }

    public void setVariableName(String variableName) {
        // Empty names are caught here only with assertions enabled; the getter's null check is
        // what stops a process call when the name was never set.
        assert !StringUtility.isEmptyString(variableName);
        this.variableName = variableName;
    }
    
}
