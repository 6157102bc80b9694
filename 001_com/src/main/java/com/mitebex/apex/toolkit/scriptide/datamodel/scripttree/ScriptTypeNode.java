/*
 * Tree node for a script type, whose type is the only stored property. The name is always derived
 * from the type and cannot be set. Element-built nodes parse the type lazily on first access, and
 * two nodes are equal only when both are ScriptTypeNodes with equal types.
 */
package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;

import org.w3c.dom.Element;

/**
 * Provides a tree node for script types
 */
public class ScriptTypeNode extends Node {

	private static final long serialVersionUID = -2128795927724555292L;

	/**
	 * Index 0 is the property tag for the type, and index 1 is the message key for the exception
	 * thrown by setName.
	 */
	private static final String[] keys = { decode(""), // type
			decode("") // if you try set name
	};
	private ScriptType type;

	public ScriptTypeNode(ScriptType type) {
		super(true);
		setType(type);
	}

	public ScriptTypeNode(Element element) {
		super(element, true);
	}

	@Override
	public String getName() {
		return getType().toString();
	}

	@Override
	public void setName(String name) {
		// Renaming is refused with IllegalStateException, and the attempted name goes into the
		// message.
		throw StandardExceptions.newInstance(IllegalStateException.class, keys[1],
				name);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ScriptTypeNode)) {
			return false;
		}

		ScriptTypeNode other = (ScriptTypeNode) obj;

		// Only the type is compared, so nodes with the same type are equal whatever else they
		// hold.
		if (!getType().equals(other.getType())) {
			return false;
		}

		return true;
	}

	public ScriptType getType() {
		if (type == null) {
			// Parsed once, then cached; valueOf fails on text that is not a constant name.
			type = ScriptType
					.valueOf(getProperty(Localization.getXMLTag(keys[0])));
		}

		return type;
	}

	/**
	 * Private, so the type cannot change after construction.
	 */
	private void setType(ScriptType type) {
		setProperty(Localization.getXMLTag(keys[0]), type.toString());
		this.type = type;
	}

	// XORs each character with a repeating five-value key
	private static String decode(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Uses the same slot-by-index scheme as the package node, but with different values.
			int numKey = i % 5;
			if (numKey == 0) {
				chars[i] ^= 90;
			}
			else if (numKey == 1) {
				chars[i] ^= 10;
			}
			else if (numKey == 2) {
				chars[i] ^= 45;
			}
			else if (numKey == 3) {
				chars[i] ^= 112;
			}
			else {
				chars[i] ^= 86;
			}
		}
		return new String(chars).intern();
	}

}
