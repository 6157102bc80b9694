/*
 * Routes script-level variable requests to an InterpreterContext, rewriting each name through
 * ScriptUtility before the context sees it. Plain script variables go through
 * splitScriptVariableName. Its two parts become the first and second arguments of the context
 * call. Object variables go through splitObjectVariableName, which yields a single name.
 * setInterpreterContext must be called before any other method, because every operation reaches
 * the context through getInterpreterContext, which throws when it is unset.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptVariableException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptInterpreterException;
import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterContext;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptUtility;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

@SuppressWarnings("serial")
public final class NodeVariable extends FoundationObject {
	
	private InterpreterContext interpreterContext;
	
	public ScriptVariable getScriptVariable(final String variableName) {
		ensureValidParameter(variableName);
		
		String[] splitName = ScriptUtility.getInstance().splitScriptVariableName(variableName);
		
		return (getInterpreterContext().getScriptVariable(splitName[0], splitName[1]));
	}

	public void setScriptVariable(final ScriptVariable variable) {
		ensureValidParameter(variable);
		
		String[] splitName = ScriptUtility.getInstance().splitScriptVariableName(variable.getName());
		
		// The caller's ScriptVariable is renamed in place to the second part of the split name, so
		// after this call its getName no longer returns the name that was passed in.
		variable.setName(splitName[1]);
		
		getInterpreterContext().setScriptVariable(splitName[0], variable);
	}

	public boolean isScriptVariable(final String variableName) {
		ensureValidParameter(variableName);

		String[] splitName = ScriptUtility.getInstance().splitScriptVariableName(variableName);

		return getInterpreterContext().isScriptVariable(splitName[0], splitName[1]);
	}

	public void removeScriptVariable(final String variableName) {
		ensureValidParameter(variableName);

		String[] splitName = ScriptUtility.getInstance().splitScriptVariableName(variableName);
		
		getInterpreterContext().removeScriptVariable(splitName[0], splitName[1]);
	}
	
	
	
	public void setObjectVariable(final ScriptObject variable) {
		// A null object raises InvalidScriptVariableException with its own message here, instead
		// of going through ensureValidParameter as the other methods do.
		if(variable == null) {
			throw new InvalidScriptVariableException(logString(LogMessages.SCRIPT_OBJECT_CAN_NOT_SET_ERROR));
		}
		
		String splitName = ScriptUtility.getInstance().splitObjectVariableName(variable.getName());
		
		// As with script variables, the passed object is renamed in place before the context
		// stores it, so the caller's object keeps the rewritten name.
		variable.setName(splitName);
		
		getInterpreterContext().addObjectVariable(variable);
	}
	
	
	public ScriptObject getObjectVariable(final String name) {
		ensureValidParameter(name);
		
		String splitName = ScriptUtility.getInstance().splitObjectVariableName(name);
		
		return(getInterpreterContext().getObjectVariable(splitName));
	}
	
	
	public void removeObjectVariable(final String name){
		ensureValidParameter(name);
		
		String splitName = ScriptUtility.getInstance().splitObjectVariableName(name);
		
		getInterpreterContext().removeObjectVariable(splitName);
	}
	
	
	public boolean isObjectVariable(final String variableName) {
		ensureValidParameter(variableName);
		
		String varName = variableName;
		
		// Unlike the other object-variable methods, this one strips a single leading "@" itself
		// instead of calling splitObjectVariableName: "@item" is looked up as "item", and "item"
		// is passed through unchanged.
		if (varName.startsWith("@")) {
			varName = varName.substring(1); //remove the "@"
		} 
		return getInterpreterContext().isScriptObject(varName);
	}


	public String getInterperterId() {
		return getInterpreterContext().getInterpreterId();
	}
	

	
	public void setInterpreterContext(final InterpreterContext interpreterContext) {
		ensureValidParameter(interpreterContext);
		
		this.interpreterContext = interpreterContext;
	}

	
	public InterpreterContext getInterpreterContext() {
		if(interpreterContext == null) {
			throw new ScriptInterpreterException(logString(LogMessages.CONTEXT_NOT_SET_ERROR));
		}
		
		return interpreterContext;
	}
}
