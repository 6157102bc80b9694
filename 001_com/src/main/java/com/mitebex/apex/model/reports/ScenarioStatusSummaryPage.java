/*
 * Read-only view of one scenario run's status summary as used by report pages. It exposes identity
 * fields, recipient and response counts, the users involved, duration, and lookups of notification
 * detail rows by response or by filter string. The constants name the status-filter options and
 * the label shown for recipients who were not notified. setMiscCurrentFillCount is the only
 * mutator.
 */
package com.mitebex.apex.model.reports;

import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.web.reports.NotificationReport;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ScenarioStatusSummaryPage {
	
	/**
	 * Interface fields are implicitly public, static and final, so these act as shared constants
	 * for any implementing class.
	 */
	final static String successOption = "Success";
	final static String successOneWayOption = "SuccessOneWay";
	final static String successTwoWayOption = "SuccessTwoWay";
	final static String activeOption = "Active";
	final static String failureOption = "Failure";
	final static String allOption = "All";
	
	/**
	 * The option key "NotNotified" has no space, while the status label below does; compare each
	 * against the right value.
	 */
	final static String notNotifiedOption = "NotNotified";
	
	final static String NOT_NOTIFIED_STATUS = "Not Notified";
	
	public boolean isTest();

	public String getScenarioName();

	public Collection<Predicate> getAttributes();
	
	public long getEnhancedMessageId();

	public long getScenarioId();
	
	public String getEventId();

	public String getMessage();

	public String getIncidentId();
		
	public String getTimeStamp();

	public String getStatus();

	public int getRecipientCount();

	public int getSuccessOneWayCount();

	public int getSuccessTwoWayCount();

	public int getNotYetNotifiedCount();

	public int getNotifiedCount();

	public int getNotNotifiedCount();

	public String getLauncher();

	public String getHalter();

	public String getLastActionUser();

	public String getDuration();

	public String getDurationDisplay();

	/**
	 * Fill counts are returned as strings, not numbers.
	 */
	public String getMiscRequiredFillCount();

	public String getFailed();

	/**
	 * Takes an int, although the matching getter returns a String, so the stored value is
	 * converted for display.
	 */
	public void setMiscCurrentFillCount(int miscCurrentFillCount);

	public String getMiscCurrentFillCount();

	public Map<String, List<String>> getFillCountMap();

	public Map<String, List<Recipient>> getResponseTallyMap();

	public Collection<String> getPossibleResponses();

	public Collection<NotificationDetailsReportRow> getDeviceNotificationsDetailsByResponse(String response);
	
	public Collection<NotificationDetailsReportRow> getAllPersonNotificationsDetails();

	public Collection<NotificationDetailsReportRow> getFilteredPersonNotificationsDetails(String filter);
	
	public Collection<NotificationDetailsReportRow> getPersonNotificationsDetailsByResponse(String response);

	/**
	 * Each key row maps to a collection of further detail rows, limited by the given filter
	 * string.
	 */
	public Map<NotificationDetailsReportRow, Collection<NotificationDetailsReportRow>> getFilteredNotificationsDetailsMap(String filter);

	/**
	 * Same shape as the filtered map, but selected by response instead of by filter string.
	 */
	public Map<NotificationDetailsReportRow, Collection<NotificationDetailsReportRow>> getNotificationsDetailsMapByResponse(String response);

	public EventSummaryPage getEventSummaryPage();

	public NotificationReport getNotificationReport();

}
