package com.mitebex.apex.toolkit.scriptide.util;

/**
 * Builds an exception of the given type with a localized message from its key and arguments.
 */
public class StandardExceptions
{
	public static <T extends Exception> T newInstance(Class<T> type, String key, Object... arguments)
	{
		String message = StandardMessages.newInstance(key, arguments);
		try
		{
			return type.getConstructor(String.class).newInstance(message);
		}
		catch (ReflectiveOperationException x)
		{
			throw new IllegalArgumentException(message, x);
		}
	}
}
