/*
 * Carries one request from the find/replace dialog to the controller: the command, the search and
 * replacement text, and the direction, case and wrap options. The controller reads these options,
 * calls the editor, and then writes the editor result back into the same object, along with the
 * number of replacements for replace-all. The defaults are a forward, case-insensitive,
 * non-wrapping FIND with empty strings, which isValid rejects until a search string is set.
 */
package com.mitebex.apex.toolkit.scriptide.gui.findreplace;

import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node;
import com.mitebex.apex.toolkit.scriptide.gui.editor.ScriptEditor;
import com.mitebex.foundation.utility.Validator;
import com.mitebex.foundation.FoundationObject;

public class FindReplaceAction extends FoundationObject {
	// Fields
	private FindReplaceActionCommand	actionCommand		= FindReplaceActionCommand.FIND;
	private String						searchString		= "";
	private String						replaceString		= "";
	private boolean						searchForward		= true;
	private boolean						caseSensitive		= false;
	private boolean						wrapSearch			= false;
	/**
	 * Stays null until the controller has run the action.
	 */
	private ScriptEditor.EditorResult	result;
	/**
	 * Set only by replace-all; other commands leave it at zero.
	 */
	private int							resultCount			= 0;
	
	// Getters
	public FindReplaceActionCommand	getActionCommand() {
		return actionCommand;
	}
	public void	setActionCommand(FindReplaceActionCommand actionCommand) {
		Validator.nonnull(actionCommand);
		this.actionCommand = actionCommand;
	}	
	public String	getSearchString() {
		return searchString;
	}
	public void	setSearchString(String searchString) {
		Validator.nonnull(searchString);
		this.searchString = searchString;
	}	
	public String	getReplaceString() {
		return replaceString;
	}
	/**
	 * Unlike the search string, a null replacement is accepted here and in the constructors;
	 * isValid then rejects every replace command.
	 */
	public void setReplaceString(String replaceString) {
		this.replaceString = replaceString;
	}
	public boolean	isCaseSensitive() {
		return caseSensitive;
	}
	public void	setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
	public boolean	isSearchForward() {
		return searchForward;
	}
	public void	setSearchForward(boolean searchForward) {
		this.searchForward = searchForward;
	}
	public boolean	isWrapSearch() {
		return wrapSearch;
	}	
	public void	setWrapSearch(boolean wrapSearch) {
		this.wrapSearch = wrapSearch;
	}	
	/**
	 * CLOSE is always valid, FIND needs a non-empty search string, and every replace command also
	 * needs a non-null replacement; an empty replacement is allowed, so replacing "foo" with ""
	 * passes.
	 */
	public boolean isValid() {
		boolean	result	= false;
		if(getActionCommand() == FindReplaceActionCommand.CLOSE) {
			result = true;
		}
		else if(getActionCommand() == FindReplaceActionCommand.FIND) {
			if((getSearchString()!=null) && (getSearchString().length()>0)) {
				result = true;
			}
		}
		else if((getSearchString()!=null) &&
				(getReplaceString()!=null) &&
				(getSearchString().length()>0)) {
			result = true;
		}
		return result;
	}
	public ScriptEditor.EditorResult getResult() {
		return result;
	}
	public void setResult(ScriptEditor.EditorResult	result) {
		this.result = result;
	}	
	
	public int getResultCount() {
		return resultCount;
	}
	public void	setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}
		
	// Constructors
	public FindReplaceAction() {
		super();
	}
	/**
	 * Leaves the search string empty, so every command except CLOSE is invalid until one is set.
	 */
	public FindReplaceAction(FindReplaceActionCommand	actionCommand) {
		super();
		Validator.nonnull(actionCommand);
		this.actionCommand = actionCommand;
	}	
	public FindReplaceAction(FindReplaceActionCommand	actionCommand,
							 String						searchString,
							 String						replaceString) {
		super();
		Validator.nonnull(actionCommand);
		Validator.nonnull(searchString);
		this.actionCommand	= actionCommand;
		this.searchString	= searchString;
		this.replaceString	= replaceString;
	}	
		
	public FindReplaceAction(FindReplaceActionCommand	actionCommand,
			 String						searchString,
			 String						replaceString,
			 boolean					searchForward,
			 boolean					caseSensitive,
	 		 boolean					wrapSearch) {
		super();
		Validator.nonnull(actionCommand);
		Validator.nonnull(searchString);
		this.actionCommand	= actionCommand;
		this.searchString	= searchString;
		this.replaceString	= replaceString;
		this.searchForward	= searchForward;
	    this.caseSensitive	= caseSensitive;
	    this.wrapSearch		= wrapSearch;
	    if (Node.z) {
	        int n = FindReplaceDialog.z;
	        n++;
	        FindReplaceDialog.z = n;
	    }
	}
		
	// Inner classes
	protected enum	FindReplaceActionCommand {
		FIND,
		REPLACE,
		REPLACE_FIND,
		REPLACE_ALL,
		CLOSE
	}
};
