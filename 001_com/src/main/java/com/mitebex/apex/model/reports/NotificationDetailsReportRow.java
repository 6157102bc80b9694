/*
 * Describes one row of a notification details report as string-valued properties: created and
 * completed times, status and response, an id with a parent id, recipient and sender, and person,
 * group and dynamic team names, plus a flag for a deleted person. Times are plain strings, so any
 * parsing or formatting is left to implementations and callers. The display name and the two
 * scenario status summary names have getters but no setters.
 */
package com.mitebex.apex.model.reports;

public interface NotificationDetailsReportRow{
	public String getCompletedTime();
	public void setCompletedTime(String completedTime);
	public String getCreatedTime();
	public void setCreatedTime(String createdTime);
	public String getEventId();
	public void setEventId(String eventId);
	public String getRecipient();
	public void setRecipient(String recipient);
	public String getPersonName();
	public void setPersonName(String personName);
	public String getSender() ;
	public void setSender(String sender);
	public String getStatus();
	public void setStatus(String status);
	public void setResponse(String response);
	public String getResponse();
	public void setParentId(String parentId);
	public String getParentId();
	public void setId(String id);
	public String getId();
	public String getGroupName();
	public void setGroupName(String groupName);
	public String getDynamicTeamName();
	public void setDynamicTeamName(String dynamicTeamName);
	/**
	 * No matching setter, so an implementation supplies this value by its own means rather than
	 * from a stored assignment.
	 */
	public String getDisplayName();
	public String getPersonFirstName();
	public void setPersonFirstName(String personFirstName);
	public String getPersonLastName();
	public void setPersonLastName(String personLastName);
	public String getPersonOrganization();
	public void setPersonOrganization(String personOrganization);
	public String getScenarioStatusSummaryDisplayName();
	public String getScenarioStatusSummarySortName();
	public void setPersonDeleted(boolean personDeleted);
	public boolean isPersonDeleted();
}
