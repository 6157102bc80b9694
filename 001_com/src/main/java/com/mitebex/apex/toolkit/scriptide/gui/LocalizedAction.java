package com.mitebex.apex.toolkit.scriptide.gui;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
abstract class LocalizedAction extends AbstractAction {
	private static final long serialVersionUID = 6063969053369639386L;
	private String baseName;
	private static final Logger logger = Logger
			.getLogger(LocalizedAction.class);

	/**
	 * LocalizedAction constructor
	 * 
	 * @param baseName
	 *            - baseName of resource bundle
	 */
	protected LocalizedAction(String baseName) {
		super();
		this.baseName = baseName;

	}

	/**
	 * Reads the values of this action from the resource bundle. Entries that
	 * are missing from the bundle are skipped; a key code that is not a field
	 * of KeyEvent is reported as a RuntimeException.
	 */
	protected void setActionResource() {
		/* locate resourceBundle base name */
		ResourceBundle ob = ResourceBundle.getBundle(baseName, Locale.US);
		try {
			putValue(strings[10], KeyStroke.getKeyStroke(((java.lang.String) ob
					.getString(strings[11])).trim()));
		} catch (MissingResourceException e) {
			logger.debug(e.toString(), e);
		}
		try {
			putValue(strings[6], ((java.lang.String) ob.getString(strings[5]))
					.trim());
		} catch (MissingResourceException e) {
			logger.debug(e.toString(), e);
		}
		/* key code is looked up by its KeyEvent field name */
		try {
			Field tmpField = KeyEvent.class.getField(((java.lang.String) ob
					.getString(strings[0])).trim());
			putValue(strings[3], Integer.valueOf(tmpField.getInt(null)));
		} catch (MissingResourceException e) {
			logger.debug(e.toString(), e);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		try {
			putValue(strings[8], ((java.lang.String) ob.getString(strings[4]))
					.trim());
		} catch (MissingResourceException e) {
			logger.debug(e.toString(), e);
		}
		try {
			putValue(strings[9], ((java.lang.String) ob.getString(strings[1]))
					.trim());
		} catch (MissingResourceException e) {
			logger.debug(e.toString(), e);
		}
		/* icon is loaded from the system class path */
		try {
			putValue(strings[7], new ImageIcon(ClassLoader
					.getSystemClassLoader().getResource(
							((java.lang.String) ob.getString(strings[2]))
									.trim())));
		} catch (MissingResourceException e) {
			logger.debug(e.toString(), e);
		}
	}

	private static final String[] strings;
	static {
		// each entry is stored XOR-ed with a repeating five-value key
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] strs = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 5) {
				case 0:
					key = 107;
					break;
				case 1:
					key = 75;
					break;
				case 2:
					key = 107;
					break;
				case 3:
					key = 16;
					break;
				default:
					key = 82;
					break;
				}
				chars[j] = (char) (chars[j] ^ key);
			}
			strs[i] = new String(chars).intern();
		}
		strings = strs;
	}
}
