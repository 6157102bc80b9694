/*
 * Turns a list of group membership entries into CSV-ready rows and indexes the same entries for
 * lookup. addGroupData must run first: it keeps the list, files each entry by coverage and team id
 * and by person or device recipient id, and writes derived values (RECIPIENT_NAME, a formatted
 * RECIPIENT_TYPE, IS_EMPTY_GROUP) back into the entry maps themselves. getRows then builds one Row
 * per entry, taking columns in DEFAULT_HEADERS order, then device names, then custom field names.
 * getColumnValue fills missing cells for empty groups. The getters hand out the index maps
 * themselves, not copies.
 */
package com.quabelor.reb.client.group;

import com.mitebex.apex.model.RecipientCategory;
import com.quabelor.reb.client.validation.ValidationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the group, member, and teams header and the groups CSV
 * information.
 */
public class GroupMemberExportDTO {

    /**
     * The keys from here to IS_EMPTY_GROUP are looked up in each entry map rather than exported as
     * headers; addGroupData writes IS_EMPTY_GROUP as the string "true".
     */
    public static final String GROUP_ID = "GroupId";

    public static final String GROUP_COVERAGE_ID = "CoverageId";

    public static final String GROUP_TEAM_ID = "TeamId";

    public static final String GROUP_TEAM_MEMBER_SEQ_NUM = "TeamMemberSeqNum";

    public static final String RECIPIENT_ID = "recipientId";

    public static final String RECIPIENT_TARGET_NAME = "TargetName";

    public static final String RECIPIENT_SUB_TARGET_NAME = "SubTargetName";

    public static final String IS_EMPTY_GROUP = "IsEmptyGroup";

    public static final String DEVICE_STATUS_SUFFIX = "STATUS";

    public static final String DEVICE_VALID_SUFFIX = "VALID";

    /**
     * The keys from here on serve both as entry map keys and as column headers; addGroupData
     * overwrites RECIPIENT_TYPE and RECIPIENT_NAME in each entry.
     */
    public static final String GROUP_NAME = "GROUP_NAME";

    public static final String GROUP_DESCRIPTION = "GROUP_DESCRIPTION";

    public static final String GROUP_SHIFT_NAME = "GROUP_SHIFT_NAME";

    public static final String GROUP_TEAM_MEMBER_ESCALATION_TIME = "GROUP_TEAM_MEMBER_ESCALATION_TIME";

    public static final String RECIPIENT_TYPE = "RECIPIENT_TYPE";

    public static final String RECIPIENT_NAME = "RECIPIENT_NAME";

    public static final String PERSON_FIRST_NAME = "PERSON_FIRST_NAME";

    public static final String PERSON_LAST_NAME = "PERSON_LAST_NAME";

    public static final String PERSON_SITE_NAME = "PERSON_SITE_NAME";

    public static final String PERSON_SUPERVISORS = "PERSON_SUPERVISORS";

    private String deviceStatusStringFormat;

    private String validDeviceStringFormat;

    /**
     * Kept unless the constructor receives text that ValidationHelper.isEmpty does not report as
     * empty.
     */
    private String emptyGroupText = "Empty Group";

    private List<String> allCustomFieldNames;

    private List<String> allDeviceNames;

    private List<Map<String, Object>> groupDataList;

    private Map<Long, List<Map<String, Object>>> userIdGroupDataListMap = new HashMap<Long, List<Map<String, Object>>>();

    private Map<Long, List<Map<String, Object>>> deviceIdGroupDataListMap = new HashMap<Long, List<Map<String, Object>>>();

    /**
     * Indexed by coverage id, then team id, with entries in input order; HashMap accepts null
     * keys, so entries without these ids are filed under null.
     */
    private Map<Long, Map<Long, List<Map<String, Object>>>> teamIdGroupDataListMap = new HashMap<Long, Map<Long, List<Map<String, Object>>>>();

    /**
     * getRows appends to this list and returns this same list.
     */
    private List<Row> rows = new ArrayList<Row>();

    /**
     * getRow emits these columns first, so their order fixes the leading column positions of every
     * exported line.
     */
    public static final List<String> DEFAULT_HEADERS = new ArrayList<String>();
    static {
        // the order of this list is important. Please append new values
        // to the end of the list.
        DEFAULT_HEADERS.add(GROUP_NAME);
        DEFAULT_HEADERS.add(GROUP_DESCRIPTION);
        DEFAULT_HEADERS.add(GROUP_SHIFT_NAME);
        DEFAULT_HEADERS.add(GROUP_TEAM_MEMBER_ESCALATION_TIME);
        DEFAULT_HEADERS.add(RECIPIENT_TYPE);
        DEFAULT_HEADERS.add(RECIPIENT_NAME);
        DEFAULT_HEADERS.add(PERSON_FIRST_NAME);
        DEFAULT_HEADERS.add(PERSON_LAST_NAME);
        DEFAULT_HEADERS.add(PERSON_SITE_NAME);
        DEFAULT_HEADERS.add(PERSON_SUPERVISORS);
    }

    /**
     * The name lists are stored as given and read on every getRow, so both must be non-null before
     * getRows is called.
     */
    public GroupMemberExportDTO(List<String> allDeviceNames, List<String> allCustomFieldNames, String emptyGroupText) {
        this.allDeviceNames = allDeviceNames;
        this.allCustomFieldNames = allCustomFieldNames;
        if (!ValidationHelper.isEmpty(emptyGroupText)) {
            this.emptyGroupText = emptyGroupText;
        }
    }

    /**
     * The two format strings are only stored here and exposed through getters for callers.
     */
    public GroupMemberExportDTO(List<String> allDeviceNames, List<String> allCustomFieldNames, String emptyGroupText,
            String deviceStatusStringFormat, String validDeviceStringFormat) {
        this(allDeviceNames, allCustomFieldNames, emptyGroupText);
        this.deviceStatusStringFormat = deviceStatusStringFormat;
        this.validDeviceStringFormat = validDeviceStringFormat;
    }

    public String getValidDeviceStringFormat() {
        return validDeviceStringFormat;
    }

    public String getDeviceStatusStringFormat() {
        return deviceStatusStringFormat;
    }

    public void addGroupData(List<Map<String, Object>> groupDataList) {
        this.groupDataList = groupDataList;
        for (Map<String, Object> groupData : groupDataList) {
            // Both ids must be Long or null in the entry map, or the cast throws
            // ClassCastException.
            Long groupTeamId = (Long) groupData.get(GROUP_TEAM_ID);
            Long groupCoverageId = (Long) groupData.get(GROUP_COVERAGE_ID);
            if (!teamIdGroupDataListMap.containsKey(groupCoverageId)) {
                teamIdGroupDataListMap.put(groupCoverageId, new HashMap<Long, List<Map<String, Object>>>());
            }
            if (!teamIdGroupDataListMap.get(groupCoverageId).containsKey(groupTeamId)) {
                teamIdGroupDataListMap.get(groupCoverageId).put(groupTeamId, new ArrayList<Map<String, Object>>());
            }
            teamIdGroupDataListMap.get(groupCoverageId).get(groupTeamId).add(groupData);

            // Builds the display name, e.g. TargetName "Jane" with SubTargetName "Mobile" gives
            // RECIPIENT_NAME "Jane - Mobile".
            String recipientName = (String) groupData.get(RECIPIENT_TARGET_NAME);
            String recipientSubTargetName = (String) groupData.get(RECIPIENT_SUB_TARGET_NAME);
            if (!ValidationHelper.isEmpty(recipientSubTargetName)) {
                recipientName += " - " + recipientSubTargetName;
            }
            groupData.put(RECIPIENT_NAME, recipientName);

            String recipientTypeStr = (String) groupData.get(RECIPIENT_TYPE);
            // An entry without a recipient type counts as an empty group and is only marked, never
            // indexed by recipient.
            if (!ValidationHelper.isEmpty(recipientTypeStr)) {
                Long recipientId = (Long) groupData.get(RECIPIENT_ID);
                // valueOf throws IllegalArgumentException for any string that is not a
                // RecipientCategory constant name.
                RecipientCategory recipientType = RecipientCategory.valueOf(recipientTypeStr);
                // Only PERSON and DEVICE recipients are indexed by id; any other category just has
                // its type reformatted below.
                switch (recipientType) {
                case PERSON:
                    if (!userIdGroupDataListMap.containsKey(recipientId)) {
                        userIdGroupDataListMap.put(recipientId, new ArrayList<Map<String, Object>>());
                    }
                    userIdGroupDataListMap.get(recipientId).add(groupData);
                    break;
                case DEVICE:
                    if (!deviceIdGroupDataListMap.containsKey(recipientId)) {
                        deviceIdGroupDataListMap.put(recipientId, new ArrayList<Map<String, Object>>());
                    }
                    deviceIdGroupDataListMap.get(recipientId).add(groupData);
                    break;
                default:
                }
                groupData.put(RECIPIENT_TYPE, recipientType.getFormattedName());
            } else {
                groupData.put(IS_EMPTY_GROUP, "true");
            }
        }
    }

    public Map<Long, List<Map<String, Object>>> getPersonsInGroup() {
        return userIdGroupDataListMap;
    }

    public Map<Long, Map<Long, List<Map<String, Object>>>> getTeamsInGroup() {
        return teamIdGroupDataListMap;
    }

    public Map<Long, List<Map<String, Object>>> getDevicesInGroup() {
        return deviceIdGroupDataListMap;
    }

    public List<Map<String, Object>> getGroupData() {
        return groupDataList;
    }

    /**
     * Adds cells in header, device, custom-field order; the Row keeps insertion order, so this
     * sequence is the CSV column order.
     */
    private Row getRow(Map<String, Object> groupData) {
        Row row = new Row();
        for (String colName : DEFAULT_HEADERS) {
            row.addColumn(colName, getColumnValue(colName, groupData));
        }
        for (String colName : allDeviceNames) {
            row.addColumn(colName, getColumnValue(colName, groupData));
        }
        for (String colName : allCustomFieldNames) {
            row.addColumn(colName, getColumnValue(colName, groupData));
        }
        return row;
    }

    /**
     * Requires addGroupData to have been called first, since groupDataList is null until then.
     */
    public List<Row> getRows() {
        for (Map<String, Object> groupData : groupDataList) {
            rows.add(getRow(groupData));
        }
        return rows;
    }

    public static class Row {

        /**
         * LinkedHashMap keeps the first insertion position; a repeated column name replaces the
         * earlier value in place instead of adding a column.
         */
        private LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();

        public void addColumn(String key, String value) {
            data.put(key, value);
        }

        public List<String> getValues() {
            return new ArrayList<String>(data.values());
        }

    }

    /**
     * Cell text: null data yields emptyGroupText for empty groups (blank for GROUP_DESCRIPTION)
     * and "" otherwise; other data is stringified with LF newlines turned into spaces, e.g. "a\nb"
     * becomes "a b".
     */
    private String getColumnValue(String colName, Map<String, Object> groupData) {

        // parseBoolean returns false for null, so entries never marked by addGroupData count as
        // non-empty.
        boolean isEmptyGroup = Boolean.parseBoolean((String) groupData.get(IS_EMPTY_GROUP));
        String value = "";

        Object data = groupData.get(colName);
        if (data == null) {
            if (isEmptyGroup && !GroupMemberExportDTO.GROUP_DESCRIPTION.equalsIgnoreCase(colName)) {
                value = emptyGroupText;
            }
        } else {
            value = data.toString().replaceAll("\n", " ");
        }
        return value;
    }

}
