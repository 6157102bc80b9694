/*
 * Maps three notification priority levels to foundation Priority values, to display text and to a
 * Kafka priority string, with each constant overriding the methods it needs. Conversion runs both
 * ways: toPriority goes out, while valueOf(Priority) and toEnum(String) come back. The description
 * strings are static fields that are read only when getDescription is called.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.foundation.type.Priority;

import java.io.Serializable;

public enum NotificationPriority implements Serializable
{
	LOW
	{
		public String getDescription()
		{
			return LOW_DESCRIPTION;
		}
		@Override
		public Priority toPriority() 
		{
			return Priority.LOW;
		}
		@Override
		public String getKafkaPriority() {
			return Priority.LOW.getName().toLowerCase();
		}
	},

	MEDIUM
	{
		public String getDescription()
		{
			return MEDIUM_DESCRIPTION;
		}
		@Override
		public Priority toPriority() 
		{
			return Priority.MEDIUM;
		}
		@Override
		public String getKafkaPriority() {
			// Medium returns the fixed text "med", while the other two levels derive their text
			// from the Priority name.
			return "med";
		}
	},

	HIGH
	{
		public String getDescription()
		{
			return HIGH_DESCRIPTION;
		}
		@Override
		public Priority toPriority() 
		{
			return Priority.HIGH;
		}
		@Override
		public String getKafkaPriority() {
			return Priority.HIGH.getName().toLowerCase();
		}		
	};

	/**
	 * Display order matches the declaration order, from low to high.
	 */
	private static NotificationPriority[] displayOrder = { LOW, MEDIUM, HIGH };

	@Override
	public String toString()
	{
		return getName();
	}

	public String getName()
	{
		return name();
	}
	
	public String getDescription()
	{
		return "Description Needed";
	}
	
	public String getKafkaPriority()
	{
		return "Override this";
	}
	
	/**
	 * Every constant overrides this, so the exception is reached only by a constant that is added
	 * without its own body.
	 */
	public Priority toPriority()
	{
		throw new RuntimeException("not implemented");
	}

	public String getFormattedName()
	{
		StringBuffer buffer = new StringBuffer(getName());
		boolean capitalizeNext = false;
		// Index 0 keeps its case. After it, underscores become spaces, the letter after an
		// underscore is upper-cased and the rest are lower-cased, so "MEDIUM" becomes "Medium".
		for (int i = 1; i < buffer.length(); i++)
		{
			char c = buffer.charAt(i);
			if (c == '_')
			{
				buffer.setCharAt(i, ' ');
				capitalizeNext = true;
			}
			else if (capitalizeNext)
			{
				buffer.setCharAt(i, Character.toUpperCase(c));
				capitalizeNext = false;
			}
			else buffer.setCharAt(i, Character.toLowerCase(c));
		}
		return buffer.toString();
	}

	public static NotificationPriority[] getDisplayValues()
	{
		return displayOrder;
	}

	protected static String LOW_DESCRIPTION = "Use for All Events";
	protected static String MEDIUM_DESCRIPTION = "Use for Medium and High Events";
	protected static String HIGH_DESCRIPTION = "Use for High Events Only";
	

	public static NotificationPriority valueOf(Priority priority)
	{
		if (priority == null) throw new IllegalArgumentException("null priority");
		if (priority == Priority.LOW) return LOW;
		if (priority == Priority.MEDIUM) return MEDIUM;
		if (priority == Priority.HIGH) return HIGH;
		// CRITICAL folds into HIGH, so valueOf(Priority.CRITICAL).toPriority() gives
		// Priority.HIGH.
		if (priority == Priority.CRITICAL) return HIGH;
		
		throw new IllegalArgumentException("unknown priority: " + priority);
	}

	public static NotificationPriority toEnum(String i_notificationPriority)
	{
		NotificationPriority l_result = null;
		
		// Null or empty input yields null. Whitespace-only input passes this check, trims to
		// empty, and then fails in Enum.valueOf.
		if (i_notificationPriority != null && (!i_notificationPriority.isEmpty()))
		{
	    i_notificationPriority = i_notificationPriority.trim();
			i_notificationPriority = i_notificationPriority.toUpperCase();
			// Enum.valueOf throws IllegalArgumentException for any name other than LOW, MEDIUM or
			// HIGH; for example, " med " becomes "MED" and fails.
			l_result = Enum.valueOf(NotificationPriority.class, i_notificationPriority);
		}
    
		return l_result;
	}
}
