package com.mitebex.apex.toolkit.scriptide.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the localized labels, messages, mnemonics and XML tags of the script IDE by key. A key that
 * no bundle holds stands for itself.
 */
public class Localization
{
	private static final String LABELS = "com.mitebex.apex.toolkit.scriptide.util.labels";
	private static final String MESSAGES = "com.mitebex.apex.toolkit.scriptide.util.messages";
	private static final String XML_TAGS = "com.mitebex.apex.toolkit.scriptide.util.xmltags";
	private static final String MNEMONIC_SUFFIX = "_mnemonic";

	public static String getLabel(String key)
	{
		return lookup(LABELS, key);
	}

	public static String getMessage(String key)
	{
		return lookup(MESSAGES, key);
	}

	public static String getXMLTag(String key)
	{
		return lookup(XML_TAGS, key);
	}

	/**
	 * @return The mnemonic of the label, or the label's first character when it has none.
	 */
	public static int getMnemonic(String key)
	{
		String mnemonic = lookup(LABELS, key + MNEMONIC_SUFFIX);
		if (mnemonic.equals(key + MNEMONIC_SUFFIX))
		{
			mnemonic = getLabel(key);
		}
		return mnemonic.length() == 0 ? 0 : Character.toUpperCase(mnemonic.charAt(0));
	}

	private static String lookup(String bundle, String key)
	{
		try
		{
			return ResourceBundle.getBundle(bundle).getString(key);
		}
		catch (MissingResourceException x)
		{
			return key;
		}
	}
}
