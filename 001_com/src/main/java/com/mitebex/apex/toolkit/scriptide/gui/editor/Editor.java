/*
 * Contract for an editor shown in the GUI: its Swing component, clipboard actions, undo and redo,
 * and the selected text.
 */
package com.mitebex.apex.toolkit.scriptide.gui.editor;

import javax.swing.JComponent;

public interface Editor {
	public JComponent getComponent();

	public void cut();
	public void copy();
	public void paste();
	public boolean canUndo();
	public boolean canRedo();
	public void undo();
	public void redo();
	
	public String getSelectedText();

}
