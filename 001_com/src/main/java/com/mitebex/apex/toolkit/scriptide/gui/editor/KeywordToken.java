/*
 * Token for a script keyword, holding which keyword it is next to the field and offset kept by the
 * Token base; the syntax styler paints every KeywordToken with the keyword attributes.
 */
package com.mitebex.apex.toolkit.scriptide.gui.editor;

import com.mitebex.foundation.utility.Validator;

public class KeywordToken extends Token {

	public enum ID {
		id_if, id_elseif, id_else, id_endif, id_gosub, id_sleep, id_wait, id_until, id_exists, id_empty, id_exit, id_return, 
		id_print, id_oprint, id_new, id_call, id_for, id_endfor, id_while, id_endwhile, id_import, id_format
	}

	private ID id;
	
	private static final String PREFIX = "".intern();

	
	public KeywordToken(ID id, int field, int offset) {
		super(field, offset);
		
		Validator.nonnull(id);
		this.id = id;
	}

	public ID getID() {
		return id;
	}

	/**
	 * Gives the enum constant name, then a space, then the base token's string.
	 */
	public String toString() {
		return PREFIX + id + " " + super.toString();
	}	
}
