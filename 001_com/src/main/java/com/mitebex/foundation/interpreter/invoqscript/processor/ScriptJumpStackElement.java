package com.mitebex.foundation.interpreter.invoqscript.processor;

import java.util.List;

/**
 *
 * For jump stack: one element per running script (main script or subscript), holding the
 * exceptions its handlers take and the lines of its open gosubs.<br>
 */
public class ScriptJumpStackElement {

	/**
	 * The exceptions handled by the script.
	 */
	private List<String> exceptions;
	/**
	 * The gosub lines to return to, the latest first.
	 */
	private List<Integer> lines;

	/**
	 * Gets the handled exceptions.
	 *
	 * @return the handled exceptions
	 */
	public List<String> getExceptions() {
		return exceptions;
	}

	/**
	 * Sets the handled exceptions.
	 *
	 * @param exceptions the handled exceptions
	 */
	public void setExceptions(List<String> exceptions) {
		this.exceptions = exceptions;
	}

	/**
	 * Gets the gosub lines.
	 *
	 * @return the gosub lines
	 */
	public List<Integer> getLines() {
		return lines;
	}

	/**
	 * Sets the gosub lines.
	 *
	 * @param lines the gosub lines
	 */
	public void setLines(List<Integer> lines) {
		this.lines = lines;
	}
}
