/*
 * Marks a named variable in script text and tags it as belonging either to the script or to an
 * object. The name sets the token's length through the Token value constructor, and toString puts
 * the kind before the inherited text.
 */
package com.mitebex.apex.toolkit.scriptide.gui.editor;

import com.mitebex.foundation.utility.Validator;

public class VariableToken extends Token {
	private static final String prefix = decode("");
	// Enums
	public enum ID {
		id_script_variable,
		id_object_variable
	}
	// Fields
	private ID id;
	
	// Methods
	public ID	getID() {
		return id;
	}
	
	public String toString() {
		StringBuilder str = new StringBuilder(prefix).append(id).append(" ").append(super.toString());
		return str.toString();
	}
	
	// Contructors
	public VariableToken(ID id,int offset,String name) {
		// The name is checked by the Token constructor before the kind is checked here, so a null
		// name is caught first.
		super(offset,name);
		Validator.nonnull(id);
		this.id = id;
	}

    // XORs each character with a repeating five-value key
    private static String decode(String string) {
        char[] cArray = string.toCharArray();
        for (int n = 0; n < cArray.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 6;
                    break;
            }
            cArray[n] = (char) (cArray[n] ^ key);
        }
        return new String(cArray).intern();
    }
}
