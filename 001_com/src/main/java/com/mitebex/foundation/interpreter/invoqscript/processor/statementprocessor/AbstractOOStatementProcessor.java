/*
 * Base class for processors of object-oriented call statements. It adds three holders for
 * subclasses: a method name, an argument list and an ObjectOrientedAction. The method name must be
 * set before processing, because getMethodName throws FailedToParseScriptException while it is
 * null.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ObjectOrientedAction;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;

public abstract class AbstractOOStatementProcessor extends AbstractStatementProcessor {
	private String methodName;
	private ArrayList<Object> arguments;
	private ObjectOrientedAction ooAction;
	
	protected ObjectOrientedAction getOoAction() {
		return ooAction;
	}
	protected void setOoAction(ObjectOrientedAction ooAction) {
		this.ooAction = ooAction;
	}
	
	protected ArrayList<Object> getArguments() {
		return arguments;
	}
	/**
	 * No check is made here, so getArguments returns null until this setter has been called.
	 */
	public void setArguments(ArrayList<Object> arguments) {
		this.arguments = arguments;
	}
	
	protected String getMethodName() {
		if(methodName == null) {
			throw new FailedToParseScriptException(this.logString(LogMessages.OO_METHOD_NAME_NOT_SET_ERROR));
		}
		return methodName;
	}
	public void setMethodName(String methodName) {
		// The assert runs only when the JVM has assertions enabled; otherwise an empty name is
		// stored without complaint.
		assert(!StringUtility.isEmptyString(methodName));
		this.methodName = methodName;
	}
}
