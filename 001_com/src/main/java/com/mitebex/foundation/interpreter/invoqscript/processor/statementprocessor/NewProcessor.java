package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectImpl;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ObjectOrientedAction;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;

/**
 * OO Processor New
 * New abc = xxx.yyy(def, dfg)
 * 
 */
public class NewProcessor extends AbstractStatementProcessor {
    private String className;
    private String assigneeName;
    private ArrayList<Object> arguments;
    ObjectOrientedAction ooAction;

    /**
     * Constructor
     * 
     * @param nodeVariable
     * @param ooAction
     */
    public NewProcessor(NodeVariable nodeVariable, ObjectOrientedAction ooAction) {
        this.setNodeVariable(nodeVariable);
        this.setOoAction(ooAction);
    }

    /**
     * Process NEW statement
     * 
     * @param task
     *            ScriptTask
     */
    @Override
    public void process(ScriptTask task) {
        // Unlike most processors, this one skips ensureValidParameter, and the task is never used.
        Object value = this.getOoAction().createInstanceOfClass(this.getClassName(), this.getArguments());
        ScriptObjectImpl oobj = null;
        // A ScriptObjectImpl that comes back is used as is; any other value, null included, is
        // wrapped in a fresh ScriptObjectImpl.
        if (value instanceof ScriptObjectImpl) {
            oobj = (ScriptObjectImpl) value;
        } else {
            oobj = new ScriptObjectImpl();
            oobj.setObject(value);
        }

        // The name is set on the object after wrapping, so both branches store it under the
        // assignee name.
        oobj.setName(this.getAssigneeName());
        this.getNodeVariable().setObjectVariable(oobj);
        this.moveToNextLine();
    }

    /**
     * Get the arguments
     * 
     * @return ArrayList&lt;Object&gt;
     */
    private ArrayList<Object> getArguments() {
        // May return null when setArguments was never called, and that null goes straight to
        // createInstanceOfClass.
        return this.arguments;
    }

    /**
     * Set arguments
     * 
     * @param arguments
     *            ArrayList&lt;Object&gt;
     */
    public void setArguments(ArrayList<Object> arguments) {
        this.arguments = arguments;
    }

    /**
     * Get the class name
     * 
     * @return String
     */
    private String getClassName() {
        // Only null is rejected here; an empty name set while assertions are off gets past this
        // check.
        if (this.className == null) {
            throw new FailedToParseScriptException(this.logString(LogMessages.OO_CLASS_NAME_EMPTY_ERROR));
        }
        return this.className;
    }

    /**
     * Set the class name
     * 
     * @param className
     *            String
     */
    public void setClassName(String className) {
        assert(!StringUtility.isEmptyString(className));
        this.className = className;
    }

    /**
     * Get the OO action
     * 
     * @return ObjectOrientedAction
     */
    private ObjectOrientedAction getOoAction() {
        return this.ooAction;
    }

    /**
     * Set the OO action
     * 
     * @param ooAction
     *            ObjectOrientedAction
     */
    private void setOoAction(ObjectOrientedAction ooAction) {
        this.ooAction = ooAction;
    }

    /**
     * Get the assignee name
     * 
     * @return String
     */
    private String getAssigneeName() {
        // Only null is rejected; an empty name passes unless assertions caught it when it was set.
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
}
