package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;

import java.util.List;

/**
 * Works out the next line for if, else-if and else statements. foundCondition records whether a
 * branch of the current if chain has already run.
 */
public class ScriptIfHandler extends FoundationObject {

	private ScriptLinesForBlock scriptLines;
	private boolean foundCondition = true;

	public int getNextLine(int currentLine, Boolean condition) throws FailedToParseScriptException {
		int newLine = currentLine;
		// currentLine is one past the keyword's index, so the keyword is read at currentLine - 1.
		String function = getScriptLines().getLine(currentLine -1);
		
		//if we are in an if and the condition is true then lets set the
		//found condition state and increment the script line to immediately
		//after the if
		
		//if we are in an if and the condition is false
		//lets skip to the next else-if, else or endif
		
		//if we are in an else if and have not found a valid
		//condition we need to evaluate it's condition
		if ( function.equalsIgnoreCase("if") ) {
			// Each new if resets the chain state before its condition is tested.
			setFoundCondition(false);
			if ( condition ) {
				setFoundCondition(true);
				newLine ++;
			} else {
				newLine = findNextFromIf(newLine);
			}
		} else if ( function.equalsIgnoreCase("else-if") ) {
			// if we are in an else if and we have found a valid condition
			// then we need to skip to the end of the if
			if ( isFoundCondition() ) {
				newLine = findEnd(newLine);
			} else {
				if ( condition ) {
					setFoundCondition(true);
					newLine++;
				} else {
					newLine = findNextFromIf(newLine);
				}
			}
		} else if ( function.equalsIgnoreCase("else") ) {
			//reaching an else means we skip to the end of the if
			newLine = findEnd(newLine);
		}
		return newLine;
	}

	private int findNextFromIf(int lineNum) throws FailedToParseScriptException {
		int newLine = -1;
		
		int indent = 0;
		List<String> lScriptLines = getScriptLines().getLines();
		// Nested ifs raise indent so their else-if, else and endif are skipped; only depth 0 ends
		// the scan.
		for (int lineIdx = lineNum; lineIdx < lScriptLines.size(); lineIdx++){
			if ( lScriptLines.get(lineIdx).equalsIgnoreCase("if") ) {
				indent ++;
			} else if ( lScriptLines.get(lineIdx).equalsIgnoreCase("else-if") ) {
				if ( indent == 0 ) {
					// Lands just after the else-if keyword, where the interpreter evaluates its
					// condition.
					newLine = lineIdx + 1;
					break;
				}
			} else if ( lScriptLines.get(lineIdx).equalsIgnoreCase("else") ) {
				if ( indent == 0 ) {
					// Skips the else keyword and the line after it, going straight into the else
					// body.
					newLine = lineIdx + 2;
					break;
				}
			} else if ( lScriptLines.get(lineIdx).equalsIgnoreCase("endif") ) {
				if (indent > 0){
					indent --;
				} else {
					// Reaching endif with no branch taken clears the chain state.
					setFoundCondition(false);
					newLine = lineIdx + 1;
					break;
				}
			}
		}
		// No matching else-if, else or endif before the end of the lines is a parse error.
		if ( newLine == -1 ) {
			throw new FailedToParseScriptException(logString(LogMessages.STMENT_IF_MISMATCH_ERROR));
		}
		return newLine;
	}

	private int findEnd(int lineNum) throws FailedToParseScriptException{
		int newLine = -1;
		
		int indent = 0;
		List<String> lScriptLines = getScriptLines().getLines();
		for(int lineIdx = lineNum; lineIdx < lScriptLines.size(); lineIdx++){
			if ( lScriptLines.get(lineIdx).equalsIgnoreCase("if") ) {
				indent ++;
			} else if ( lScriptLines.get(lineIdx).equalsIgnoreCase("endif") ) {
				if ( indent > 0 ) {
					indent --;
				} else {
					// Resumes on the line after the matching endif.
					newLine = lineIdx + 1;
					break;
				}
			}
		}
		if ( newLine == -1 ) {
			throw new FailedToParseScriptException(logString(LogMessages.STMENT_IF_MISMATCH_ERROR));
		}
		return newLine;
	}

	private boolean isFoundCondition() {
		return foundCondition;
	}

	public void setFoundCondition(boolean foundCondition) {
		this.foundCondition = foundCondition;
	}

	/**
	 * Gets the script lines.
	 * 
	 * @return the script lines
	 */
	private ScriptLinesForBlock getScriptLines() {
		if (this.scriptLines == null){
			throw new FailedToParseScriptException(logString(LogMessages.STMENT_BLOCK_NOT_SET_ERROR));
		}
		return scriptLines;
	}

	/**
	 * Sets the script lines.
	 * 
	 * @param scriptLines
	 *            the new script lines
	 */
	public void setScriptLines(ScriptLinesForBlock scriptLines) {
		this.scriptLines = scriptLines;
	}
}
