/*
 * Token for boolean, number, float or string literals; its offset argument is a String, passed
 * unchanged to the Token base.
 */
package com.mitebex.apex.toolkit.scriptide.gui.editor;

import com.mitebex.foundation.utility.Validator;

public class LiteralToken extends Token {

	public enum ID {
		id_boolean, id_number, id_float, id_string
	}

	private ID id;
	
	private static final String PREFIX = "".intern();
	
	public LiteralToken(ID id, int field, String offset) {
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
