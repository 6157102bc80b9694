package com.mitebex.apex.toolkit.scriptide.gui.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Manages the undo history of a given JTextComponent by aggregating
 * like UndoableEditEvents and installing a single CompoundEdit.
 * Continuous entry or deletion of text are aggregated into one event.
 */
public class SyntaxStyledUndoManager extends UndoManager implements UndoableEditListener
{
	private static final long serialVersionUID = 1596949718484792187L;
	
	// Fields
	public CompoundEdit compoundEdit;
	private JTextComponent editor;
	private int lastOffset;
	
	
	// Constructors
	public SyntaxStyledUndoManager(JTextComponent editor)
	{
		super();
		this.editor = editor;
		editor.getDocument().addUndoableEditListener(this);
	}
	
	
	// Methods
	public void undoableEditHappened(UndoableEditEvent event)
	{
		if(compoundEdit == null)
		{
			compoundEdit = startCompoundEdit(event.getEdit());
			return;
		}
		AbstractDocument.DefaultDocumentEvent edit	= (AbstractDocument.DefaultDocumentEvent)event.getEdit();
		int					 delta	= editor.getCaretPosition() - lastOffset;
		
		// Is it a single keypress or CHANGE event?
		if(Math.abs(delta) == 1 || edit.getType().equals(DocumentEvent.EventType.CHANGE))
		{
			// Add it to current compound edit
			compoundEdit.addEdit(event.getEdit());
			lastOffset += delta;
			return;
		}
		compoundEdit.end(); // End the compound edit (moved to say, new line or pasting text)
		compoundEdit = startCompoundEdit(event.getEdit());	// Start a new compound edit
	}
	
	
	private CompoundEdit startCompoundEdit(UndoableEdit edit)
	{
		lastOffset = editor.getCaretPosition();
		compoundEdit = new InternalCompoundEdit();
		compoundEdit.addEdit(edit);
		addEdit(compoundEdit);
		return compoundEdit;
	}
	
	
	// Internal Classes
	class InternalCompoundEdit extends CompoundEdit
	{
		private static final long serialVersionUID = 2972394859500895019L;

		public boolean isInProgress()
		{
			// Reported as finished so it can be undone while still collecting edits
			return false;
		}
		
		public void undo() throws CannotUndoException
		{
			if(compoundEdit != null) compoundEdit.end();
			super.undo();
			compoundEdit = null;
		}
	}
}
