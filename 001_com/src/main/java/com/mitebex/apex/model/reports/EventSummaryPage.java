/*
 * Declares what an event summary page exposes: event identity and status fields, an ordered list
 * of free-text details with checks for its first three entries, three separate lists of
 * notification report rows (live, person and device), and recipients grouped by notification
 * outcome. Pages are filled through setters and the add methods and read back through getters.
 */
package com.mitebex.apex.model.reports;

import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.messaging.Conference;
import com.mitebex.foundation.type.Priority;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface EventSummaryPage {
	
	/**
	 * Typed as ArrayList rather than List, so every implementation must store and accept that
	 * concrete class.
	 */
	ArrayList<String> getDetails();
	void setDetails(ArrayList<String> details);
	
	public boolean addDetail(String detail);
	
	public String getEventId();
	public void setEventId(String eventId);
	
	public String getIncidentId();
	public void setIncidentId(String incidentId);
	
	public String getStatus();
	public void setStatus(String status);
	
	public String getTimeStamp();
	public void setTimeStamp(String timeStamp);
	
	public Priority getPriority();
	public void setPriority(Priority priority);
	
	public List<NotificationDetailsReportRow> getNotificationDetailsList();
	public void setNotificationDetailsList(List<NotificationDetailsReportRow> notificationDetailsList);
	
	public List<NotificationDetailsReportRow> getPersonNotificationDetailsList();
	public void setPersonNotificationDetailsList(List<NotificationDetailsReportRow> personNotificationDetailsList);
	
	public List<NotificationDetailsReportRow> getDeviceNotificationDetailsList();
	public void setDeviceNotificationDetailsList(List<NotificationDetailsReportRow> deviceNotificationDetailsList);
	
	/**
	 * Each add method feeds a different row list: live rows go to the list returned by
	 * getNotificationDetailsList, person rows and device rows to their own lists.
	 */
	public boolean addLiveNotifRow(NotificationDetailsReportRow row);

	public boolean addPersonNotifRow(NotificationDetailsReportRow row);
	
	public boolean addDeviceNotifRow(NotificationDetailsReportRow row);
	
	/**
	 * The three presence checks report whether the details list reaches its first, second or third
	 * position.
	 */
	public boolean hasDetail1();
	
	public boolean hasDetail2();
	
	public boolean hasDetail3();

	void setHostedConference(Conference hostedConference);

	Conference getHostedConference();

	/**
	 * Recipient groups have getters only, so callers fill them by changing the returned
	 * collections; the outcome groups are Sets, while the two success groups are Lists and can
	 * hold duplicates.
	 */
	public Set<Recipient> getFailed();

	public Set<Recipient> getNotNotified();

	public Set<Recipient> getNotYetNotified();

	public Set<Recipient> getRecipients();

	public List<Recipient> getSuccessOneWay();
	public List<Recipient> getSuccessTwoWay();
	
	/**
	 * Domain name and conference bridge have no setter here, so writing them needs the concrete
	 * class.
	 */
	public String getDomainName();
	
	public String getConferenceBridge();
}
