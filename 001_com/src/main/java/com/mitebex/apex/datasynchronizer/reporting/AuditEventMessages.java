/*
 * Holds fixed text used in sync audit reporting. This includes a lookup from list column names to
 * short descriptions, partner type labels, a list delimiter and String.format templates for user,
 * group, list-value, device and deletion errors.
 */
package com.mitebex.apex.datasynchronizer.reporting;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AuditEventMessages {
    /**
     * An unmodifiable view, so lookups cannot be altered after class loading; two column names
     * share the description "supervisor".
     */
    private static final Map<String, String> columnDescriptions;
    static {
        Map<String, String> tmpMap = new HashMap<String, String>();

        tmpMap.put("observer_list", "observer");
        tmpMap.put("person_supervisor_list", "supervisor");
        tmpMap.put("role_list", "role");
        tmpMap.put("supervisor_list", "supervisor");
        columnDescriptions = Collections.unmodifiableMap(tmpMap);
    }

    /**
     * Returns null for any column name not in the map.
     */
    public static String getColumnDescription(String columnName) {
        return columnDescriptions.get(columnName);
    }

    public static final String PARTNER_TYPE_PERSON = "user";
    public static final String PARTNER_TYPE_GROUP = "group";

    public static final String LIST_DELIMITER = ", ";

    // User errors
    public static final String ERROR_USER_IS_OWN_SUPERVISOR = "User %s cannot be their own supervisor. " +
                "(user_external_key and person_supervisor are identical.)";
    public static final String ERROR_EMPTY_PERSON_SUPERVISOR_LIST = "The PERSON_SUPERVISOR_LIST field for user %s is empty. " +
                "You must specify at least one supervisor.";

    // Group errors
    public static final String ERROR_EMPTY_GROUP_SUPERVISOR_LIST = "The GROUP_SUPERVISOR_LIST field for group %s is empty. " +
                "You should specify at least one supervisor who is not a Company Administrator.";

    // Value list errors: entityType, fieldName, fieldName, listValue, fieldName
    public static final String ERROR_NO_MATCH_FOR_LIST_VALUE = "The %s %s cannot have the %s \"%s\". " +
                "(An entry in %s does not match any known value.)";

    // Connector field errors
    public static final String ERROR_NO_VALID_VALUE_FOR_LIST_VALUE = "No valid %s was provided for the %s %s.";

    // Device Errors
    public static final String ERROR_CANNOT_REMOVE_LAST_DEVICE_TIMEFRAME = "The timeframe \"%s\" cannot be deleted because it is the last timeframe " +
                                                                "for the \"%s\" device %s owned by %s.";

    /**
     * Plural form that takes the user and a list of groups; the next constant is the singular form
     * for one group.
     */
    public static final String ERROR_CANNOT_DELETE_USER_LAST_GROUPS_SUPERVISOR = "User %s cannot be deleted because they are " +
                                                                "the last supervisor of the groups %s.";

    public static final String ERROR_CANNOT_DELETE_USER_LAST_GROUP_SUPERVISOR = "User %s cannot be deleted because they are " +
                                                                "the last supervisor of the group %s.";

}
