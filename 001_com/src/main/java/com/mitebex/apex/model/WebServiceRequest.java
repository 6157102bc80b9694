/*
 * Enumerates the web service operations the system recognises and groups them into two licence
 * sets, standard and extended. The enum constants are created first, then the two static sets are
 * initialised in textual order. The extended set is built from every constant at once, while the
 * standard set starts empty and the static block fills it one constant at a time. Callers get
 * their own copy of the standard set through the static accessor. Each constant exposes both its
 * raw constant name and a readable label, which comes from a fixed switch with a name-based
 * fallback.
 */
package com.mitebex.apex.model;

import com.google.common.collect.Sets;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Models Web Service Requests
 */
public enum WebServiceRequest {

    /**
     * Web service request to add data
     */
    ADD_COVERAGE, ADD_CUSTOM_HOLIDAY, ADD_COMPANY_CUSTOM_FIELDS, ADD_COMPANY_CUSTOM_ATTRIBUTES, 
    ADD_DEVICE, ADD_DEVICE_TIMEFRAME, ADD_DYNAMIC_TEAM, ADD_EVENT, ADD_EVENT_DOMAIN_PREDICATES, ADD_GROUP,
    ADD_SUBSCRIPTION, ADD_SUBSCRIPTION_DOMAIN, ADD_TEAM, ADD_TEMPORARY_REPLACEMENT,
    ADD_USER,
    /**
     * Web service request to delete data
     */
    DELETE_COVERAGE, DELETE_CUSTOM_HOLIDAY, DELETE_COMPANY_CUSTOM_ATTRIBUTES, DELETE_DEVICE, DELETE_DEVICE_TIMEFRAME, DELETE_DYNAMIC_TEAM, DELETE_EVENT, 
    DELETE_EVENT_DOMAIN_PREDICATE, DELETE_GROUP, DELETE_INCIDENT, DELETE_SUBSCRIPTION, DELETE_TEAM, DELETE_TEMPORARY_REPLACEMENT,
    DELETE_USER,
    EPIC_FILE_UPLOAD,
    FIND_COMPANY_DEVICE_NAMES, FIND_COMPANY_DEVICE_TYPES, FIND_COUNTRIES, FIND_DEVICES, 
    FIND_DEVICE_NOTIFICATIONS, FIND_DEVICE_TIMEFRAME, FIND_EVENTS, FIND_GROUPS,
    FIND_HOLIDAYS, FIND_PERSONS, FIND_PERSON_NOTIFICATIONS, 
    FIND_ACTIVE_USER_NOTIFICATIONS, FIND_PHONE_LOGIN, FIND_PRIORITY_THRESHOLDS, FIND_RESPONSES,
    FIND_SUBSCRIPTIONS, FIND_TEMPORARY_REPLACEMENTS, FIND_UPDATED_EVENTS, FIND_USER_DEVICE_STATUS,
    FIND_USER_SERVICE_PROVIDER, FIND_WHO_IS_ON_DUTY, INITIATE_DEVICE_VALIDATION, LIST_GROUP_MEMBERS,
    LIST_SCRIPT_ITEMS, CHECK_OUT_SCRIPT_ITEM,
    DELETE_SCRIPT_ITEM,
    CHECK_IN_SCRIPT_ITEM,
    ORDER_DEVICES, QUERY_EVENT, QUERY_EVENT_AUDIT_TRAIL, QUERY_GROUP, QUERY_INCIDENT, QUERY_SUBSCRIPTION, QUERY_USER,
    RECEIVE_APXML, REGISTER_DEVICE, REGISTER_INTEGRATION_AGENT, RESUME_EVENT, 
    SUBMIT_APXML, SUSPEND_EVENT, UPDATE_COMPANY, UPDATE_COVERAGE, UPDATE_DEVICE, UPDATE_DEVICE_TIMEFRAME,
    UPDATE_GROUP, UPDATE_PHONE_CREDENTIALS, UPDATE_SUBSCRIPTION, UPDATE_TEAM, UPDATE_TEMPORARY_REPLACEMENT,
    /**
     * Declaration order fixes each ordinal, which sets the iteration order of the extended
     * EnumSet. A new constant also needs a line in the static block to join the standard set, and
     * a switch case in getDisplayName if the label derived from its name is not wanted.
     */
    UPDATE_USER, VALIDATE_DEVICE;

    /**
     * Starts empty and is mutable; the static block below fills it. Static initialisers run in
     * textual order after the enum constants exist, so the set is complete once class
     * initialisation finishes. Adding a constant that is already present leaves the set unchanged.
     */
    public static final Set<WebServiceRequest> STANDARD_WEB_SERVICE_REQUEST = new HashSet<WebServiceRequest>();

    /**
     * Every request: the extended licence allows the standard requests and the rest.
     */
    public static final Set<WebServiceRequest> EXTENDED_WEB_SERVICE_REQUEST = EnumSet.allOf(WebServiceRequest.class);

    static {
        // All 81 constants are added here, so this set holds the same members as the extended set;
        // a constant left out of this list would be in the extended set only. The order of the
        // adds does not matter, since a HashSet keeps no insertion order.
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_COVERAGE);
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_CUSTOM_HOLIDAY);
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_COMPANY_CUSTOM_FIELDS);
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_COMPANY_CUSTOM_ATTRIBUTES);
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_DEVICE);
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_DEVICE_TIMEFRAME);
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_DYNAMIC_TEAM);
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_EVENT);
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_EVENT_DOMAIN_PREDICATES);
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_GROUP);
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_SUBSCRIPTION);
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_SUBSCRIPTION_DOMAIN);
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_TEAM);
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_TEMPORARY_REPLACEMENT);
        STANDARD_WEB_SERVICE_REQUEST.add(ADD_USER);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_COVERAGE);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_CUSTOM_HOLIDAY);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_COMPANY_CUSTOM_ATTRIBUTES);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_DEVICE);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_DEVICE_TIMEFRAME);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_DYNAMIC_TEAM);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_EVENT);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_EVENT_DOMAIN_PREDICATE);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_GROUP);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_INCIDENT);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_SUBSCRIPTION);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_TEAM);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_TEMPORARY_REPLACEMENT);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_USER);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_COMPANY_DEVICE_NAMES);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_COMPANY_DEVICE_TYPES);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_COUNTRIES);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_DEVICES);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_DEVICE_NOTIFICATIONS);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_DEVICE_TIMEFRAME);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_EVENTS);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_GROUPS);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_HOLIDAYS);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_PERSONS);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_PERSON_NOTIFICATIONS);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_ACTIVE_USER_NOTIFICATIONS);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_PHONE_LOGIN);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_PRIORITY_THRESHOLDS);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_RESPONSES);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_SUBSCRIPTIONS);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_TEMPORARY_REPLACEMENTS);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_UPDATED_EVENTS);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_USER_DEVICE_STATUS);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_USER_SERVICE_PROVIDER);
        STANDARD_WEB_SERVICE_REQUEST.add(FIND_WHO_IS_ON_DUTY);
        STANDARD_WEB_SERVICE_REQUEST.add(INITIATE_DEVICE_VALIDATION);
        STANDARD_WEB_SERVICE_REQUEST.add(LIST_GROUP_MEMBERS);
        STANDARD_WEB_SERVICE_REQUEST.add(ORDER_DEVICES);
        STANDARD_WEB_SERVICE_REQUEST.add(QUERY_EVENT);
        STANDARD_WEB_SERVICE_REQUEST.add(QUERY_EVENT_AUDIT_TRAIL);
        STANDARD_WEB_SERVICE_REQUEST.add(QUERY_GROUP);
        STANDARD_WEB_SERVICE_REQUEST.add(QUERY_INCIDENT);
        STANDARD_WEB_SERVICE_REQUEST.add(QUERY_SUBSCRIPTION);
        STANDARD_WEB_SERVICE_REQUEST.add(QUERY_USER);
        STANDARD_WEB_SERVICE_REQUEST.add(RECEIVE_APXML);
        STANDARD_WEB_SERVICE_REQUEST.add(REGISTER_DEVICE);
        STANDARD_WEB_SERVICE_REQUEST.add(REGISTER_INTEGRATION_AGENT);
        STANDARD_WEB_SERVICE_REQUEST.add(RESUME_EVENT);
        STANDARD_WEB_SERVICE_REQUEST.add(SUBMIT_APXML);
        STANDARD_WEB_SERVICE_REQUEST.add(SUSPEND_EVENT);
        STANDARD_WEB_SERVICE_REQUEST.add(UPDATE_COMPANY);
        STANDARD_WEB_SERVICE_REQUEST.add(UPDATE_COVERAGE);
        STANDARD_WEB_SERVICE_REQUEST.add(UPDATE_DEVICE);
        STANDARD_WEB_SERVICE_REQUEST.add(UPDATE_DEVICE_TIMEFRAME);
        STANDARD_WEB_SERVICE_REQUEST.add(UPDATE_GROUP);
        STANDARD_WEB_SERVICE_REQUEST.add(UPDATE_PHONE_CREDENTIALS);
        STANDARD_WEB_SERVICE_REQUEST.add(UPDATE_SUBSCRIPTION);
        STANDARD_WEB_SERVICE_REQUEST.add(UPDATE_TEAM);
        STANDARD_WEB_SERVICE_REQUEST.add(UPDATE_TEMPORARY_REPLACEMENT);
        STANDARD_WEB_SERVICE_REQUEST.add(UPDATE_USER);
        STANDARD_WEB_SERVICE_REQUEST.add(VALIDATE_DEVICE);
        STANDARD_WEB_SERVICE_REQUEST.add(LIST_SCRIPT_ITEMS);
        STANDARD_WEB_SERVICE_REQUEST.add(CHECK_IN_SCRIPT_ITEM);
        STANDARD_WEB_SERVICE_REQUEST.add(CHECK_OUT_SCRIPT_ITEM);
        STANDARD_WEB_SERVICE_REQUEST.add(DELETE_SCRIPT_ITEM);
        // EPIC_FILE_UPLOAD and the four script requests are added last, out of declaration order,
        // which has no effect on membership.
        STANDARD_WEB_SERVICE_REQUEST.add(EPIC_FILE_UPLOAD);
    };

    /**
     * Builds a new HashSet from the standard set on every call, so a caller can add or remove
     * entries without changing the shared static set. Iteration order of the copy follows hashing,
     * not declaration order.
     */
    public static final Set<WebServiceRequest> getWebServiceRequests() {
        return Sets.newHashSet(STANDARD_WEB_SERVICE_REQUEST);
    }

    /**
     * @return name of request
     */
    public String getName() {
        // Returns the exact constant identifier, for example "ADD_USER", so
        // WebServiceRequest.valueOf(getName()) gives back the same constant. The fallback in
        // getDisplayName starts from this value.
        return name();
    }

    /**
     * @return name of symbol corresponding to this WebServiceRequest
     */
    @Override
    public String toString() {
        // String conversion, logging and concatenation therefore show the raw constant name, not
        // the display label.
        return getName();
    }

    /**
     * Return a user-centric display name
     * 
     * @return capitalized display name
     */
    public String getFormattedName() {
        // Plain alias of getDisplayName, so both always return the same label.
        return this.getDisplayName();
    }

    /**
     * Return a user-centric display name
     * 
     * @return capitalized display name
     */
    public String getDisplayName() {
        // Each constant with its own case returns a fixed label. ADD_DYNAMIC_TEAM,
        // ADD_EVENT_DOMAIN_PREDICATES, FIND_ACTIVE_USER_NOTIFICATIONS and UPDATE_COMPANY have no
        // case and reach the default branch. That branch yields "Add Dynamic Team", "Add Event
        // Domain Predicates", "Find Active User Notifications" and "Update Company".
        switch (this) {
            case ADD_COVERAGE :
                return "Add Coverage";
            case ADD_CUSTOM_HOLIDAY :
                return "Add Custom Holiday";
            case ADD_COMPANY_CUSTOM_FIELDS :
                return "Add Company Custom Fields";
            case ADD_COMPANY_CUSTOM_ATTRIBUTES:
                return "Add Company Custom Attributes";
            case ADD_DEVICE :
                return "Add Device";
            case ADD_DEVICE_TIMEFRAME :
                return "Add Device Timeframe";
            case ADD_EVENT :
                return "Add Event";
            case ADD_GROUP :
                return "Add Group";
            case ADD_SUBSCRIPTION :
                return "Add Subscription";
            case ADD_SUBSCRIPTION_DOMAIN :
                return "Add Subscription Domain";
            case ADD_TEAM :
                return "Add Team";
            case ADD_TEMPORARY_REPLACEMENT :
                return "Add Temporary Replacement";
            case ADD_USER :
                return "Add User";
            case DELETE_COVERAGE :
                return "Delete Coverage";
            case DELETE_CUSTOM_HOLIDAY :
                return "Delete Custom Holiday";
            case DELETE_COMPANY_CUSTOM_ATTRIBUTES:
                return "Delete Company Custom Attributes";
            case DELETE_DEVICE :
                return "Delete Device";
            case DELETE_DEVICE_TIMEFRAME :
                return "Delete Device Timeframe";
            case DELETE_DYNAMIC_TEAM :
                return "Delete Dynamic Team";
            case DELETE_EVENT :
                return "Delete Event";
            case DELETE_EVENT_DOMAIN_PREDICATE :
                return "Delete Event Domain Predicate";
            case DELETE_GROUP :
                return "Delete Group";
            case DELETE_INCIDENT :
                return "Delete Incident";
            case DELETE_SUBSCRIPTION :
                return "Delete Subscription";
            case DELETE_TEAM :
                return "Delete Team";
            case DELETE_TEMPORARY_REPLACEMENT :
                return "Delete Temporary Replacement";
            case DELETE_USER :
                return "Delete User";
            // The fixed label keeps the acronym in capitals; the default branch would lower-case
            // it to "Epic File Upload".
            case EPIC_FILE_UPLOAD :
                return "EPIC File Upload";
            case FIND_COMPANY_DEVICE_NAMES :
                return "Find Company Device Names";
            case FIND_COMPANY_DEVICE_TYPES :
                return "Find Company Device Types";
            case FIND_COUNTRIES :
                return "Find Countries";
            case FIND_DEVICES :
                return "Find Devices";
            case FIND_DEVICE_NOTIFICATIONS :
                return "Find Device Notifications";
            case FIND_DEVICE_TIMEFRAME :
                return "Find Device Timeframe";
            case FIND_EVENTS :
                return "Find Events";
            case FIND_GROUPS :
                return "Find Groups";
            case FIND_HOLIDAYS :
                return "Find Holidays";
            case FIND_PERSONS :
                return "Find Persons";
            case FIND_PERSON_NOTIFICATIONS :
                return "Find Person Notifications";
            case FIND_PHONE_LOGIN :
                return "Find Phone Login";
            case FIND_PRIORITY_THRESHOLDS :
                return "Find Priority Thresholds";
            case FIND_RESPONSES :
                return "Find Responses";
            case FIND_SUBSCRIPTIONS :
                return "Find Subscriptions";
            case FIND_TEMPORARY_REPLACEMENTS :
                return "Find Temporary Replacements";
            case FIND_UPDATED_EVENTS :
                return "Find Updated Events";
            case FIND_USER_DEVICE_STATUS :
                return "Find User Device Status";
            case FIND_USER_SERVICE_PROVIDER :
                return "Find User Service Provider";
            case FIND_WHO_IS_ON_DUTY :
                return "Find Who Is On Duty";
            case INITIATE_DEVICE_VALIDATION :
                return "Initiate Device Validation";
            case LIST_GROUP_MEMBERS :
                return "List Group Members";
            case ORDER_DEVICES :
                return "Order Devices";
            case QUERY_EVENT :
                return "Query Event";
            case QUERY_EVENT_AUDIT_TRAIL :
                return "Query Event Audit Trail";
            case QUERY_GROUP :
                return "Query Group";
            case QUERY_INCIDENT :
                return "Query Incident";
            case QUERY_SUBSCRIPTION :
                return "Query Subscription";
            case QUERY_USER :
                return "Query User";
            // These four labels are not derived from the constant names: they say "Scripts" where
            // the names say SCRIPT_ITEM or SCRIPT_ITEMS. Without these cases the fallback would
            // give, for example, "List Script Items" instead.
            case LIST_SCRIPT_ITEMS:
                return "List Scripts";
            case CHECK_OUT_SCRIPT_ITEM:
                return "Check Out Scripts";
            case DELETE_SCRIPT_ITEM:
                return "Delete Scripts";
            case CHECK_IN_SCRIPT_ITEM:
                return "Check In Scripts";
            // The fixed labels for both APXML requests keep the acronym in capitals; the fallback
            // would produce "Receive Apxml" and "Submit Apxml".
            case RECEIVE_APXML :
                return "Receive APXML";
            case REGISTER_DEVICE :
                return "Register Device";
            case REGISTER_INTEGRATION_AGENT :
                return "Register Integration Agent";
            case RESUME_EVENT :
                return "Resume Event";
            case SUBMIT_APXML :
                return "Submit APXML";
            case SUSPEND_EVENT :
                return "Suspend Event";
            case UPDATE_COVERAGE :
                return "Update Coverage";
            case UPDATE_DEVICE :
                return "Update Device";
            case UPDATE_DEVICE_TIMEFRAME :
                return "Update Device Timeframe";
            case UPDATE_GROUP :
                return "Update Group";
            case UPDATE_PHONE_CREDENTIALS :
                return "Update Phone Credentials";
            case UPDATE_SUBSCRIPTION :
                return "Update Subscription";
            case UPDATE_TEAM :
                return "Update Team";
            case UPDATE_TEMPORARY_REPLACEMENT :
                return "Update Temporary Replacement";
            case UPDATE_USER :
                return "Update User";
            case VALIDATE_DEVICE :
                return "Validate Device";
            default :
                // turn the constant name into capitalized words separated by spaces
            	StringBuffer buffer = new StringBuffer(getName());
                // Set by an underscore and cleared by the next non-underscore character. A run of
                // underscores therefore becomes a run of spaces, and only the letter after the
                // last one is raised.
                boolean capitalizeNext = false;
                // Because the loop starts at 1, a one-character name comes back unchanged. A
                // trailing underscore leaves a trailing space, since no later character clears the
                // flag.
                for (int i = 1; i < buffer.length(); i++) {
                	char c = buffer.charAt(i);
                	// Each underscore becomes exactly one space, so word breaks in the label match
                	// the underscores in the name one for one.
                	if (c == '_') {
                		buffer.setCharAt(i, ' ');
                		capitalizeNext = true;
                	} else {
                		// A digit after an underscore uses up the flag but is not changed, since
                		// case conversion leaves digits as they are.
                		if (capitalizeNext) {
                			buffer.setCharAt(i, Character.toUpperCase(c));
                			capitalizeNext = false;
                		} else {
                			// Every other letter is lowered. UPDATE_COMPANY traces as U kept,
                			// "pdate" lowered, space, C raised, "ompany" lowered, giving "Update
                			// Company".
                			buffer.setCharAt(i, Character.toLowerCase(c));
                		}
                	}
                }
                // The buffer was changed in place and never grows or shrinks, so the label always
                // has one character for each character of the name.
                return buffer.toString();
        }
    }

}
