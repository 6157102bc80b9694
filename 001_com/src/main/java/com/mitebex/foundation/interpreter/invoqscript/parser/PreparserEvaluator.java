/*
 * Walks a parsed script line and records which control-flow keyword it contains, so a caller can
 * classify the line before full evaluation. Each out callback for if, elseif, else, endif, gosub,
 * for, endfor, while and endwhile stores that keyword token's text, lower-cased, as evalAction.
 * Label lines store "label" plus a ScriptVariable for the label. Import lines append the class
 * name to a list the caller supplies. Nothing here clears these fields between lines, so the
 * caller has to reset evalAction itself.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.LogDispatcher;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.mitebex.foundation.interpreter.sablecc.analysis.DepthFirstAdapter;
import com.mitebex.foundation.interpreter.sablecc.node.AElseStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AElseifStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AEndforStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AEndifStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AEndwhileStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AForStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AGosubStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AIfStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AImportStatement;
import com.mitebex.foundation.interpreter.sablecc.node.ALabelStatement;
import com.mitebex.foundation.interpreter.sablecc.node.AWhileStatement;
import com.mitebex.foundation.utility.StringUtility;

import java.util.List;

public class PreparserEvaluator extends DepthFirstAdapter {

	/**
	 * Holds whatever the last matching callback stored; a tree with none of the handled statements
	 * leaves the earlier value in place.
	 */
	private String evalAction;
	private ScriptVariable evalVariable;
	private List<String>  importedClasses;

	@Override
	public void outAIfStatement(AIfStatement node) {
		setEvalAction(node.getIf().toString().toLowerCase());
	}

	@Override
	public void outAElseifStatement(AElseifStatement node) {
		setEvalAction(node.getElseif().toString().toLowerCase());
	}

	@Override
	public void outAElseStatement(AElseStatement node) {
		setEvalAction(node.getElse().toString().toLowerCase());
	}

	@Override
	public void outAEndifStatement(AEndifStatement node) {
		setEvalAction(node.getEndif().toString().toLowerCase());
	}
	
	
	@Override
	public void outAGosubStatement(AGosubStatement node) {
		setEvalAction(node.getGosub().toString().toLowerCase());
	}

	@Override
	public void outAForStatement(AForStatement node) {
		setEvalAction(node.getFor().toString().toLowerCase());
	}

	@Override
	public void outAEndforStatement(AEndforStatement node) {
		setEvalAction(node.getEndfor().toString().toLowerCase());
	}

	@Override
	public void outAWhileStatement(AWhileStatement node) {
		setEvalAction(node.getWhile().getText().toLowerCase());
	}
	
	@Override
	public void outAEndwhileStatement(AEndwhileStatement node) {
		setEvalAction(node.getEndwhile().getText().toLowerCase());
	}
	
	@Override
	public void outALabelStatement(ALabelStatement node) {
		setEvalAction(node.getLabel().toString().toLowerCase());
		// This replaces the keyword text stored just above, so a label line always ends with
		// evalAction equal to "label".
		setEvalAction("label");
		String label = node.getLabel().toString().trim();
		// Drops the last character of the trimmed label token: a token of n characters keeps its
		// first n-1. The variable built below is named by the full trimmed token and holds this
		// shortened text, which ScriptPreparser.getEvalVariable returns.
		label=label.substring(0, label.length()-1);
		
		setEvalVariable(new ScriptVariable(node.getLabel().toString().trim(), label));
	}

	@Override
	public void outAImportStatement(AImportStatement node) {

		// A missing or empty identifier is rejected with FailedToParseScriptException. Otherwise
		// the trimmed name is added to the list given to setImportedClasses; that list is the
		// caller's own reference, so the caller sees each import directly.
		if(node.getIdentifier() != null && !StringUtility.isEmptyString(node.getIdentifier().getText())) {
			getImportedClasses().add(node.getIdentifier().getText().trim());
			
		} else {
			// It is invalid to have an import with empty class name
			throw new FailedToParseScriptException(logString(LogMessages.STMENT_EMPTY_CLASS_NAME));
		}
		
	}

	public String getEvalAction() {
		return evalAction;
	}

	public void setEvalAction(String evalAction) {
		this.evalAction = evalAction;
	}
	
	public ScriptVariable getEvalVariable() {
		return evalVariable;
	}

	private void setEvalVariable(ScriptVariable evalVariable) {
		this.evalVariable = evalVariable;
	}
	
	
	private List<String> getImportedClasses() {
		return importedClasses;
	}
	

	public void setImportedClasses(List<String> importedClasses) {
		this.importedClasses = importedClasses;
	}




	/** Formats a log message through the LogDispatcher. */
	private String logString(final LogMessages logRef, final Object... params) {
		return LogDispatcher.logString(logRef, params);
	}

	
}
