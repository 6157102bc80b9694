package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.FoundationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Core structure for storing the script lines internally in the script
 * interpreter.
 */
public class ScriptLines extends FoundationObject {

	/** The lines. (List of strings) */
	private final ArrayList<String> lines = new ArrayList<String>();

	/**
	 * Gets the line.
	 * 
	 * @param lineNo
	 *            the line number
	 * @return the line
	 */
	public String getLine(int lineNo) {
		// The assert rejects 0 only when assertions are enabled. getLine does not shift the index,
		// so callers that count from 1 pass lineNo - 1 themselves.
		assert (lineNo > 0);
		return lines.get(lineNo);
	}

	/**
	 * Gets the lines.
	 * 
	 * @return the lines
	 */
	public List<String> getLines() {
		return lines;
	}

	/**
	 * Expand lines.
	 * 
	 * @param lineNumber
	 *            the line number
	 */
	protected void expandLines(int lineNumber) {
		assert (lineNumber > 0);
		List<String> lLines = getLines();
		int lineSize = lLines.size();

		/**
		 * save space for the current line we are adding
		 */
		for (int i = 0; i < lineNumber - lineSize - 1; i++) {
			lLines.add("");
		}
	}

}
