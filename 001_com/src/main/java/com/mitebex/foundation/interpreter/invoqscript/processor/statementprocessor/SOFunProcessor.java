/*
 * Calls a method on a script object found by name among the node's object variables and stores the
 * converted result as a script variable, not an object variable, under the assignee name. The call
 * and conversion go through the ObjectOrientedAction given to the constructor, with the method
 * name and arguments from inherited getters. A null result removes the assignee's script variable
 * instead of storing anything.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToExecuteScriptException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ObjectOrientedAction;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.mitebex.foundation.utility.StringUtility;

/**
 *	OO processor - Script Object	
 *
 */
public class SOFunProcessor extends AbstractOOStatementProcessor {
	/**
	 * Name given to the script variable that holds the call's result.
	 */
	private String assigneeName;
	/**
	 * Name of the object variable whose method is called.
	 */
	private String objectName;

	/**
	 * The action is stored through the inherited setter and is used by process for the call and
	 * the conversion.
	 */
	public SOFunProcessor(NodeVariable nodeVariable, ObjectOrientedAction ooAction ){
		this.setNodeVariable(nodeVariable);
		this.setOoAction(ooAction);
	}
	
	@Override
	public void process(ScriptTask task){
		// getObjectName throws a parse failure when no name was set, before the lookup.
		ScriptObject object = this.getNodeVariable().getObjectVariable(this.getObjectName());

		if(object == null){
			// A missing object is an execution failure rather than a parse failure.
			throw new FailedToExecuteScriptException(this.logString(LogMessages.SCRIPT_OBJECT_NOT_FOUND_ERROR, this.getObjectName()));
		}
		
		Object value = this.getOoAction().invokMethod(object, this.getMethodName(), this.getArguments());
		if(value == null){
			// A null result clears any script variable already held under the assignee name.
			this.getNodeVariable().removeScriptVariable(this.getAssigneeName());
		}else{
			// The result is converted to a script variable here, while the object-variable
			// processors convert to an object variable.
			ScriptVariable scriptVariable = this.getOoAction().convert2ScriptVariable(value);
			scriptVariable.setName(this.getAssigneeName());
			// The name is set before this call because only the variable itself is passed to
			// setScriptVariable.
			this.setScriptVariable(scriptVariable);
		}

		this.moveToNextLine();
	}
	
	/**
	 * Throws when no assignee was set; it is first read after the method has already been called.
	 */
	private String getAssigneeName(){
		if(this.assigneeName == null){
			throw new FailedToParseScriptException(this.logString(LogMessages.STMENT_ASSIGNEE_NOT_SET_ERROR));
		}
		return this.assigneeName;
	}
	
	public void setAssigneeName(String assigneeName){
		assert(!StringUtility.isEmptyString(assigneeName));
		this.assigneeName = assigneeName;
	}
	
	/**
	 * Throws when no object name was set; this is the first check process makes.
	 */
	private String getObjectName(){
		if(this.objectName == null){
			throw new FailedToParseScriptException(this.logString(LogMessages.OO_OBJECT_NAME_NOT_SET_ERROR));
		}
		return this.objectName;
	}
	
	public void setObjectName(String objectName){
		assert(!StringUtility.isEmptyString(objectName));
		this.objectName = objectName;
	}
}
