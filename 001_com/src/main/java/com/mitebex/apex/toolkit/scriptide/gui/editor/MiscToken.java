/*
 * Token for identifiers, labels, comments, punctuation and other lexemes; the styler gives
 * distinct attributes only to the comment, label, parenthesis and subroutine ids, and default
 * editor attributes to the rest.
 */
package com.mitebex.apex.toolkit.scriptide.gui.editor;

import com.mitebex.foundation.utility.Validator;

public class MiscToken extends Token {

	public enum ID {
		id_unknown, id_identifier, id_label, id_comment, id_par, id_comma,
		id_colon, id_doublecolon, id_dot, id_subroutine
	}

	private ID id;
	
	private static final String PREFIX = "".intern();

	
	public MiscToken(ID id, int field, int offset) {
		super(field, offset);
		
		Validator.nonnull(id);
		this.id = id;
	}
	
	/**
	 * Takes the offset as a String and forwards it unchanged to the Token base.
	 */
	public MiscToken(ID id, int field, String offset) {
		super(field, offset);
		
		Validator.nonnull(id);
		this.id = id;
	}

	public ID getID() {
		return id;
	}

	public String toString() {
		return PREFIX + id + " " + super.toString();
	}	
}
