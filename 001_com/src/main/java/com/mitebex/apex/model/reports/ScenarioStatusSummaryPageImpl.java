/*
 * Presents a report page for one scenario's notification run by combining an event summary page,
 * an enhanced message and a notification report. Scalar getters read from the message or the event
 * summary, and count getters take the size of an id collection from the notification report.
 * Detail methods walk the report's notification tree, where keys are person rows and values are
 * the device rows under each person. They convert those rows to detail rows, filter them by a
 * named status group or by response text, and group device rows under their person row in a
 * TreeMap. The status filter map is built once in the constructor, and miscCurrentFillCount is the
 * only field a caller can change after construction.
 */
package com.mitebex.apex.model.reports;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.messaging.EnhancedMessage;
import com.mitebex.apex.model.messaging.EnhancedMessageCompletionStatus;
import com.mitebex.apex.web.reports.NotificationReport;
import com.mitebex.apex.web.reports.NotificationReportRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class ScenarioStatusSummaryPageImpl implements ScenarioStatusSummaryPage{
    
    private final EventSummaryPage eventSummaryPage;
    private final EnhancedMessage enhancedMessage;
    /**
     * Kept as passed in and returned by getFillCountMap without copying.
     */
    private final Map<String, java.util.List<String>> fillCountMap;
    /**
     * Kept as passed in and returned by getResponseTallyMap without copying.
     */
    private final Map<String, java.util.List<Recipient>> responseTallyMap;
    
    /**
     * Holds 0 until setMiscCurrentFillCount is called.
     */
    private int miscCurrentFillCount;
    /**
     * Maps filter option names such as "Success" or "NotNotified" to the status names a detail row
     * must carry to pass that filter; it is filled by buildStatusFilterMap in the constructor.
     */
    private final Map<String, java.util.List<String>> statusFilterMap; 

    /**
     * Every count getter and every detail method reads from this report.
     */
    private final NotificationReport notificationReport;
    
    public ScenarioStatusSummaryPageImpl(EventSummaryPage eventSummaryPage, EnhancedMessage enhancedMessage,
            Map<String, java.util.List<String>> fillCountMap, Map<String, java.util.List<Recipient>> responseTallyMap, NotificationReport notificationReport) {
        this.eventSummaryPage = eventSummaryPage;
        this.enhancedMessage = enhancedMessage;
        this.fillCountMap = fillCountMap;
        this.responseTallyMap = responseTallyMap;
        // The null check runs before the filter map is built, so bad input throws before any
        // further work is done.
        checkValid();
        statusFilterMap = new HashMap<String, java.util.List<String>>();
        buildStatusFilterMap();
        this.notificationReport = notificationReport;
    }

    /**
     * Throws AlarmPointInvalidArgumentException when any of the event summary page, message, fill
     * count map or response tally map is null.
     */
    private void checkValid(){
        if(eventSummaryPage==null || enhancedMessage == null  || fillCountMap == null || responseTallyMap == null) {
            throw new AlarmPointInvalidArgumentException();
        } 
    }
    
    public boolean isTest() {
        return this.enhancedMessage.getIsTestMode();
    }
    
    public long getScenarioId() {
        return this.enhancedMessage.getScenario().getId();
    }
    
    public String getScenarioName() {
        return this.enhancedMessage.getName();
    }
    
    public Collection<Predicate> getAttributes() {
        return this.enhancedMessage.getPredicates();
    }
    
    public long getEnhancedMessageId() {
        return this.enhancedMessage.getId();
    }
    
    public String getMessage() {
        return this.enhancedMessage.getMessage();
    }
    
    public String getIncidentId() {
        return eventSummaryPage.getIncidentId();
    }
    
    public String getTimeStamp() {
        return eventSummaryPage.getTimeStamp();
    }
    
    /**
     * Each count getter returns the size of the matching id collection from the notification
     * report.
     */
    public int getRecipientCount() {
        return this.notificationReport.getAllIds().size();
    }
    
    public int getSuccessOneWayCount() {
        return this.notificationReport.getSuccessOneWayIds().size();
    }
    
    public int getSuccessTwoWayCount() {
        return this.notificationReport.getSuccessTwoWayIds().size();
    }
    
    public int getNotYetNotifiedCount() {
        return this.notificationReport.getPendingIds().size();
    }
    
    public int getNotNotifiedCount() {
        return this.notificationReport.getNotNotifiedIds().size();
    }
    
    /**
     * Returns the failure count as a decimal string, while the other count getters return int.
     */
    public String getFailed() {
        return Integer.toString(this.notificationReport.getFailureIds().size());
    }
    
    /**
     * Notified is the sum of one-way and two-way successes; for example, 3 delivered and 2
     * responded gives 5.
     */
    public int getNotifiedCount() {
        return getSuccessOneWayCount() + getSuccessTwoWayCount();
    }
    
    public String getLauncher(){
        Person launcher = this.enhancedMessage.getLauncher();
        // A null launcher yields an empty string; otherwise the display name is used.
        return launcher == null ? "" : launcher.getDisplayName();
    }
    
    public String getHalter(){
        Person halter = this.enhancedMessage.getHalter();
        // Uses the halter's target name rather than the display name; a null halter yields an
        // empty string.
        return halter == null ? "" : halter.getTargetName();
    }
    
    public String getLastActionUser(){
        String lastActionUser = this.enhancedMessage.getLastActionUser();
        return lastActionUser == null ? "" : lastActionUser;
    }
    
    /**
     * Integer division by the display unit's seconds multiplier drops any remainder; for example,
     * 150 with a multiplier of 60 gives "2".
     */
    public String getDuration(){
        int durationInSec = this.enhancedMessage.getDuration();
        int multiplier = this.enhancedMessage.getDurationDisplay().getSecondsMultiplier();
        return "" + (durationInSec / multiplier); 
    }
    
    public String getDurationDisplay() {
        return this.enhancedMessage.getDurationDisplay().getFormattedName();
    }

    public String getEventId(){
        return this.eventSummaryPage.getEventId();
    }

    public String getMiscRequiredFillCount() {
        return "" + this.enhancedMessage.getAdditionalFillCount();
    }

    public void setMiscCurrentFillCount(int count) {
        this.miscCurrentFillCount = count;
    }

    public String getMiscCurrentFillCount() {
        return "" + this.miscCurrentFillCount;
    }

    public Map<String, List<String>> getFillCountMap() {
        return this.fillCountMap;
    }

    /**
     * Only tree entries whose key has recipient type "PERSON" contribute. Each device row under
     * such a key becomes a detail row tagged with the person's description and with a parent id
     * equal to the key's notification id, which filterNDByPerson later matches against person row
     * ids.
     */
    private Collection<NotificationDetailsReportRow> getAllDeviceNotificationsDetails() {
        List<NotificationDetailsReportRow> results = new ArrayList<NotificationDetailsReportRow>();
        Set<Map.Entry<NotificationReportRow, List<NotificationReportRow>>> entries = notificationReport.getNotificationTree().entrySet();
        for(Map.Entry<NotificationReportRow, List<NotificationReportRow>> entry : entries) {
            NotificationReportRow key = entry.getKey();
            // This test is case-sensitive, while convert compares recipient types ignoring case.
            if(key.getRecipientType().equals("PERSON")) {
                for(NotificationReportRow device : entry.getValue()) {
                    NotificationDetailsReportRow impl = convert(device);
                    impl.setPersonName(key.getRecipientDescription());
                    impl.setParentId(key.getNotificationId().toString());
                    results.add(impl);
                }
            }
        }
        return results;
    }
    
    /**
     * Orders detail rows by their sort name, ignoring case.
     */
    public static class NameComparator implements Comparator<NotificationDetailsReportRow> {
        public int compare(NotificationDetailsReportRow o1, NotificationDetailsReportRow o2) { 
            return o1.getScenarioStatusSummarySortName(). 
                compareToIgnoreCase(o2.getScenarioStatusSummarySortName());
        } 
    }
    
    /**
     * Builds a new list on every call, with one detail row for each tree key whose recipient type
     * is "PERSON".
     */
    public Collection<NotificationDetailsReportRow> getAllPersonNotificationsDetails() {
        List<NotificationDetailsReportRow> results = new ArrayList<NotificationDetailsReportRow>();
        for(NotificationReportRow row : notificationReport.getNotificationTree().keySet()) {
            if(row.getRecipientType().equals("PERSON")) {
                NotificationDetailsReportRow impl = convert(row);
                impl.setPersonName(row.getRecipientDescription());
                results.add(impl);
            }
        }
        return results;
    }
    
    /**
     * Copies id, response, completed time, status name and recipient description. For person rows
     * only, it looks up the parent group or dynamic team notification. If the parent's type is
     * GROUP, ignoring case, it sets the group name, and otherwise it sets the dynamic team name.
     * Device rows and person rows with no parent return without either name.
     */
    private NotificationDetailsReportRow convert(NotificationReportRow row) {
        NotificationDetailsReportRowImpl impl = new NotificationDetailsReportRowImpl();
        impl.setId(row.getNotificationId().toString());
        impl.setResponse(row.getResponse());
        impl.setCompletedTime(row.getLastTransitionDateAsString());
        // The status is stored as the enum constant's name, and these are the strings the filter
        // lists are compared against.
        impl.setStatus(row.getStatus().name());
        impl.setRecipient(row.getRecipientDescription());
        if(!RecipientCategory.PERSON.toString().equalsIgnoreCase(row.getRecipientType())) {
            return impl;
        }
        NotificationReportRow parentRow = notificationReport.findParentGroupDTNotification(row);
        if(parentRow == null) {
            return impl;
        }
        if(RecipientCategory.GROUP.toString().equalsIgnoreCase(parentRow.getRecipientType())) {
            impl.setGroupName(parentRow.getRecipientDescription());
        } else {
            impl.setDynamicTeamName(parentRow.getRecipientDescription());
        }
        return impl;
    }
    
    private enum NotificationLevel {
        PERSON, DEVICE
    }
    
    /**
     * A null list, which is what an option missing from statusFilterMap produces, gives an empty
     * result. Otherwise a row passes only if its status exactly equals one of the listed strings.
     */
    private Collection<NotificationDetailsReportRow> filteredNotificationsDetails(List<String> filterStatus, NotificationLevel level) {
        if(filterStatus == null) {
            return Collections.emptyList();
        }
        Collection<NotificationDetailsReportRow> filteredNotificationsDetails = new ArrayList<NotificationDetailsReportRow>();
        Collection<NotificationDetailsReportRow> notificationsDetailList = (level == NotificationLevel.DEVICE) ? getAllDeviceNotificationsDetails() : 
            getAllPersonNotificationsDetails();             
        for (NotificationDetailsReportRow row : notificationsDetailList) {
            if (filterStatus.contains(row.getStatus())) {
                filteredNotificationsDetails.add(row);
            }
        }
        return filteredNotificationsDetails;
    }
    
    private Collection<NotificationDetailsReportRow> getFilteredDeviceNotificationsDetails(String filterOption) {
        // "All" is matched ignoring case and skips filtering; other options are looked up
        // case-sensitively, so "success" finds no list and yields an empty result.
        if(filterOption.equalsIgnoreCase("All")) {
            return getAllDeviceNotificationsDetails();
        } 
        return filteredNotificationsDetails(statusFilterMap.get(filterOption), NotificationLevel.DEVICE);
    }

    public Collection<NotificationDetailsReportRow> getFilteredPersonNotificationsDetails(String filterOption) {
        if(filterOption.equalsIgnoreCase("All")) {
            return getAllPersonNotificationsDetails();
        } 
        return filteredNotificationsDetails(statusFilterMap.get(filterOption), NotificationLevel.PERSON);
    }

    public Collection<NotificationDetailsReportRow> getDeviceNotificationsDetailsByResponse(String response) {
        // A null response returns null rather than an empty collection.
        if(response == null) {
            return null;
        }
        return filterResponse(response, NotificationLevel.DEVICE);
    }

    public Collection<NotificationDetailsReportRow> getPersonNotificationsDetailsByResponse(String response) {
        if(response == null) {
            return null;
        }
        return filterResponse(response, NotificationLevel.PERSON);
    }

    /**
     * Matches the response ignoring case; rows whose response is null never match.
     */
    private Collection<NotificationDetailsReportRow> filterResponse(String response, NotificationLevel level) {
        List<NotificationDetailsReportRow> filteredNotificationsDetails = new ArrayList<NotificationDetailsReportRow>();
        Collection<NotificationDetailsReportRow> notificationsDetailList = (level == NotificationLevel.DEVICE) ? getAllDeviceNotificationsDetails() : 
            getAllPersonNotificationsDetails();        
        for (NotificationDetailsReportRow row : notificationsDetailList) {
            if (row.getResponse() != null && row.getResponse().equalsIgnoreCase(response)) {
                filteredNotificationsDetails.add(row);
            }
        }
        return filteredNotificationsDetails;
    }
    
    /**
     * Keeps only rows whose parent id equals the given person notification id; the parent id is
     * set on device rows by getAllDeviceNotificationsDetails.
     */
    private Collection<NotificationDetailsReportRow> filterNDByPerson(Collection<NotificationDetailsReportRow> rows, String personNotificationId) {
        Collection<NotificationDetailsReportRow> filteredCollection = new ArrayList<NotificationDetailsReportRow>();
        for(NotificationDetailsReportRow row : rows) {
            if(row.getParentId().equals(personNotificationId)) {
                filteredCollection.add(row);
            }
        }
        return filteredCollection;
    }
    
    /**
     * Orders rows by completed time string, then by sort name ignoring case, then by id. The times
     * are compared as text, so the order is chronological only if their format sorts that way. The
     * id tie-break keeps different notifications with the same time and name from replacing each
     * other as TreeMap keys.
     */
    private class NDRWComparator implements Comparator<NotificationDetailsReportRow> {

        public int compare(NotificationDetailsReportRow o1, NotificationDetailsReportRow o2) {
            int result = o1.getCompletedTime().compareTo(o2.getCompletedTime());
            if(result == 0) {
                result = o1.getScenarioStatusSummarySortName().compareToIgnoreCase(o2.getScenarioStatusSummarySortName());
            }
            if(result == 0) {
                return o1.getId().compareTo(o2.getId());
            }
            return result;
        }
    }
    
    /**
     * The map's iteration order follows NDRWComparator. Each person row filtered by the option
     * becomes a key, and its value holds the device rows passing the same option whose parent id
     * matches that person.
     */
    public Map<NotificationDetailsReportRow, Collection<NotificationDetailsReportRow>> getFilteredNotificationsDetailsMap(String filterOption) {
        SortedMap<NotificationDetailsReportRow, Collection<NotificationDetailsReportRow>> filteredMap = 
            new TreeMap<NotificationDetailsReportRow, Collection<NotificationDetailsReportRow>>(new NDRWComparator());
        for(NotificationDetailsReportRow personRow : getFilteredPersonNotificationsDetails(filterOption)) {
            // The full filtered device list is rebuilt for each person, so a person shown under
            // "Failure" lists only its failed devices.
            Collection<NotificationDetailsReportRow> dnDetails = filterNDByPerson(getFilteredDeviceNotificationsDetails(filterOption), personRow.getId());
            filteredMap.put(personRow, dnDetails);
        }
        return filteredMap;
    }
    
    /**
     * Works like getFilteredNotificationsDetailsMap, but both person and device rows are selected
     * by response text instead of by status.
     */
    public Map<NotificationDetailsReportRow, Collection<NotificationDetailsReportRow>> getNotificationsDetailsMapByResponse(String response) {
        Map<NotificationDetailsReportRow, Collection<NotificationDetailsReportRow>> filteredMap = 
            new TreeMap<NotificationDetailsReportRow, Collection<NotificationDetailsReportRow>>(new NDRWComparator());
        for(NotificationDetailsReportRow personRow : getPersonNotificationsDetailsByResponse(response)) {
            Collection<NotificationDetailsReportRow> dnDetails = filterNDByPerson(getDeviceNotificationsDetailsByResponse(response), personRow.getId());
            filteredMap.put(personRow, dnDetails);
        }
        return filteredMap;
    }

    public EventSummaryPage getEventSummaryPage() {
        return eventSummaryPage;
    }

    public NotificationReport getNotificationReport() {
        return notificationReport;
    }

    /**
     * The message's completion status takes precedence; when it is null, the event summary page's
     * status is used.
     */
    public String getStatus() {
        EnhancedMessageCompletionStatus status = this.enhancedMessage.getCompletionStatus();
        if(status == null) {
            return this.eventSummaryPage.getStatus();
        }
        return status.name();
    }
    
    public Map<String, java.util.List<Recipient>> getResponseTallyMap() {
        return this.responseTallyMap;
    }

    /**
     * "Success" combines the one-way and two-way lists, so it matches DELIVERED or RESPONDED.
     * "NotNotified" matches any of three status strings. Keys are case-sensitive when looked up by
     * the filter methods.
     */
    private void buildStatusFilterMap() {
        List<String> successOneWayStatus = new ArrayList<String>();
        successOneWayStatus.add("DELIVERED");
        statusFilterMap.put("SuccessOneWay", successOneWayStatus);
        List<String> successTwoWayStatus = new ArrayList<String>();
        successTwoWayStatus.add("RESPONDED");
        statusFilterMap.put("SuccessTwoWay", successTwoWayStatus);
        List<String> successStatus = new ArrayList<String>();
        successStatus.addAll(successOneWayStatus);
        successStatus.addAll(successTwoWayStatus);
        statusFilterMap.put("Success", successStatus);
        List<String> failureStatus = new ArrayList<String>();
        failureStatus.add("FAILED");
        statusFilterMap.put("Failure", failureStatus);
        List<String> activeStatus = new ArrayList<String>();
        activeStatus.add("NOTIFYING");
        statusFilterMap.put("Active", activeStatus);
        List<String> notNotifiedStatus = new ArrayList<String>();
        notNotifiedStatus.add("CANCELLED");
        notNotifiedStatus.add("NOT_DELIVERED");
        notNotifiedStatus.add("Not Notified");
        statusFilterMap.put("NotNotified", notNotifiedStatus);
    }

    /**
     * Returns the key set of the message's responses map.
     */
    public Collection<String> getPossibleResponses() {
        return this.enhancedMessage.getResponses().keySet();
    }
    
}
