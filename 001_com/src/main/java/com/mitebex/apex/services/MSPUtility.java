package com.mitebex.apex.services;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;

/**
 * Formats recipient names when the recipient belongs to a different organization than the event.
 * The org name is appended in brackets, for example "Ann" + "Acme" gives "Ann [Acme]".
 */
public class MSPUtility {
	static final String PRE = " [";
	static final String POST = "]";

	/**
	 * The quotes are escaped with backslashes in the output, so the markup can sit inside a
	 * single-quoted string.
	 */
	static final String SPAN_CLASS_BOLD = " <span class=\\'bold\\'>";
	static final String SPAN_CLOSE = "</span>";

	static final String DEVICE_DELIM = " - ";

	public static String generateMSPName(String displayName, String orgName)
	{
		return displayName + generateMSPOrgName(orgName);
	}

	public static String generateMSPOrgName(String orgName)
	{
		return PRE + orgName + POST;
	}

	/**
	 * Determines whether a notification should be left out of the report.
	 * @param eventOrgId id of the organization the event belongs to
	 * @param notif the notification to check
	 * @return true if the notification should be left out
	 */
	public static boolean shouldTrimRecipientFromReport(long eventOrgId, Notification notif)
	{
		if(notif instanceof RecipientNotification){
			RecipientNotification recipientNotification = (RecipientNotification) notif;
			RecipientNotification parentRecipientNotification = recipientNotification.getParentRecipientNotification();

			long recipientOrgId = recipientNotification.getRecipient().getOrganization().getId();

			//trim a child notification whose recipient is in a different org than the event
			//but in the same org as its parent's recipient
			if(parentRecipientNotification!=null
					&& recipientOrgId != eventOrgId
					&& recipientOrgId == parentRecipientNotification.getRecipient().getOrganization().getId())
			{
				return true;
			}
		}else if(notif instanceof LiveNotification){
			LiveNotification liveNotification = (LiveNotification) notif;
			// Assumes a live notification's parent is always a DeviceNotification; any other type
			// throws ClassCastException.
			DeviceNotification deviceNotif = (DeviceNotification) liveNotification.getParent();
			if(deviceNotif!=null && deviceNotif.getRecipient().getOrganization().getId()!=eventOrgId){
				return true;
			}
		}
		return false;

	}

	/**
	 * Recipients in the event's organization keep their plain display name. Others get a bold HTML
	 * org tag.
	 */
	public static String handleMSPDisplayName(Recipient recipient, long orgId)
	{

		if(recipient.getOrganization().getId() != orgId)
		{
			String companyString = generateHtmlMSPOrgName(recipient.getOrganization().getName());

			//for devices the company tag is inserted before the device delimiter
			if(recipient instanceof Device){

				Device device = (Device) recipient;
				String deviceString = device.getDisplayName();

				if(device.getIsDeleted())
				{
					return deviceString; //do not add tag for deleted devices
				}
				else
				{
					// For example "Ann - Email" becomes "Ann <span class=\'bold\'> [Acme]</span> -
					// Email". If the delimiter is absent, no tag is added.
					return deviceString.replace(DEVICE_DELIM, companyString + DEVICE_DELIM);
				}

			}else{

				return recipient.getDisplayName() + companyString;
			}
		}else{
			return recipient.getDisplayName();
		}
	}

	static String generateHtmlMSPOrgName(String orgName)
	{
		return SPAN_CLASS_BOLD +  generateMSPOrgName(orgName) + SPAN_CLOSE; //no space at the end
	}

}
