/*
 * Builds a tabular export of users. Headers are a default list followed by three columns per
 * device name and one per custom property, and each addUser call appends one row in that same
 * column order. Rows are keyed by person ID in insertion order, so getRows and getPersonIds list
 * them in the order added. pesronDtoToMap turns a PersonDTO into the userData map that addUser
 * reads, and subclasses append to DEFAULT_HEADERS in their constructors and add matching keys.
 */
package com.quabelor.reb.client.user;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsersExportDTO {

    public static final String COL_PERSON_ID = "personId";
    public static final String COL_OPERATION = "Operation";
    public static final String COL_TARGET_NAME = "User";
    public static final String COL_FIRST_NAME = "First Name";
    public static final String COL_LAST_NAME = "Last Name";
    public static final String COL_SITE_NAME = "Site";
    public static final String COL_TIMEZONE = "Time Zone";
    public static final String COL_LANGUAGE = "Language";
    public static final String COL_SUPERVISORS = "User Supervisor";
    public static final String COL_ROLES = "Role";
    public static final String COL_PASSWORD_STATUS = "Password Status";
    public static final String COL_EXTERNALLY_OWNED = "Externally Owned Status";
    public static final String COL_LAST_LOGIN = "Last Login";
    public static final String COL_UUID = "UUID";
    public static final String COL_STAKEHOLDER = "Stakeholder";

    public static final String AGGREGATED_STRING_DELIMITER = "|";
    /**
     * Suffixes appended to a device name to form its status and validity column names, e.g.
     * "Email" gives "Email Status" and "Email Valid".
     */
    public static final String STATUS = " Status";
    public static final String VALID = " Valid";
    public static final String PROCESS = "Process";

    private List<String> customPropertyNames;
    private List<String> deviceNames;
    private String passwordStatus;

    // Ensures order of rows based on order in which they were added
    private LinkedHashMap<String, Row> rows = new LinkedHashMap<>();

    /**
     * Package-visible and mutable so subclass constructors can append columns after this
     * constructor fills the defaults; addUser and getHeaders read it at call time.
     */
    List<String> DEFAULT_HEADERS = new ArrayList<>();

    public UsersExportDTO(List<String> deviceNames, List<String> customPropertyNames) {
        this.deviceNames = deviceNames;
        this.customPropertyNames = customPropertyNames;

        DEFAULT_HEADERS.add(COL_OPERATION);
        DEFAULT_HEADERS.add(COL_TARGET_NAME);
        DEFAULT_HEADERS.add(COL_FIRST_NAME);
        DEFAULT_HEADERS.add(COL_LAST_NAME);
        DEFAULT_HEADERS.add(COL_SITE_NAME);
        DEFAULT_HEADERS.add(COL_EXTERNALLY_OWNED);
        DEFAULT_HEADERS.add(COL_PASSWORD_STATUS);
        DEFAULT_HEADERS.add(COL_LANGUAGE);
        DEFAULT_HEADERS.add(COL_TIMEZONE);
        DEFAULT_HEADERS.add(COL_SUPERVISORS);
        DEFAULT_HEADERS.add(COL_ROLES);
        DEFAULT_HEADERS.add(COL_LAST_LOGIN);
    }

    /**
     * Values are added in exactly the order getHeaders produces, which is what aligns them with
     * the headers. A default header missing from userData, or a device or property key missing
     * from its map, adds null; a null deviceData or customFieldData adds empty strings instead.
     */
    public void addUser(Map<String,String> userData, Map<String, String> deviceData, Map<String, String> customFieldData, boolean extensionEnabled){
        Row row = new Row();

        for (String colName : DEFAULT_HEADERS) {
            String colData = userData.get(colName);
            row.addColumn(colName, colData);
        }

        for (String colName : deviceNames) {
            String deviceStatusColName = colName + STATUS;
            String deviceValidationStatusColName = colName + VALID;

            String deviceName;
            String deviceStatus;
            String deviceValidation;

            if(deviceData == null ) {
                deviceName = "";
                deviceStatus = "";
                deviceValidation = "";
            } else {
                deviceName = deviceData.get(colName);
                // When extensions are off, strips a whitespace plus "ext:" suffix with up to ten
                // digits, e.g. "555 1234 ext: 12" becomes "555 1234".
                if (!extensionEnabled && deviceData.get(colName) != null) {
                    deviceName = deviceName.replaceAll("(?:\\sext:\\s*(\\d{0,10}))?", "");
                }
                deviceStatus = deviceData.get(deviceStatusColName);
                deviceValidation = deviceData.get(deviceValidationStatusColName);
            }

            row.addColumn(colName, deviceName);
            row.addColumn(deviceStatusColName, deviceStatus);
            row.addColumn(deviceValidationStatusColName, deviceValidation);
        }

        for (String colName : customPropertyNames) {
            row.addColumn(colName, customFieldData == null ? "" : customFieldData.get(colName));
        }

        // A repeated person ID replaces the earlier row but keeps its original position, since
        // re-inserting a key does not change a LinkedHashMap's order.
        rows.put(userData.get(COL_PERSON_ID), row);
    }

    public List<String> getHeaders() {
        List<String> headers = new ArrayList<>();

        for(String col : DEFAULT_HEADERS) {
            headers.add(col);
        }

        for (String col : deviceNames) {
            headers.add(col);
            headers.add(col + STATUS);
            headers.add(col + VALID);
        }

        for (String col : customPropertyNames) {
            headers.add(col);
        }
        return headers;
    }

    public List<Row> getRows() {
        // Copies the values, so changes to the returned list do not affect the stored rows.
        return new ArrayList<>(rows.values());
    }

    public Set<String> getPersonIds(){
        // Returns the map's own key set, so it reflects later addUser calls and removing an ID
        // from it also removes that row.
        return rows.keySet();
    }

    /**
     * The mapping below is directly linked to the value of the DEFAULT_HEADERS.
     *
     * @param person
     * @return the person details as a Map.
     */
    public Map<String, String> pesronDtoToMap(PersonDTO person){
        // Only some default headers get a key here, and the rest read as null in addUser unless a
        // caller adds them. The person ID goes under a key outside DEFAULT_HEADERS, which addUser
        // uses only to key the row.
        Map<String, String> m = new HashMap<>();
        m.put(COL_PERSON_ID, String.valueOf(person.getId()));
        m.put(COL_OPERATION, PROCESS);
        m.put(COL_TARGET_NAME, person.getUserId());
        m.put(COL_FIRST_NAME, person.getFirstName());
        m.put(COL_LAST_NAME, person.getLastName());
        m.put(COL_SITE_NAME, person.getSite());
        m.put(COL_TIMEZONE, person.getTimeZoneName());
        m.put(COL_LANGUAGE, person.getLanguageName());
        m.put(COL_LAST_LOGIN, person.getLastLogin());

        return m;
    }

    public static class Row {

        private final List<String> values = new ArrayList<>();

        /**
         * Only the value is stored; its position in the list is what ties it to a header.
         */
        public void addColumn(String key, String value) {
            values.add(value);
        }

        public List<String> getValues() {
            return new ArrayList<>(values);
        }

    }
}
