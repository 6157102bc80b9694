/*
 * Tracks control flow between labelled script lines: finding the main label, jumping to GOSUB
 * targets and back, detecting the end of the script and choosing a handler label for an exception.
 * Lookups scan the line list of the injected ScriptLinesForJump, and the jump methods share a
 * return list whose index 0 is the newest entry. foundMainLabelLine runs first, since it clears
 * that list and seeds it with main's zero-based index, which isEndScript treats as the bottom.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.utility.StringUtility;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class ScriptSubHandler extends FoundationObject {
	private ScriptLinesForJump scriptLines;
	/**
	 * One-based lines of pending GOSUB calls, newest at index 0, above main's zero-based index.
	 */
	private List<Integer> scriptGoSubLines;
	private List<String> exceptionHandled;
	private static final String MAIN_LABEL = "main";
	private static final String FATAL_ERROR = "FatalError";
	private static final String ALL_EXCEPTION_ERROR = "Exception";
	private int mainLabelLine = -1;
	private Throwable matchedException;

	public boolean isEndScript() {
		boolean result = false;
		setMainLabelLine(refoundMainLabelLine());
		// Ends when nothing is left to return to or only main's own entry remains on top.
		if (getScriptGoSubLines().isEmpty() || getScriptGoSubLines().get(0) == getMainLabelLine()) {
			result = true;
		}
		return result;
	}

	public boolean isEndScript(int currentLine) {
		assert currentLine > 0;
		setMainLabelLine(refoundMainLabelLine());
		boolean result = false;
		// currentLine is one-based and the main index zero-based, so with main at index 3 a
		// currentLine of 4 is the end.
		if (currentLine - 1 == getMainLabelLine()) {
			result = true;
		}
		return result;
	}

	public int getGoSubNextLine(int currentLine, String lable) throws FailedToParseScriptException {
		assert currentLine > 0;
		if (lable.equalsIgnoreCase(ScriptSubHandler.MAIN_LABEL)) {
			throw new FailedToParseScriptException(
				logString(LogMessages.STMENT_GOSUB2MAIN_ERROR));
		}

		List<String> lLines = getScriptLines().getLines();
		boolean found = false;
		int i;
		for (i = 0; i < lLines.size(); i++) {
			String value = lLines.get(i);
			if (value.equalsIgnoreCase(lable)) {
				found = true;
				break;
			}
		}
		if (!found) {
			throw new FailedToParseScriptException(
				logString(LogMessages.STMENT_GOSUB_LABEL_NOT_FOUND_ERROR));
		}
		// Records the caller's line and returns the label's one-based line; the first match
		// ignoring case wins, so a label at index 4 gives 5.
		getScriptGoSubLines().add(0, currentLine);
		return i + 1;
	}

	public int getReturnNextLine() throws FailedToParseScriptException {
		if (getScriptGoSubLines().isEmpty()) {
			throw new FailedToParseScriptException(
				logString(LogMessages.STMENT_GOSUB_LABEL_NOT_MATCH_ERROR));
		}
		return getScriptGoSubLines().remove(0) + 1;
	}

	public int getLabelNextLine(int currentLine, String label) throws FailedToParseScriptException {
		assert currentLine > 0;
		StringUtility.checkEmptyString(
			label,
			new FailedToParseScriptException(
				logString(LogMessages.STMENT_EMPTY_LABEL)));
		if (!label.trim().equalsIgnoreCase(ScriptSubHandler.MAIN_LABEL) && getScriptGoSubLines().isEmpty()) {
			throw new FailedToParseScriptException(
				logString(LogMessages.STMENT_GOSUB_LABEL_NOT_MATCH_ERROR));
		}
		// Pops the newest entry and continues on the line after it.
		return getScriptGoSubLines().remove(0) + 1;
	}

	public int foundMainLabelLine() throws FailedToParseScriptException {
		List<String> lLines = getScriptLines().getLines();
		boolean found = false;
		int i;
		getScriptGoSubLines().clear();
		for (i = 0; i < lLines.size(); i++) {
			String value = lLines.get(i);
			if (value.equalsIgnoreCase(ScriptSubHandler.MAIN_LABEL)) {
				found = true;
				setMainLabelLine(i);
				getScriptGoSubLines().add(0, i);
				break;
			}
		}
		if (!found) {
			throw new FailedToParseScriptException(
				logString(LogMessages.STMENT_NO_MAIN_ERROR));
		}
		return i + 1;
	}

	private int refoundMainLabelLine() {
		List<String> lLines = getScriptLines().getLines();
		int i;
		for (i = 0; i < lLines.size(); i++) {
			String value = lLines.get(i);
			if (value.equalsIgnoreCase(ScriptSubHandler.MAIN_LABEL)) {
				break;
			}
		}
		// Returns the list size when no main label exists, a value no index can equal.
		return i;
	}

	public int getExceptionNextLine(Exception ex) throws FailedToParseScriptException {
		List<String> lLines = getScriptLines().getLines();
		List<String> lExceptionHandled = getExceptionHandled();
		boolean found = false;
		int i = 0;
		String exName = ex.getClass().getName();
		setMatchedException(ex);
		// One level of cause is unwrapped, and a reflective wrapper once more to its target, so
		// the handler is chosen by the underlying exception.
		if (ex.getCause() != null) {
			if (ex.getCause() instanceof InvocationTargetException) {
				setMatchedException(((InvocationTargetException) ex.getCause()).getTargetException());
			}
			else {
				setMatchedException(ex.getCause());
			}
			exName = getMatchedException().getClass().getName();
		}

		// An exception type is only dispatched to a handler once
		for (String exHandled : lExceptionHandled) {
			if (exHandled.equals(exName)) {
				return -1;
			}
		}

		// The name is recorded before any handler is searched for, so a type with no handler is
		// also skipped when it occurs again.
		lExceptionHandled.add(exName);

		for (i = 0; i < lLines.size(); i++) {
			String value = lLines.get(i);
			if (StringUtility.isEmptyString(value)) {
				continue;
			}
			int dot = exName.lastIndexOf('.');
			String cmpExName = exName;
			// Handlers use the simple class name, compared case-sensitively: java.io.IOException
			// matches a label IOException; the endsWith check keeps the name from being empty.
			if (dot >= 0 && !exName.endsWith(".")) {
				cmpExName = exName.substring(dot + 1);
			}
			if (value.equals(cmpExName)) {
				found = true;
				break;
			}
		}

		if (!found) {
			for (i = 0; i < lLines.size(); i++) {
				String value = lLines.get(i);
				if (StringUtility.isEmptyString(value)) {
					continue;
				}
				// A FatalError or Exception label, matched ignoring case, is used only when no
				// label names the type.
				if (value.equalsIgnoreCase(ScriptSubHandler.FATAL_ERROR)
					|| value.equalsIgnoreCase(ScriptSubHandler.ALL_EXCEPTION_ERROR)) {
					found = true;
					break;
				}
			}
		}

		if (found) {
			// Discards pending GOSUB returns so the handler runs with only main left, the same
			// state foundMainLabelLine sets up.
			getScriptGoSubLines().clear();
			getScriptGoSubLines().add(0, getMainLabelLine());
		}
		else {
			// No handler label: the method returns -2
			setMatchedException(null);
			i = -3;
		}

		// Gives the handler's one-based line; the -1 for an already seen type is returned earlier.
		return i + 1;
	}

	private ScriptLinesForJump getScriptLines() {
		return scriptLines;
	}

	public void setScriptLines(ScriptLinesForJump scriptLines) {
		this.scriptLines = scriptLines;
	}

	private List<Integer> getScriptGoSubLines() {
		return scriptGoSubLines;
	}

	public void setScriptGoSubLines(List<Integer> lines) {
		this.scriptGoSubLines = lines;
	}

	private int getMainLabelLine() {
		return mainLabelLine;
	}

	private void setMainLabelLine(int mainLabelLine) {
		this.mainLabelLine = mainLabelLine;
	}

	public List<String> getExceptionHandled() {
		return exceptionHandled;
	}

	public void setExceptionHandled(List<String> exceptionHandled) {
		this.exceptionHandled = exceptionHandled;
	}

	public Throwable getMatchedException() {
		return matchedException;
	}

	private void setMatchedException(Throwable matchedException) {
		this.matchedException = matchedException;
	}

}
