/*
 * Carries one row of a notification details report as string and flag fields filled through
 * setters, and derives three names from them for display and sorting. getDisplayName picks the
 * best available person name and falls back to the recipient. The two scenario-status methods add
 * the group name, or the dynamic team name when no group is set, to that name: one as a
 * parenthesized suffix, the other as a sort-key prefix. Blank means null or only whitespace
 * throughout.
 */
package com.mitebex.apex.model.reports;

import java.io.Serializable;

/**
 * A row of a notification details report: one notification, its recipient (and the group or dynamic team it reached them through), status and response.
 */
public class NotificationDetailsReportRowImpl implements NotificationDetailsReportRow, Serializable {

    private static final long serialVersionUID = 651780517216623929L;

    private String id;
    private String parentId;
    private String eventId;
    private String createdTime;
    private String completedTime;
    private String recipient;
    private String personName;
    private String personFirstName;
    private String personLastName;
    private String personOrganization;
    private boolean personDeleted;
    private String sender;
    private String status;
    private String response;
    private String groupName;
    private String dynamicTeamName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonFirstName() {
        return personFirstName;
    }

    public void setPersonFirstName(String personFirstName) {
        this.personFirstName = personFirstName;
    }

    public String getPersonLastName() {
        return personLastName;
    }

    public void setPersonLastName(String personLastName) {
        this.personLastName = personLastName;
    }

    public String getPersonOrganization() {
        return personOrganization;
    }

    public void setPersonOrganization(String personOrganization) {
        this.personOrganization = personOrganization;
    }

    public boolean isPersonDeleted() {
        return personDeleted;
    }

    public void setPersonDeleted(boolean personDeleted) {
        this.personDeleted = personDeleted;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDynamicTeamName() {
        return dynamicTeamName;
    }

    public void setDynamicTeamName(String dynamicTeamName) {
        this.dynamicTeamName = dynamicTeamName;
    }

    /**
     * @return the person's first and last name when known, else the person's name, else the recipient
     */
    public String getDisplayName() {
        // Either name part being non-blank selects this branch, so a lone last name still wins
        // over personName.
        if (!isBlank(personFirstName) || !isBlank(personLastName)) {
            // A blank part becomes an empty string and trim removes the joining space, so first
            // name "Ann" with a null last name gives "Ann".
            return ((isBlank(personFirstName) ? "" : personFirstName) + " " + (isBlank(personLastName) ? "" : personLastName)).trim();
        }
        // With no first or last name, a blank personName falls back to recipient, which is
        // returned as is and may itself be null or blank.
        return isBlank(personName) ? recipient : personName;
    }

    /**
     * @return the display name, followed by the group or dynamic team the notification reached the person through
     */
    public String getScenarioStatusSummaryDisplayName() {
        // The group name takes precedence. The dynamic team name is used only when the group name
        // is blank, and it may be blank too.
        String through = isBlank(groupName) ? dynamicTeamName : groupName;
        // Display name "Ann Lee" and group "Ops" give "Ann Lee (Ops)"; with neither group nor
        // team, the display name comes back unchanged.
        return isBlank(through) ? getDisplayName() : getDisplayName() + " (" + through + ")";
    }

    /**
     * @return the group or dynamic team name, then the display name, so that rows sort by group first
     */
    public String getScenarioStatusSummarySortName() {
        String through = isBlank(groupName) ? dynamicTeamName : groupName;
        String name = getDisplayName();
        // The null check is needed because getDisplayName can return a null recipient. Group "Ops"
        // and name "Ann Lee" give "Ops Ann Lee", while no group or team gives just the name.
        return (isBlank(through) ? "" : through + " ") + (name == null ? "" : name);
    }

    private static boolean isBlank(String value) {
        // Whitespace-only strings count as blank, so a name made of spaces is skipped like a
        // missing one.
        return value == null || value.trim().isEmpty();
    }
}
