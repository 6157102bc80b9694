package com.mitebex.foundation.interpreter.invoqscript.processor;

/**
 *
 * For callstack<br>
 */
public class ScriptCallStackElement{

	/**
	 * The script id.
	 */
	private String scriptId;
	/**
	 * Not copied by makeCopy, so a copy starts with id 0.
	 */
	private long id;
	/**
	 * The current line number.
	 */
	private int currentLine;

	/**
	 * Fetches the current line
	 * 
	 * @return the current line
	 */
	public int getCurrentLine() {
		return currentLine;
	}

	/**
	 * Sets the current line
	 * 
	 * @param currentLine the current line
	 */
	public void setCurrentLine(int currentLine) {
		this.currentLine = currentLine;
	}

	/**
	 * Gets the script id
	 * 
	 * @return the script id
	 */
	public String getScriptId() {
		return scriptId;
	}

	/**
	 * Sets the script id
	 * 
	 * @param scriptId the script id
	 */
	public void setScriptId(String scriptId) {
		this.scriptId = scriptId;
	}

	/**
	 * Gets the primary key
	 *
	 * @return the primary key
	 */
	public long getId() {
		return id;
	}

	/**
	 * Sets the primary key
	 *
	 * @param id the new primary key
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Copies line and script id only; the id stays 0 for the copy.
	 */
	public ScriptCallStackElement makeCopy(){
		ScriptCallStackElement copy = new ScriptCallStackElement();
		copy.setCurrentLine(getCurrentLine());
		copy.setScriptId(getScriptId());
		return copy;
	}
}
