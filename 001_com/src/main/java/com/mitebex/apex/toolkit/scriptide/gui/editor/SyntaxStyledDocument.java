/*
 * Styled document that repaints script syntax after every insert and remove. Each edit is widened
 * to whole logical lines, where a newline after a trailing backslash does not end the line. The
 * lexer then runs over that slice, and each token gets attributes from the config by token class,
 * and for MiscToken by id. Any token not matched there is reset to the editor attributes.
 */
package com.mitebex.apex.toolkit.scriptide.gui.editor;

import com.mitebex.apex.toolkit.scriptide.datamodel.config.ConfigModel;
import com.mitebex.apex.toolkit.scriptide.gui.ErrorHandler;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

import org.apache.log4j.Logger;

public class SyntaxStyledDocument extends DefaultStyledDocument {

	private static final long serialVersionUID = 5396319681408062595L;
	private static final Logger logger = Logger.getLogger(SyntaxStyledDocument.class);
	
	private ConfigModel config;
	

	public SyntaxStyledDocument(ConfigModel config) {
		setConfig(config);
		// Applies the editor attributes as paragraph attributes over the document, which is still
		// empty at this point.
		setParagraphAttributes(0, getLength(), config.getEditorAttributes(), false);
	}

	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		super.insertString(offset, str, a);
      
		// Restyles after the base insert, so the lexer sees the new text.
		styleTextArea(offset, str.length());
	}

	public void remove(int offset, int len) throws BadLocationException {
		super.remove(offset, len);

		// A removal adds no text, so only the lines around the join point are restyled (length 0).
		styleTextArea(offset, 0);
	}

	
	/**
	 * Reads the whole text, widens offset..offset+length to logical line bounds, and styles from
	 * the start through endOffset inclusive, clamped to the document length; errors are logged or
	 * reported, not rethrown.
	 */
	private void styleTextArea(int offset, int length) throws BadLocationException {
		try {
			String textComplete = getText(0, getLength());
			// find last newLine
			int startOffset = getStartOffset(textComplete, offset);
			// look for the next line
			int endOffset = getEndOffset(textComplete, offset+length);
	      	
	        // endOffset+1 takes in the line's closing newline.
	        if (startOffset <= endOffset)
	          	styleElements(startOffset, textComplete.substring(startOffset, ((endOffset+1) >= getLength())?getLength():endOffset+1));
      	}
      	catch (BadLocationException ble) {
      		logger.error(ble.toString(), ble);
      	}
      	catch (IOException ioe) {
      		ErrorHandler.nonfatalInform(null, ioe);
      	}
	}

	
	/**
	 * Clamps offset into the text and steps back over newlines there, then moves back to a newline
	 * that does not follow a trailing backslash. For "a", a backslash, a newline and "b" with
	 * offset on "b", the newline at 2 follows a backslash, so the start goes on to 0.
	 */
	private int getStartOffset(String text, int offset) {
		int startOffset = offset;
		if (offset >= text.length())
			startOffset = text.length()-1;
		
		while (startOffset > 0) {
			if (text.charAt(startOffset) == '\n')
				startOffset--;
			else
				break;
		}
      
		// new lines that are escaped do not end the range
		while ((startOffset > 0) && ((text.charAt(startOffset) != '\n')
				|| text.substring(0, startOffset).trim().endsWith("\\")))
			startOffset--;
        
		return resetRange(startOffset, text.length());
	}

	
	/**
	 * Steps over newlines at offset (unless offset is 0), then moves forward to a newline that
	 * does not follow a trailing backslash; for "x=1\ny=2" with offset 1, it stops at the newline
	 * at 3.
	 */
	private int getEndOffset(String text, int offset) {
		int endOffset = offset;

		while ((endOffset > 0) && (endOffset < text.length()) && (text.charAt(endOffset) == '\n'))
			endOffset++;

		// new lines that are escaped do not end the range
		while ((endOffset >= 0) && (endOffset < text.length()) && ((text.charAt(endOffset) != '\n')
				|| text.substring(0, endOffset).trim().endsWith("\\")))
			endOffset++;

		return resetRange(endOffset, text.length());
	}


	/**
	 * Clamps into 0..maxOffset-1, and gives 0 for empty text, where maxOffset is 0.
	 */
	private int resetRange(int offset, int maxOffset) {
		int localOffset = ((offset >= maxOffset)?maxOffset-1:offset);
		
		return (localOffset < 0)?0:localOffset;
	}
	
	
    /**
     * Token offsets are relative to the slice, so adding offset maps them into the document; the
     * loop runs until yylex returns null. Comment tokens get comment attributes on all but their
     * last character.
     */
    private void styleElements(int offset, String text) throws IOException {
    	Lexer l = new Lexer(new StringReader(text));
    	
    	Token t = l.yylex();
    	while (t != null) {
    		int tokenOffset = offset+t.getOffset();
    		if (t instanceof KeywordToken)
    			setCharacterAttributes(tokenOffset, t.getLength(), getConfig().getKeywordAttributes(), false);
    		else if (t instanceof OperatorToken)
    			setCharacterAttributes(tokenOffset, t.getLength(), getConfig().getOperatorAttributes(), false);
    		else if (t instanceof LiteralToken)
    			setCharacterAttributes(tokenOffset, t.getLength(), getConfig().getLiteralAttributes(), false);
    		else if (t instanceof VariableToken)
    			setCharacterAttributes(tokenOffset, t.getLength(), getConfig().getVariableAttributes(), false);
    		else if ((t instanceof MiscToken) && (((MiscToken)t).getID() == MiscToken.ID.id_comment))
    			setCharacterAttributes(tokenOffset, t.getLength()-1, getConfig().getCommentAttributes(), false);
    		else if ((t instanceof MiscToken) && (((MiscToken)t).getID() == MiscToken.ID.id_label))
    			setCharacterAttributes(tokenOffset, t.getLength(), getConfig().getLabelAttributes(), false);
    		else if ((t instanceof MiscToken) && (((MiscToken)t).getID() == MiscToken.ID.id_par))
    			setCharacterAttributes(tokenOffset, t.getLength(), getConfig().getParenthesisAttributes(), false);
    		else if ((t instanceof MiscToken) && (((MiscToken)t).getID() == MiscToken.ID.id_subroutine))
    			setCharacterAttributes(tokenOffset, t.getLength(), getConfig().getSubroutineAttributes(), false);
    		else
    			setCharacterAttributes(tokenOffset, t.getLength(), getConfig().getEditorAttributes(), false);
    			
    		t = l.yylex();
    	}
    }
    
    
	private ConfigModel getConfig() {
		return config;
	}

	private void setConfig(ConfigModel config) {
		this.config = config;
	}
}
