/*
 * Runs one script line through preprocessing, the generated lexer and parser, and a
 * ParserEvaluator that walks the resulting tree. Callers set the context with setContextContainer
 * and then call initializeParser, which hands that context to the evaluator. They then call
 * parseLine for each line and read the results through getEvalArguments and getProcessor. Each
 * instance creates one evaluator and one helper and reuses them for every line.
 */
package com.mitebex.foundation.interpreter.invoqscript.parser;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.processor.InterpreterContext;
import com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor.AbstractStatementProcessor;
import com.mitebex.foundation.interpreter.sablecc.lexer.Lexer;
import com.mitebex.foundation.interpreter.sablecc.lexer.LexerException;
import com.mitebex.foundation.interpreter.sablecc.node.Start;
import com.mitebex.foundation.interpreter.sablecc.parser.Parser;
import com.mitebex.foundation.interpreter.sablecc.parser.ParserException;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.StringReader;
import java.util.ArrayList;

public class ScriptParser extends FoundationObject  {
	
	private ScriptParserHelper paserHelper;
	private ParserEvaluator parserEvaluator;
	private InterpreterContext contextContainer = null;
	

	public ScriptParser() {
		setParserEvaluator(new ParserEvaluator());
		setPaserHelper(new ScriptParserHelper());
	}
	
	/**
	 * Fails with FailedToParseScriptException when setContextContainer has not supplied a context,
	 * so the evaluator is never initialized without one.
	 */
	public void initializeParser() throws FailedToParseScriptException {
		if(getContextContainer() == null) {
			throw new FailedToParseScriptException(logString(LogMessages.CONTEXT_NOT_SET_ERROR));
		}
		
		getParserEvaluator().initialize(getContextContainer());
	}
	
	
	public void parseLine(String scriptLine) throws ParserException, LexerException, IOException {
		//********** BEGIN INITIALIZE *************/
		Lexer l = null;
		Parser p = null;
		
		// Preprocessing runs outside the try below, so any exception it raises reaches the caller
		// unwrapped.
		scriptLine = getPaserHelper().preprocessLine(scriptLine);
		
		// Only failures while building the lexer or parser are wrapped in RuntimeException. Errors
		// from p.parse() further down propagate as the declared LexerException, ParserException or
		// IOException.
		try {
			l = new Lexer(new PushbackReader(new StringReader(scriptLine + "\n")));
			p = new Parser(l);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		
		//**********   END INITIALIZE **************/
		
		
		//**********  BEGIN PARSE LXS/AST **********/
		//goes through lexer and parser to determine AST, 
		//then executes generated AST through eval
		Start start;
		
		start = p.parse();
		
		start.apply(getParserEvaluator());
		
		//**********  END PARSE LXS/AST  **********/		
	}
	
	public ArrayList<Object> getEvalArguments() {
		return (getParserEvaluator().consumeEvalArguments());
	}
	
	public void setContextContainer(final InterpreterContext contextContainer) {
		this.contextContainer = contextContainer;
	}
	
	public AbstractStatementProcessor getProcessor() {
		return (getParserEvaluator().getProcessor());
	}
	
	private InterpreterContext getContextContainer() {
		return contextContainer;
	}
	
	private void setParserEvaluator(ParserEvaluator evaluator) {
		parserEvaluator = evaluator;
		// Verbose output of the evaluator is switched off as soon as it is installed.
		getParserEvaluator().setVerbose(false);
	}
	
	private ParserEvaluator getParserEvaluator() {
		return parserEvaluator;
	}
	
	private ScriptParserHelper getPaserHelper() {
		return paserHelper;
	}

	private void setPaserHelper(ScriptParserHelper paserHelper) {
		this.paserHelper = paserHelper;
	}
}
