package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToExecuteScriptException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ObjectOrientedAction;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.utility.StringUtility;

/**
 * OO processor - executing the method of script object.
 * e.g. "osub abc.xxx(abc, abc, abc)"
 * 
 */
public class OSubProcessor extends AbstractOOStatementProcessor {
    private String objectName;

    /**
     * constructor
     * 
     * @param nodeVariable
     * @param ooAction
     */
    public OSubProcessor(NodeVariable nodeVariable, ObjectOrientedAction ooAction) {
        this.setNodeVariable(nodeVariable);
        this.setOoAction(ooAction);
    }

    /**
     * main process of script object's sub use
     * 
     * @param task
     *            ScriptTask
     */
    @Override
    public void process(ScriptTask task) {
        // The object must already be present under this name; a missing one throws an execution
        // error before any call is made.
        ScriptObject object = this.getNodeVariable().getObjectVariable(this.getObjectName());
        if (object == null) {
            throw new FailedToExecuteScriptException(this.logString(LogMessages.SCRIPT_OBJECT_NOT_FOUND_ERROR,
                    this.getObjectName()));
        }
        // The method's return value is dropped; this statement is run only for its side effects on
        // the object.
        this.getOoAction().invokMethod(object, this.getMethodName(), this.getArguments());
        this.moveToNextLine();
    }

    /**
     * Get the script object's name
     * 
     * @return String
     */
    private String getObjectName() {
        // Only null is rejected; an empty name passes unless assertions caught it in the setter.
        if (this.objectName == null) {
            throw new FailedToParseScriptException(this.logString(LogMessages.SCRIPT_OBJECT_EMPTY_NAME_ERROR));
        }
        return this.objectName;
    }

    /**
     * Set the script object's name
     * 
     * @param objectName
     *            String
     */
    public void setObjectName(String objectName) {
        assert(!StringUtility.isEmptyString(objectName));
        this.objectName = objectName;
    }
}
