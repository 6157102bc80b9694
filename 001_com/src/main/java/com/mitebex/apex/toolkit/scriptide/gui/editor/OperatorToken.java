/*
 * Token for assignment, arithmetic, logical, comparison and concatenation operators; the syntax
 * styler paints every OperatorToken with the operator attributes, whatever id it holds.
 */
package com.mitebex.apex.toolkit.scriptide.gui.editor;

import com.mitebex.foundation.utility.Validator;

public class OperatorToken extends Token {

	public enum ID {
		id_assign, id_plus, id_minus, id_mult, id_div, id_mod, id_and, id_or, 
		id_not, id_equal, id_not_equal, id_greater_than, id_greater_than_or_equal,
		id_less_than, id_less_than_or_equal, id_concat
	}

	private ID id;
	
	private static final String PREFIX = "".intern();

	
	public OperatorToken(ID id, int field, int offset) {
		super(field, offset);
		
		Validator.nonnull(id);
		this.id = id;
	}

	public ID getID() {
		return id;
	}
	
	/**
	 * Gives the id name, then a space, then the base token's string.
	 */
	public String toString() {
		return PREFIX + id + " " + super.toString();
	}	
}
