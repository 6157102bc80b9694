/*
 * Classifies a single script line without evaluating it. The line is preprocessed, lexed, parsed
 * and walked by a PreparserEvaluator. Afterwards getResultAction gives the lower-case control
 * keyword found, and getEvalVariable gives the label value. The same evaluator is reused across
 * lines, and setImportedClasses hands it the caller's list so import lines are collected there.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.sablecc.lexer.Lexer;
import com.mitebex.foundation.interpreter.sablecc.node.Start;
import com.mitebex.foundation.interpreter.sablecc.parser.Parser;

import java.io.PushbackReader;
import java.io.StringReader;
import java.util.List;

public class ScriptPreparser extends FoundationObject {

	private ScriptParserHelper paserHelper;
	private PreparserEvaluator parserEvaluator;
	
	public ScriptPreparser() {
		parserEvaluator = new PreparserEvaluator();
		setPaserHelper(new ScriptParserHelper());
	}

	public void parseLine(String scriptLine) throws FailedToParseScriptException {
		
		//Manually set evalAction on every run of parseLine. 
		//Otherwise, some lines do not set it, causing it to persist to 
		//the next line run through ScriptPreparser
		getParserEvaluator().setEvalAction("");
		// Any exception from preprocessing, lexer or parser construction, parsing or the evaluator
		// is wrapped in a new FailedToParseScriptException. This includes the evaluator's own
		// exception for an empty import.
		try {
			//********** BEGIN INITIALIZE *************/
			Lexer l = null;
			Parser p = null;
		
			//re-arrange sign operators before lexing
			scriptLine = getPaserHelper().preprocessLine(scriptLine);
		
			try {
				l = new Lexer(new PushbackReader(new StringReader(scriptLine + "\n")));
				p = new Parser(l);
			} catch (Exception ex) {
				throw ex;
			}
		
			//***** END INITIALIZE **************/
		
	
			//**** BEGIN PARSE LXS/AST **********/
			Start start;
	
			start = p.parse();
	
			start.apply(getParserEvaluator());
		
			//****  END PARSE LXS/AST  **********/
	
		} catch (Exception ex) {
			throw new FailedToParseScriptException(ex);
		}
	}
	
	public String getResultAction() {
		return (getParserEvaluator().getEvalAction());
	}
	
	public String getEvalVariable() {
		String result = "";
		
		// Only label lines set the evaluator's variable, and parseLine does not clear it. This
		// therefore returns the value of the most recent label this instance parsed, or "" if
		// there was none.
		if (getParserEvaluator().getEvalVariable() != null ) {
			result = getParserEvaluator().getEvalVariable().getValueString();
		}
		
		return result;
	}
	

	private PreparserEvaluator getParserEvaluator() {
		return parserEvaluator;
	}
	
	public void setImportedClasses(List<String> importedClasses) {
		getParserEvaluator().setImportedClasses(importedClasses);
	}


	private ScriptParserHelper getPaserHelper() {
		return paserHelper;
	}



	private void setPaserHelper(ScriptParserHelper paserHelper) {
		this.paserHelper = paserHelper;
	}
}
