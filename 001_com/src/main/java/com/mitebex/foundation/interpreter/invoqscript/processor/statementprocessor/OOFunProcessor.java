/*
 * Calls a method on a script object found by name among the node's object variables and stores the
 * converted result as an object variable under the assignee name. The method name and arguments
 * come from the inherited OO getters, and the call itself goes through the ObjectOrientedAction
 * given to the constructor. A null result removes the assignee's object variable instead of
 * storing anything.
 */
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
 *	OO processor - call a script object's method and store the result as a script object
 *
 */
public class OOFunProcessor extends AbstractOOStatementProcessor {
	/**
	 * Name under which the call's result is stored; it must be set before process runs.
	 */
	private String assigneeName;
	private String objectName;
	
	/**
	 * The action is stored through the inherited setter and is used by process for both the call
	 * and the result conversion.
	 */
	public OOFunProcessor(NodeVariable nodeVariable, ObjectOrientedAction ooAction){
		this.setNodeVariable(nodeVariable);
		this.setOoAction(ooAction);
	}
	
	@Override
	public void process(ScriptTask task){
		// getObjectName throws a parse failure if no name was set, before the lookup is made.
		ScriptObject object = this.getNodeVariable().getObjectVariable(this.getObjectName());
		if(object == null){
			// A missing object is an execution failure, unlike the unset-name cases, which fail as
			// parse errors.
			throw new FailedToExecuteScriptException(this.logString(LogMessages.SCRIPT_OBJECT_NOT_FOUND_ERROR, this.getObjectName()));
		}

		Object value = this.getOoAction().invokMethod(object, this.getMethodName(), this.getArguments());
		if(value == null){
			// A null return clears any object variable already held under the assignee name, so
			// the old value does not survive the call.
			this.getNodeVariable().removeObjectVariable(this.getAssigneeName());
		}else{
			ScriptObject converted = this.getOoAction().convert2ObjectVariable(value);
			if(converted == null){
				// Conversion returning null is reported as an error rather than storing nothing.
				throw new FailedToParseScriptException(this.logString(LogMessages.OO_RETUEN_NULL_ERROR));
			}
			// The name is set on the converted object first because setObjectVariable is given
			// only the object.
			converted.setName(this.getAssigneeName());
			this.getNodeVariable().setObjectVariable(converted);
		}
		this.moveToNextLine();
	}
	
	/**
	 * Throws when no assignee was set; reached only after the call has already run.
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
	 * Throws when no object name was set; process calls this before anything else.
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
