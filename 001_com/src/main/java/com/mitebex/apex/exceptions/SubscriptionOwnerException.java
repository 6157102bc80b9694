/*
 * Checked, internationalized exception for a person who owns subscriptions, with a fixed key and
 * technical text. The constructor passes the name and list to NullUtil.assertNotNull and copies
 * the list. getMessageParameters turns them into the values for the localized message, cutting
 * long lists of subscription names.
 */
package com.mitebex.apex.exceptions;

import com.quabelor.reb.helper.ListUtil;
import com.quabelor.reb.helper.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Indicates that an attempt was made to delete a person that owns disallowed-to-be-deleted subscriptions.
 * 
 */
public class SubscriptionOwnerException extends InternationalizedCheckedException {

    private static final long serialVersionUID = 5310980320690096903L;

    public enum ParameterKey {
        PARAM_PERSON_NAME, PARAM_SUB_NAMES, PARAM_REMAINING_SUBS_COUNT
    }

    /**
     * Lists longer than this are cut to this many names plus a count of the rest.
     */
    public static final int MAX_SUBSCRIPTION_NAMES = 3;
    
    private static final String MESSAGE_KEY = "UNDELETEABLE_SUBSCRIPTION_OWNER";
    private static final String TECHNICAL_MESSAGE = "The user is the owner of subscriptions and cannot be deleted.";

    private String personName;

    private List<String> subscriptionNames;

    /**
     * Private so no instance exists without a person and subscription list.
     */
    @SuppressWarnings("unused")
    private SubscriptionOwnerException() { /* disabled */}
    
    public SubscriptionOwnerException(String personName, List<String> subscriptionNames) {
        super(MESSAGE_KEY, TECHNICAL_MESSAGE);
        
        NullUtil.assertNotNull(personName, "personName");
        NullUtil.assertNotNull(subscriptionNames,"subscriptionNames");
        
        this.personName = personName;
        this.subscriptionNames = new ArrayList<String>(subscriptionNames);
    }

    @Override
    public List<String> getMessageParameters() {
        final ArrayList<String> returnValue = new ArrayList<String>();

        returnValue.add(personName);

        // E.g. five names A to E give [person, A, B, C formatted by ListUtil.listToString, "2"];
        // three or fewer give [person, full list], so the third parameter exists only when names
        // were cut.
        if (subscriptionNames.size() > MAX_SUBSCRIPTION_NAMES) {
            returnValue.add(ListUtil.listToString(subscriptionNames.subList(0, MAX_SUBSCRIPTION_NAMES)));
            returnValue.add(String.valueOf(subscriptionNames.size() - MAX_SUBSCRIPTION_NAMES));
        } else {
            returnValue.add(ListUtil.listToString(subscriptionNames));
        }

        return returnValue;
    }
}
