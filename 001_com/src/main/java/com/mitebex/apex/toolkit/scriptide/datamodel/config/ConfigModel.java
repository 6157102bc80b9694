/*
 * Builds the script editor's text styles from an XML configuration file. Editor text is read
 * first, and every other kind of text starts as a copy of it, overridden by whatever attributes
 * its own element sets. All values are fixed once the constructor finishes, and the getters hand
 * out the stored attribute sets.
 */
package com.mitebex.apex.toolkit.scriptide.datamodel.config;

import com.mitebex.foundation.utility.FileUtilities;
import com.mitebex.foundation.utility.TextUtilities;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The editor's appearance, read from the configuration file: one element for each kind of text
 * (editor, keyword, operator, literal, variable, comment, label, parenthesis, subroutine) whose
 * attributes give its font family, size, bold, italic and foreground colour ("r,g,b"); the editor
 * element also gives the background colour. A kind that the file leaves out looks like editor text.
 */
public class ConfigModel {

	/**
	 * Kept as SimpleAttributeSet because it seeds the copies that read makes for every other kind.
	 */
	private final SimpleAttributeSet editor;
	private final AttributeSet keyword;
	private final AttributeSet operator;
	private final AttributeSet literal;
	private final AttributeSet variable;
	private final AttributeSet comment;
	private final AttributeSet label;
	private final AttributeSet parenthesis;
	private final AttributeSet subroutine;
	private final Color editorBackground;

	public ConfigModel(File file) throws IOException {
		Element root = FileUtilities.loadXML(file);
		// Must be read before the other kinds, which copy it as their base.
		editor = read(root, "editor", new SimpleAttributeSet());
		Element editorElement = find(root, "editor");
		// DOM returns an empty string for an absent attribute, so an empty or missing background
		// and a missing editor element both give white.
		editorBackground = editorElement == null || editorElement.getAttribute("background").length() == 0
				? Color.WHITE : TextUtilities.parseColor(editorElement.getAttribute("background"));
		// Each kind is a copy of the editor set, so a keyword element giving only bold="true"
		// keeps the editor's family, size and colour.
		keyword = read(root, "keyword", editor);
		operator = read(root, "operator", editor);
		literal = read(root, "literal", editor);
		variable = read(root, "variable", editor);
		comment = read(root, "comment", editor);
		label = read(root, "label", editor);
		parenthesis = read(root, "parenthesis", editor);
		subroutine = read(root, "subroutine", editor);
	}

	/**
	 * getElementsByTagName searches every descendant in document order, so the first element with
	 * the tag at any depth wins and later duplicates are ignored.
	 */
	private static Element find(Element root, String tag) {
		NodeList list = root.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : (Element) list.item(0);
	}

	/**
	 * An attribute that is empty or absent keeps the value copied from base.
	 */
	private static SimpleAttributeSet read(Element root, String tag, AttributeSet base) {
		SimpleAttributeSet set = new SimpleAttributeSet(base);
		Element element = find(root, tag);
		if (element == null) {
			return set;
		}
		if (element.getAttribute("family").length() > 0) {
			StyleConstants.setFontFamily(set, element.getAttribute("family"));
		}
		if (element.getAttribute("size").length() > 0) {
			// A size that is not a plain integer, such as "12pt", throws NumberFormatException out
			// of the constructor.
			StyleConstants.setFontSize(set, Integer.parseInt(element.getAttribute("size")));
		}
		if (element.getAttribute("bold").length() > 0) {
			// Boolean.parseBoolean gives true only for "true" in any case. For example, bold="yes"
			// sets bold to false and overrides the base.
			StyleConstants.setBold(set, Boolean.parseBoolean(element.getAttribute("bold")));
		}
		if (element.getAttribute("italic").length() > 0) {
			StyleConstants.setItalic(set, Boolean.parseBoolean(element.getAttribute("italic")));
		}
		if (element.getAttribute("foreground").length() > 0) {
			StyleConstants.setForeground(set, TextUtilities.parseColor(element.getAttribute("foreground")));
		}
		return set;
	}

	public AttributeSet getEditorAttributes() {
		return editor;
	}

	public Color getEditorBackground() {
		return editorBackground;
	}

	public AttributeSet getKeywordAttributes() {
		return keyword;
	}

	public AttributeSet getOperatorAttributes() {
		return operator;
	}

	public AttributeSet getLiteralAttributes() {
		return literal;
	}

	public AttributeSet getVariableAttributes() {
		return variable;
	}

	public AttributeSet getCommentAttributes() {
		return comment;
	}

	public AttributeSet getLabelAttributes() {
		return label;
	}

	public AttributeSet getParenthesisAttributes() {
		return parenthesis;
	}

	public AttributeSet getSubroutineAttributes() {
		return subroutine;
	}
}
