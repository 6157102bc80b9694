package com.mitebex.apex.model.notifications;

/**
 * 
 * Values to limit which events are handled by Notification Templates.
 *
 */
public enum NotificationType
{
	INITIATION,
	
	CONCLUSION,
	
	SUBSCRIPTION;
	
	
	/**
	 * Matching ignores case; null is never equal, so it returns false.
	 */
	public static boolean isValidNotificationType(String type)
	{
		boolean isValid = false;
		
		for (NotificationType t : NotificationType.values())
		{
			if (t.name().equalsIgnoreCase(type))
			{
				isValid = true;
				break;
			}
		}
		
		return isValid;
	}
}
