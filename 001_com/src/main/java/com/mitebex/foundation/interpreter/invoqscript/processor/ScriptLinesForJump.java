package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.utility.StringUtility;

import java.util.List;

public class ScriptLinesForJump extends ScriptLines {
	private ScriptLinesForBlock blockLines;

	/**
	 * The labels can be referenced by GOTO/GOSUB commands.
	 * 
	 * @param lineNumber
	 *            - required line number (starting from 1) to display the label.
	 * @param label
	 *            - required the label (and cannot have space).
	 */
	public void addLabel(int lineNumber, String label) {
		assert lineNumber > 0;
		ensureValidParameter(label);
		StringUtility.checkEmptyString(
			label,
			new FailedToParseScriptException(
				logString(LogMessages.STMENT_EMPTY_LABEL)));

		List<String> lLines = getLines();

		// A label matching any stored line exactly, including a statement with the same text,
		// counts as a duplicate.
		if (lLines.contains(label)) {
			throw new FailedToParseScriptException(
				logString(LogMessages.STMENT_DUPLICATE_LABEL_ERROR, label));
		}

		// Labels are refused inside an open block, which needs setBlockLines to have been called
		// first.
		if (!getBlockLines().getScriptIfForStack().empty()) {
			throw new FailedToParseScriptException(
				logString(LogMessages.STMENT_LABEL_IN_BLOCK_ERROR, label));
		}

		expandLines(lineNumber);

		// Inserted at index lineNumber - 1, like block statements.
		lLines.add(lineNumber - 1, label);
	}

	private ScriptLinesForBlock getBlockLines() {
		return blockLines;
	}

	public void setBlockLines(ScriptLinesForBlock blockLines) {
		this.blockLines = blockLines;
	}

}
