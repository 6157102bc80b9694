/*
 * Calls a method on a script variable named by the statement and stores the converted result as an
 * object variable under the assignee name. The variable is obtained through the inherited
 * getAndCreateScriptVariable, and the call runs through the ObjectOrientedAction given to the
 * constructor, with the method name and arguments from inherited getters. When the call returns a
 * value, the variable that was passed to it is also written back through setScriptVariable. When
 * it returns null, the assignee's object variable is removed and the variable is not written back.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectImpl;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ObjectOrientedAction;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.mitebex.foundation.utility.StringUtility;

/**
 * OO processor - Script variable
 * 
 */
public class OSFunProcessor extends AbstractOOStatementProcessor {
    /**
     * Name under which the converted result is stored as an object variable.
     */
    private String assigneeName;
    /**
     * Name of the script variable whose method is called; it has no default value.
     */
    private String variableName;

    /**
     * Constructor
     * 
     * @param nodeVariable
     * @param ooAction
     */
    public OSFunProcessor(NodeVariable nodeVariable, ObjectOrientedAction ooAction) {
        this.setNodeVariable(nodeVariable);
        this.setOoAction(ooAction);
    }

    /**
     * main function of this statement
     * 
     * @param task
     *            ScriptTask
     */
    @Override
    public void process(ScriptTask task) {
        // getVariableName throws a parse failure when no name was set, before any variable is
        // fetched.
        ScriptVariable object = this.getAndCreateScriptVariable(this.getVariableName());
        Object value = this.getOoAction().invokMethod(object, this.getMethodName(), this.getArguments());
        if (value == null) {
            // A null result removes the assignee's object variable, and on this path the variable
            // is not stored back.
            this.getNodeVariable().removeObjectVariable(this.getAssigneeName());
        } else {
            ScriptObjectImpl converted = this.getOoAction().convert2ObjectVariable(value);
            // The name is set on the converted object before storing because setObjectVariable
            // receives only the object.
            converted.setName(this.getAssigneeName());
            this.getNodeVariable().setObjectVariable(converted);
            // The variable passed to the call is stored back only on this branch, after the result
            // has been saved.
            this.setScriptVariable(object);
        }
        this.moveToNextLine();
    }

    /**
     * Get the assignee name
     * 
     * @return String
     */
    private String getAssigneeName() {
        if (this.assigneeName == null) {
            throw new FailedToParseScriptException(this.logString(LogMessages.STMENT_ASSIGNEE_NOT_SET_ERROR));
        }
        return this.assigneeName;
    }

    /**
     * Set the assignee name
     * 
     * @param assigneeName
     *            String
     */
    public void setAssigneeName(String assigneeName) {
        assert(!StringUtility.isEmptyString(assigneeName));
        this.assigneeName = assigneeName;
    }

    /**
     * Get the variable's name
     * 
     * @return String
     */
    private String getVariableName() {
        if (this.variableName == null) {
            throw new FailedToParseScriptException(this.logString(LogMessages.OO_VARIABLE_NAME_NOT_SET_ERROR));
        }
        return this.variableName;
    }

    /**
     * Set the variable's name
     * 
     * @param variableName
     *            String
     */
    public void setVariableName(String variableName) {
        // Unlike the other setters, this one has no assertion, so null is accepted here and
        // rejected by getVariableName when process runs.
        this.variableName = variableName;
    }
}
