package com.mitebex.foundation.interpreter.invoqscript.processor;

/**
 * For for stack
 */
public class ScriptForStackElement {

	/** The primary key. */
	private long id;
	private int beginLine;
	private int currentElement;
	private ScriptVariable list;
	private String varName;

	/**
	 * Gets the current element.
	 *
	 * @return the current element
	 */
	public int getCurrentElement() {
		return currentElement;
	}

	/**
	 * Sets the current element.
	 *
	 * @param currentLine the new current element
	 */
	public void setCurrentElement(int currentLine) {
		this.currentElement = currentLine;
	}

	/**
	 * Gets the list.
	 *
	 * @return the list
	 */
	public ScriptVariable getList() {
		return list;
	}

	/**
	 * Sets the list that we are going to be iterating through
	 *
	 * @param list the new list
	 */
	public void setList(ScriptVariable list) {
		this.list = list;
	}

	public int getBeginLine() {
		return beginLine;
	}

	public void setBeginLine(int beginLine) {
		this.beginLine = beginLine;
	}

	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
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
	 * Deep-copies the list variable; a null list throws. The id is not copied and stays 0.
	 */
	public ScriptForStackElement makeCopy(){
		ScriptForStackElement copy = new ScriptForStackElement();
		copy.setList(getList().makeCopy());
		copy.setBeginLine(getBeginLine());
		copy.setCurrentElement(getCurrentElement());
		copy.setVarName(getVarName());
		return copy;
		
	}

}
