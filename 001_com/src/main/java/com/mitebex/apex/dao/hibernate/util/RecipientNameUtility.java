/*
 * Formats a display name for a recipient from category text and name parts. The category selects
 * which parts are used, and the longer overload adds the company in brackets.
 */
package com.mitebex.apex.dao.hibernate.util;

import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.foundation.utility.StringUtility;

/**
 * Util to format recipient names based on recipient category and team name.
 */
public class RecipientNameUtility
{

	public String getRecipientName(String companyName, String cat, String targetName, String subTargetName, String firstName,
			String lastName, String deviceName)
	{
		// For example, team "Ops" with sub-target "Night" and company "Acme" gives "Ops - Night
		// [Acme]".
		return getRecipientName(cat, targetName, subTargetName, firstName, lastName, deviceName) + " [" + companyName + "]";
	}

	public String getRecipientName(String cat, String targetName, String subTargetName, String firstName, String lastName, String deviceName)
	{
		// A null category or "SOURCE" gives null instead of a name.
		if (cat == null || cat.equals("SOURCE"))
		{
			return null;
		}

		// valueOf throws IllegalArgumentException for text that is not a RecipientCategory
		// constant name.
		RecipientCategory category = RecipientCategory.valueOf(cat);

		switch (category)
		{
			case GROUP:
				return buildTargetRecipientName(targetName);
			case TEAM:
				return buildTeamRecipientName(targetName, subTargetName);
			case DYNAMIC_TEAM:
				return buildTargetRecipientName(targetName);
			case PERSON:
				return buildPersonRecipientName(firstName, lastName, targetName);
			case DEVICE:
				return buildDeviceRecipientName(firstName, lastName, deviceName);
		}

		// Categories not handled in the switch fall back to the target name.
		return buildTargetRecipientName(targetName);
	}

	private String buildTargetRecipientName(String targetName)
	{
		// A target name that StringUtility counts as empty becomes "" instead.
		return StringUtility.isEmptyString(targetName) ? "" : targetName;
	}

	private String buildTeamRecipientName(String targetName, String subTargetName)
	{
		final StringBuilder recipientName = new StringBuilder().append(targetName);
		
		if (!StringUtility.isEmptyString(subTargetName))
		{
			recipientName.append(" - ").append(subTargetName);
		}

		return recipientName.toString();
	}

	private String buildPersonRecipientName(String firstName, String lastName, String targetName)
	{
		// For example, first "A", last "B" and target "Ops" give "A B (Ops)".
		final StringBuilder recipientName = new StringBuilder().append(firstName).append(" ").append(lastName);
		
		if (!StringUtility.isEmptyString(targetName))
		{
			recipientName.append(" (").append(targetName).append(")");
		}

		return recipientName.toString();
	}

	private String buildDeviceRecipientName(String firstName, String lastName, String deviceName)
	{
		final StringBuilder recipientName = new StringBuilder().append(firstName).append(" ").append(lastName);
		
		if (!StringUtility.isEmptyString(deviceName))
		{
			// For example, first "A", last "B" and device "Phone" give "A B - Phone".
			recipientName.append(" - ").append(deviceName);
		}

		return recipientName.toString();
	}

}
