/*
 * Records script statements at given positions while checking that if, else-if, else, for and
 * while blocks nest and close correctly. addScriptFunction inserts each statement into the shared
 * line list and keeps a stack of open block keywords, so statements must be added in script order.
 * checkFlowControl runs after the last statement to catch blocks left open.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.utility.StringUtility;

import java.util.List;
import java.util.Stack;

public class ScriptLinesForBlock extends ScriptLines {
	/**
	 * Holds the keyword of each open block, innermost on top; an else or else-if replaces the
	 * entry below it, so the top shows which closers and continuations are allowed next.
	 */
	private final Stack<String> scriptIfForStack = new Stack<String>();

	/**
	 * Display if-else-for embedded script like C, but must add the statements
	 * in the right order, and with exact commands.
	 * 
	 * @param lineNumber
	 *            - required line number (starting from 1) to display the script
	 *            command, if not exist, will be filled with null string.
	 * @param statement
	 *            - required the script command.
	 */
	public void addScriptFunction(int lineNumber, String statement) {
		assert lineNumber > 0;
		StringUtility.checkEmptyString(
			statement,
			new FailedToParseScriptException(
				logString(LogMessages.STMENT_EMPTY_ERROR)));

		List<String> lLines = getLines();

		expandLines(lineNumber);

		// Keywords match ignoring case, but the statement is stored as given; any other statement
		// is stored without a stack check.
		if (statement.equalsIgnoreCase("if") || statement.equalsIgnoreCase("for")
			|| statement.equalsIgnoreCase("while")) {
			getScriptIfForStack().push(statement);
		}
		else if (statement.equalsIgnoreCase("else") || statement.equalsIgnoreCase("else-if")) {
			// Else statement must within IF
			if (getScriptIfForStack().empty()) {
				throw new FailedToParseScriptException(
					logString(LogMessages.STMENT_WITHOUT_IF_ERROR));
			}
			String top = getScriptIfForStack().peek();
			if (StringUtility.isEmptyString(top)) {
				throw new FailedToParseScriptException(
					logString(LogMessages.STMENT_IF_ELSE_MISMATCH_ERROR));
			}
			// An else or else-if may only follow an if or else-if, so a second else fails: for if,
			// else-if, else, endif the stack goes [if], [else-if], [else], [].
			if (!(top.equalsIgnoreCase("if") || top.equalsIgnoreCase("else-if"))) {
				throw new FailedToParseScriptException(
					logString(LogMessages.STMENT_IF_ELSE_MISMATCH_ERROR));
			}
			getScriptIfForStack().pop();
			getScriptIfForStack().push(statement);
		}
		else if (statement.equalsIgnoreCase("endif")) {
			if (getScriptIfForStack().empty()) {
				throw new FailedToParseScriptException(
					logString(LogMessages.STMENT_ENDIF_WITHOUT_IF_ERROR));
			}
			String top = getScriptIfForStack().peek();
			// endif closes an if, else-if or else; a for or while on top, as in for then endif, is
			// rejected.
			if (StringUtility.isEmptyString(top)
				|| (!(top.equalsIgnoreCase("if") || top.equalsIgnoreCase("else")) && !top.equalsIgnoreCase("else-if"))) {
				throw new FailedToParseScriptException(
					logString(LogMessages.STMENT_ENDIF_CLOSE_FOR_ERROR));
			}
			getScriptIfForStack().pop();
		}
		else if (statement.equalsIgnoreCase("endfor")) {
			if (getScriptIfForStack().empty()) {
				throw new FailedToParseScriptException(
					logString(LogMessages.STMENT_ENDFOR_NO_FOR_ERROR));
			}
			String top = getScriptIfForStack().peek();
			if (StringUtility.isEmptyString(top) || (!top.equalsIgnoreCase("for"))) {
				throw new FailedToParseScriptException(
					logString(LogMessages.STMENT_ENDFOR_NO_MATCH_ERROR));
			}
			getScriptIfForStack().pop();
		}
		else if (statement.equalsIgnoreCase("endwhile")) {
			if (getScriptIfForStack().empty()) {
				throw new FailedToParseScriptException(
					logString(LogMessages.STMENT_ENDWHILE_NO_WHILE_ERROR));
			}
			String top = getScriptIfForStack().peek();
			if (StringUtility.isEmptyString(top) || (!top.equalsIgnoreCase("while"))) {
				throw new FailedToParseScriptException(
					logString(LogMessages.STMENT_ENDWHILE_NO_MATCH_ERROR));
			}
			getScriptIfForStack().pop();
		}

		lLines.add(lineNumber - 1, statement);

	}

	/**
	 * A non-empty stack here means a block, such as an if without endif, was never closed.
	 */
	public void checkFlowControl() {
		// Check if or for is closed or not
		if (!getScriptIfForStack().empty()) {
			throw new FailedToParseScriptException(
				logString(LogMessages.STMENT_IFFOR_NO_CLOSE_ERROR));
		}
	}

	/**
	 * Package-private so ScriptLinesForJump can refuse a label while a block is open.
	 */
	Stack<String> getScriptIfForStack() {
		return scriptIfForStack;
	}

}
