/*
 * Puts a syntax-styled document in a text pane inside a scroll pane, sending clipboard work to the
 * pane and undo/redo to a SyntaxStyledUndoManager built on that pane. Find and replace read the
 * whole document into a string, locate matches there, then select the match in the pane.
 * Replacements edit the document itself, so each edit also passes through the document's
 * restyling. Because selecting a match leaves the caret at the match end, and searches start from
 * the caret, repeated finds step through the text.
 */
package com.mitebex.apex.toolkit.scriptide.gui.editor;

import com.mitebex.apex.toolkit.scriptide.datamodel.config.ConfigModel;
import com.mitebex.foundation.utility.Validator;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;

public class ScriptEditor implements Editor {

	private JScrollableTextPane editorPane;
	private SyntaxStyledUndoManager undoManager;
	private JScrollPane scrollPane;
	private SyntaxStyledDocument doc;

	
	/**
	 * The config supplies the default input attributes and the background, and the scroll pane
	 * copies that background so the area beyond the text matches.
	 */
	public ScriptEditor(SyntaxStyledDocument doc, ConfigModel config) {
		Validator.nonnull(doc);
		
		this.doc = doc;
		editorPane = new JScrollableTextPane(this.doc);
		editorPane.getInputAttributes().addAttributes(config.getEditorAttributes());
		editorPane.setBackground(config.getEditorBackground());
		
		scrollPane = new JScrollPane(editorPane);
		scrollPane.setBackground(editorPane.getBackground());
		
		undoManager = new SyntaxStyledUndoManager(editorPane);
	}
	
	@Override
	public JComponent getComponent() {
		return scrollPane;
	}
	
	@Override
	public void cut() {
		editorPane.cut();
	}

	@Override
	public void copy() {
		editorPane.copy();
	}
	
	@Override
	public void paste() {
		editorPane.paste();
	}

	@Override
	public boolean canUndo() {
		return undoManager.canUndo();
	}

	@Override
	public boolean canRedo() {
		return undoManager.canRedo();
	}

	@Override
	public void undo() {
		undoManager.undo();
	}
	
	@Override
	public void redo() {
		undoManager.redo();
	}

	@Override
	public String getSelectedText() {
		return editorPane.getSelectedText();
	}

	/**
	 * Returns OK and selects the match, END_OF_FILE when nothing is found, or FAILED when the text
	 * cannot be read.
	 */
	public EditorResult findNext(String queryText, boolean caseSensitive, boolean wrapAround) {
		EditorResult result = EditorResult.FAILED;
		
		String textToSearch;
		// full text document
		textToSearch = getDocumentText(0, doc.getLength());
		if (textToSearch != null) {
			int selectionStart = editorPane.getCaretPosition();
			int documentLength = textToSearch.length();
			int queryLength = queryText.length();
			int searchStart = editorPane.getCaretPosition();
			// The first pass accepts only matches from the caret to the end of the text.
			int nextMatch = getNextPosition(queryText, textToSearch, searchStart, documentLength, caseSensitive);

			// The wrap pass scans from 0 but accepts only matches starting at or before the caret;
			// for the text "ab ab", query "ab" and caret 5, the first pass finds nothing and the
			// wrap pass returns 0.
			if ((nextMatch < 0) && wrapAround) {
				searchStart = 0;
				int searchEnd = selectionStart;
				nextMatch = getNextPosition(queryText, textToSearch, searchStart, searchEnd, caseSensitive);
			}
			if (nextMatch >= 0) {
				result = EditorResult.OK;
				highlightSelection(nextMatch, queryLength);
			}
			else
				result = EditorResult.END_OF_FILE;
		}
		
		return result;
	}


	public EditorResult findPrevious(String queryText, boolean caseSensitive, boolean wrapAround) {
		EditorResult result = EditorResult.FAILED;
		String textToSearch;
		// full text document
		textToSearch = getDocumentText(0, doc.getLength());
		if (textToSearch != null) {
			int documentLength = textToSearch.length();
			int queryLength = queryText.length();
			int searchStart = editorPane.getCaretPosition();
			// The end bound of caret minus query length minus 1 skips the match that is now
			// selected; with "ab ab", the second "ab" selected and caret at 5, the bound is 2, so
			// the match at 0 is returned.
			int nextMatch = getPreviousPosition(queryText, textToSearch, 0, searchStart - queryLength - 1, caseSensitive);
			// The wrap pass looks for the last match between the caret and the document end; if it
			// also fails, START_OF_FILE is returned.
			if ((nextMatch < 0) && wrapAround) {
				int searchEnd = documentLength;
				nextMatch = getPreviousPosition(queryText, textToSearch, searchStart, searchEnd, caseSensitive);
			}
			if (nextMatch >= 0) {
				result = EditorResult.OK;
				highlightSelection(nextMatch, queryLength);
			}
			else
				result = EditorResult.START_OF_FILE;
		}
		
		return result;
	}

	
	/**
	 * Acts only when the highlighter holds exactly one highlight, taken as the selection, and
	 * gives FAILED otherwise; the text under it must equal oldText ignoring case, or NO_SELECT is
	 * returned.
	 */
	public EditorResult replaceSelectedText(String oldText, String newText) {
		EditorResult result = EditorResult.FAILED;
		// check selection
		if (editorPane.getHighlighter().getHighlights().length == 1) {
			// get highlight 
			Highlighter.Highlight sel = editorPane.getHighlighter().getHighlights()[0];
			String currentText = getDocumentText(sel.getStartOffset(), sel.getEndOffset()-sel.getStartOffset());
			if (currentText.equalsIgnoreCase(oldText))
				result = replaceDocumentText(sel.getStartOffset(), sel.getEndOffset(), newText);
			else
				result = EditorResult.NO_SELECT;
		}
		
		return result;
	}

	
	/**
	 * Finds matches in a lowercased copy of the text read once at the start, but replaces them in
	 * the live document, returning how many replacements were made.
	 */
	public int replaceAll(String oldText, String newText, boolean caseSensitive) {
		int count = 0;
		String textToSearch;
		
		// full text document
		textToSearch = getDocumentText(0, doc.getLength());
		if (textToSearch != null) {
			// case insensitive search, so all text in lower case
			String lowerText = textToSearch.toLowerCase();
			
			int index = 0;
			int lastIndex = 0;
			int replaceIndex = 0;
			while (index != -1) {
				// always case insensitive search
				index = lowerText.indexOf(oldText.toLowerCase(), index);
				
				if (index != -1) {
					// replaceIndex maps the match into the document, which earlier replacements
					// have shifted; with "a-a", old "a" and new "xyz", the first replacement
					// leaves replaceIndex at 3, then the second match at 2 adds 2-1, giving 4,
					// where that "a" now sits in "xyz-a".
					replaceIndex = replaceIndex + (index-lastIndex);
					
					// Case-sensitive mode still searches lowercased text and keeps only the
					// matches whose original text equals oldText exactly.
					if ((!caseSensitive) || 
							(caseSensitive && textToSearch.substring(index, index+oldText.length()).equals(oldText))) {
						count++;
						replaceDocumentText(replaceIndex, replaceIndex+oldText.length(), newText);
						
						index = index + oldText.length();
						lastIndex = index;
						
						replaceIndex = replaceIndex + newText.length();
					}
					else {
						index = index + oldText.length();
						lastIndex = index;

						// Skipped matches leave the document unchanged there, so the mapping moves
						// on by oldText's own length.
						replaceIndex = replaceIndex + oldText.length();
					}
				}
			}
		}
		
		return count;
	}

	
	/**
	 * Gives null instead of throwing when the range lies outside the document; find and replaceAll
	 * treat null as nothing to search.
	 */
	private String getDocumentText(int offset, int length) {
		String currentText;
		try {
			currentText = doc.getText(offset, length);
		} catch (BadLocationException e) {
			currentText = null;
		}
		return currentText;
	}

	
	/**
	 * Takes the first match at or after searchStart, and returns it only if it also starts no
	 * later than searchEnd, else -1.
	 */
	private int getNextPosition(String query, String text, int searchStart, int searchEnd, boolean caseSensitive) {
		int index = -1;
		int nextMatch = findNextPosition(query, text, searchStart, caseSensitive);
		if ((nextMatch >= searchStart) && (nextMatch <= searchEnd))
			index = nextMatch;
		return index;
	}


	/**
	 * Walks forward from searchStart one match at a time and keeps the last match within
	 * searchEnd, or -1 if there is none.
	 */
	private int getPreviousPosition(String query, String text, int searchStart, int searchEnd, boolean caseSensitive) {
		int index = -1;
		int currentPosition = findNextPosition(query, text, searchStart, caseSensitive);
		// first match in text is before the max search position?
		if ((currentPosition != -1) && (currentPosition < searchEnd))
			// ok take the first match as starting point
			index = currentPosition;
		
		// is there a higher match?
		while (currentPosition <= searchEnd) {
			// Searching from one past the current match also finds a next match that overlaps it.
			int nextMatch = findNextPosition(query, text, currentPosition+1, caseSensitive);
			if ((nextMatch > currentPosition) && (nextMatch <= searchEnd)) {
				// yes
				index = nextMatch;
				currentPosition = nextMatch;
			}
			else {
				if ((nextMatch == -1) || (nextMatch > searchEnd))
					// no, stop it
					break;
			}
		}
		
		return index;
	}


	/**
	 * Returns String.indexOf's result, so -1 means there is no match at or after searchStart.
	 */
	private int findNextPosition(String query, String text, int searchStart, boolean caseSensitive) {
		if (caseSensitive)
			return text.indexOf(query, searchStart);
		// case insensitive search
		return text.toLowerCase().indexOf(query.toLowerCase(), searchStart);
	}

	
	/**
	 * Reads the attributes at start before removing, so the inserted text takes the replaced
	 * text's attributes; both remove and insert restyle the lines they touch. Selects the new text
	 * and returns OK, or FAILED on a bad location.
	 */
	private EditorResult replaceDocumentText(int start, int end, String text) {
		EditorResult result = EditorResult.FAILED;
		// get character attributes from cursor start
		Element ce = doc.getCharacterElement(start);
		AttributeSet attrSet = ce.getAttributes();
		try {
			doc.remove(start, end-start);
			doc.insertString(start, text, attrSet);
			
			result = EditorResult.OK;
			highlightSelection(start, text.length());
		} catch (BadLocationException e) {
			result = EditorResult.FAILED;
		}
		return result;
	}
	
	
	/**
	 * Focuses the pane first so the selection shows; selecting leaves the caret at start+length,
	 * which is where the next find begins.
	 */
	private void highlightSelection(int start, int length) {
		if (!editorPane.hasFocus())
			editorPane.requestFocus(true);
		editorPane.setSelectionStart(start);
		editorPane.setSelectionEnd(start+length);
	}
	
	/**
	 * START_OF_FILE and END_OF_FILE report failed finds, and NO_SELECT reports a selection whose
	 * text differs from the expected text.
	 */
	public enum EditorResult {
		OK, FAILED, NO_SELECT, START_OF_FILE, END_OF_FILE
	}
}
