package com.mitebex.apex.toolkit.scriptide.util;

import java.text.MessageFormat;

/**
 * Builds a localized message from its key and arguments.
 */
public class StandardMessages
{
	public static String newInstance(String key, Object... arguments)
	{
		return MessageFormat.format(Localization.getMessage(key), arguments);
	}
}
