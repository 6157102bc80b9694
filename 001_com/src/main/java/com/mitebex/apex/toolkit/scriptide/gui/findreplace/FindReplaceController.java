/*
 * Turns find/replace requests into calls on the script editor of the desktop's selected frame.
 * find opens the dialog, or seeds it with the selected text if it is already open. The dialog
 * sends back FindReplaceAction objects through setActionCommand, which dispatches on the command
 * and records the action so findNext and findPrevious can repeat it with the same case and wrap
 * options. setView must be called before any editor lookup, since each lookup goes through the
 * desktop view, and a failed repeat search beeps.
 */
package com.mitebex.apex.toolkit.scriptide.gui.findreplace;

import com.mitebex.apex.toolkit.scriptide.datamodel.desktop.DesktopModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.workspace.WorkspaceModel;
import com.mitebex.apex.toolkit.scriptide.gui.desktop.DesktopIFrame;
import com.mitebex.apex.toolkit.scriptide.gui.desktop.DesktopView;
import com.mitebex.apex.toolkit.scriptide.gui.editor.ScriptEditor;
import com.mitebex.apex.toolkit.scriptide.util.DialogUtilities;
import com.mitebex.foundation.utility.Validator;
import com.mitebex.foundation.FoundationObject;

import java.awt.Component;
import java.util.ArrayList;

public class FindReplaceController extends FoundationObject {
	// Fields
	private DesktopModel	dt;					// The parent desktop manager
	private Component		parent;				// The parent of the find/replace dialog
	private DesktopView		dtView;				// The desktop view holding the editor frames
	
	/**
	 * Created by find; isDialogShowing tracks whether the dialog is treated as open, and closing
	 * only clears that flag.
	 */
	private FindReplaceDialog frDialog			= null;
	private boolean isDialogShowing				= false;
	/**
	 * The controller never adds to these lists itself; findNext and findPrevious compare the
	 * selection with entry 0.
	 */
	private ArrayList<String> findHistory		= new ArrayList<>();
	private ArrayList<String> replaceHistory	= new ArrayList<>();
	private FindReplaceAction previousAction	= null;

	/**
	 * The workspace is checked but not stored, and the view is not set here; it comes later
	 * through setView.
	 */
	public FindReplaceController(WorkspaceModel wk, DesktopModel dt, Component parent) {
		super();
		Validator.nonnull(wk);
		Validator.nonnull(dt);
		Validator.nonnull(parent);
		
		this.dt 			= dt;
		this.parent 		= parent;
	}
	
	public void setView(DesktopView dtView) {
		Validator.nonnull(dtView);
		this.dtView = dtView;
	}
	
	public void find() {
		if (!isDialogShowing()) {
			try {
				setDialogShowing(true);
				frDialog = new FindReplaceDialog(this,parent);
				return;
			} catch (Exception ex) {
				setDialogShowing(false);
				if (FindReplaceDialog.z == 0) return;
			}
		}

		// Reached when the dialog is already open; the selected text, if any, becomes the dialog's
		// find string.
		if (getCurrentSelection()!=null) {
			frDialog.setFindString(getCurrentSelection());
		}
	}
	
	public void findNext() {
		ScriptEditor.EditorResult result = ScriptEditor.EditorResult.FAILED;
		
		// A repeat search runs only when the editor's selection matches entry 0 of the find
		// history ignoring case; for example, history entry "Foo" with "foo" selected qualifies.
		// It then searches for the selection itself, using the previous action's options.
		if (  dt.hasSelection() && 
			  getFindHistory().size()>0 && 
			  getPreviousAction()!=null && 
			  getCurrentSelection()!=null && 
			  getCurrentSelection().equalsIgnoreCase(getFindHistory().get(0)) ) {
			result = ((ScriptEditor)dtView.getInternalFrame(dt.getSelection()).getEditor()).
				findNext(getCurrentSelection(),getPreviousAction().isCaseSensitive(),getPreviousAction().isWrapSearch());
		}
		
		// Any result other than OK beeps, including the case where the search was skipped.
		if (result != ScriptEditor.EditorResult.OK) {
			DialogUtilities.beep();
		}
	}
	
	public void findPrevious() {
		ScriptEditor.EditorResult result = ScriptEditor.EditorResult.FAILED;
		
		// Mirrors findNext but searches backwards.
		if (  dt.hasSelection() && 
			  getFindHistory().size()>0 && 
			  getPreviousAction()!=null && 
			  getCurrentSelection()!=null && 
			  getCurrentSelection().equalsIgnoreCase(getFindHistory().get(0)) ) {
			result = ((ScriptEditor)dtView.getInternalFrame(dt.getSelection()).getEditor()).
				findPrevious(getCurrentSelection(),getPreviousAction().isCaseSensitive(),getPreviousAction().isWrapSearch());
		}
		
		if (result != ScriptEditor.EditorResult.OK) {
			DialogUtilities.beep();
		}
	}
	
	public String getCurrentSelection() {
		String	result	= null;
		
		if (dt.hasSelection()) {
			// Null when no frame is selected; otherwise whatever the editor returns as its
			// selected text.
			result =((ScriptEditor)dtView.getInternalFrame(dt.getSelection()).getEditor()).getSelectedText();
		}
		return result;
	}
	
	private boolean isDialogShowing() {
		return isDialogShowing;
	}
	
	private void setDialogShowing(boolean isDialogShowing) {
		this.isDialogShowing = isDialogShowing;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by callers are seen here.
	 */
	public ArrayList<String> getFindHistory() {
		return findHistory;
	}
	
	public ArrayList<String> getReplaceHistory() {
		return replaceHistory;
	}
	
	private FindReplaceAction getPreviousAction() {
		return previousAction;
	}
	
	private void	setPreviousAction(FindReplaceAction	previousAction) {
		this.previousAction = previousAction;
	}
	
	public void	setActionCommand(FindReplaceAction	action) {
        int n = FindReplaceDialog.z;
        // Invalid actions are dropped without feedback; because the command holds one value, only
        // the matching handler runs.
        if (!action.isValid()) return;
        if (action.getActionCommand() == FindReplaceAction.FindReplaceActionCommand.FIND) {
            this.doFindAction(action);
            if (n == 0) return;
        }
        if (action.getActionCommand() == FindReplaceAction.FindReplaceActionCommand.REPLACE) {
            this.doReplaceAction(action);
            if (n == 0) return;
        }
        if (action.getActionCommand() == FindReplaceAction.FindReplaceActionCommand.REPLACE_FIND) {
            this.doReplaceFindAction(action);
            if (n == 0) return;
        }
        if (action.getActionCommand() == FindReplaceAction.FindReplaceActionCommand.REPLACE_ALL) {
            this.doReplaceAllAction(action);
            if (n == 0) return;
        }
        if (action.getActionCommand() != FindReplaceAction.FindReplaceActionCommand.CLOSE) return;
        this.doCloseAction();
    }
	
	private ScriptEditor.EditorResult doFindAction(FindReplaceAction	action) {
		ScriptEditor.EditorResult result = ScriptEditor.EditorResult.FAILED;
		
		// The action is recorded before the frame check, so its options are kept for repeat
		// searches even when no frame is selected.
		setPreviousAction(action);
		if (dt.hasSelection()) {
			DesktopIFrame	frame = dtView.getInternalFrame(dt.getSelection());
			if (action.isSearchForward()) {
				result = ((ScriptEditor)frame.getEditor()).
					findNext(action.getSearchString(),action.isCaseSensitive(),action.isWrapSearch());
				if (FindReplaceDialog.z != 0) {
					result = ((ScriptEditor)frame.getEditor()).
							findPrevious(action.getSearchString(),action.isCaseSensitive(),action.isWrapSearch());
				}
			}
			else {
				result = ((ScriptEditor)frame.getEditor()).
					findPrevious(action.getSearchString(),action.isCaseSensitive(),action.isWrapSearch());
			}
		}
		
		action.setResult(result);
		
		return result;
	}
	
	private ScriptEditor.EditorResult doReplaceAction(FindReplaceAction	action) {
		ScriptEditor.EditorResult result = ScriptEditor.EditorResult.FAILED;
		
		setPreviousAction(action);
		
		if (dt.hasSelection()) {
			result = ((ScriptEditor)dtView.getInternalFrame(dt.getSelection()).getEditor()).
				replaceSelectedText(action.getSearchString(),action.getReplaceString());
		}
		
		action.setResult(result);
		
		return result;
	}
	
	private ScriptEditor.EditorResult doReplaceFindAction(FindReplaceAction	action) {
		ScriptEditor.EditorResult result = ScriptEditor.EditorResult.FAILED;
		
		setPreviousAction(action);
		
		result = doReplaceAction(action);
		// The next match is searched only after a successful replace, so a failed replace leaves
		// FAILED as the action result.
		if (result==ScriptEditor.EditorResult.OK) {
			result = doFindAction(action);
		}
		
		action.setResult(result);
		
		return result;	
	}
	
	private int doReplaceAllAction(FindReplaceAction	action) {
		int result = 0;
		
		setPreviousAction(action);
		
		if (dt.hasSelection()) {
			result = ((ScriptEditor)dtView.getInternalFrame(dt.getSelection()).getEditor()).
					replaceAll(action.getSearchString(),action.getReplaceString(),action.isCaseSensitive());
		}
		
		// The editor returns a count: 3 replacements give OK with count 3, and none give FAILED
		// with count 0.
		action.setResult(result>0?ScriptEditor.EditorResult.OK:ScriptEditor.EditorResult.FAILED);
		action.setResultCount(result);

		return result;	
	}
	
	private void doCloseAction() {
		// The dialog reference is kept, and the next find call builds a new dialog.
		setDialogShowing(false);
	}
}
