/*
 * Tree node that keeps a script package's name, description and type as properties of the base
 * Node, each stored under the tag Localization.getXMLTag returns for a decoded key. A node is
 * built either from values, which go through the setters, or from an XML element, in which case
 * the type is only parsed from its stored property on the first getType call. Equality accepts any
 * ScriptPackage and compares name, type and description.
 */
package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.toolkit.scriptide.util.Localization;

import org.w3c.dom.Element;

/**
 * Provides a tree node for script packages.
 */
public class ScriptPackageNode extends
		com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node
		implements ScriptPackage {

	private static final long serialVersionUID = -5172863790678903831L;

	/**
	 * Accessors pick entries by index (0 name, 1 description, 2 type), so reordering this array
	 * changes which property each accessor reads and writes.
	 */
	private static final String[] keys = { decode(""), // name
			decode(""), // description
			decode("") // type
	};
	/**
	 * Cached parsed type; it stays null for element-built nodes until getType parses the stored
	 * string.
	 */
	private ScriptPackageType type;

	public ScriptPackageNode(Integer id, String name, ScriptPackageType type,
			String description) {
		super(true);
		setId(id);
		setName(name);
		// setType calls type.toString(), so passing a null type throws NullPointerException here.
		setType(type);
		setDescription(description);
	}

	public ScriptPackageNode(Element element) {
		super(element, true);
	}

	@Override
	public void setName(String name) {
		setProperty(Localization.getXMLTag(keys[0]), name);
	}

	public void setType(ScriptPackageType type) {
		// getType rebuilds the type from this string with valueOf, so the round trip works only
		// while toString returns the constant's name.
		setProperty(Localization.getXMLTag(keys[2]), type.toString());
		this.type = type;
	}

	public void setDescription(String description) {
		// allow description to be empty if null is passed
		if (description == null) {
			description = "";
		}
		setProperty(Localization.getXMLTag(keys[1]), description);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ScriptPackage)) {
			return false;
		}

		ScriptPackage other = (ScriptPackage) obj;

		// Fields are compared in turn, and the first mismatch returns false.
		if (!getName().equals(other.getName())) {
			return false;
		}

		if (!getType().equals(other.getType())) {
			return false;
		}

		if (!getDescription().equals(other.getDescription())) {
			return false;
		}

		return true;
	}

	@Override
	public String getName() {
		return getProperty(Localization.getXMLTag(keys[0]));
	}

	@Override
	public ScriptPackageType getType() {
		if (type == null) {
			// valueOf throws IllegalArgumentException if the stored text is not a constant name.
			type = ScriptPackageType
					.valueOf(getProperty(Localization.getXMLTag(keys[2])));
		}

		return type;
	}

	@Override
	public String getDescription() {
		return getProperty(Localization.getXMLTag(keys[1]));
	}

	// XORs each character with a repeating five-value key
	private static String decode(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// The key slot is the index mod 5, so index 7 uses the third value, 79.
			int numKey = i % 5;
			if (numKey == 0) {
				chars[i] ^= 109;
			}
			else if (numKey == 1) {
				chars[i] ^= 126;
			}
			else if (numKey == 2) {
				chars[i] ^= 79;
			}
			else if (numKey == 3) {
				chars[i] ^= 109;
			}
			else {
				chars[i] ^= 12;
			}
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}

}
