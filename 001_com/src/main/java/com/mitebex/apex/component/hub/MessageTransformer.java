/*
 * Converts a legacy APMessage into an APXMLData document in a fixed order. The incident comes
 * first because events are nested under it, then the method, then the event, whose returned ID
 * keys the later priority, data and recipient steps. Event data values become string or list
 * variables, while the recipient keys are gathered into one recipients list variable.
 * transformEventDataList is a separate helper that turns flat key/value text into value lists,
 * splitting on per-key delimiters declared by companion keys ending in -list-item-delimiter.
 */
package com.mitebex.apex.component.hub;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.communication.messages.APXMLEventMessageType;
import com.mitebex.apex.component.hub.ape2.foundation.APMessage;
import com.mitebex.apex.component.hub.ape2.foundation.APXMLException;
import com.mitebex.apex.services.apia.ServiceUtil;
import com.mitebex.foundation.component.variables.ListVariable;
import com.mitebex.foundation.component.variables.StringVariable;
import com.mitebex.foundation.utility.LineTokenizer;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class MessageTransformer extends AlarmPointObject {
    private static final String ELEMENT_NAME_RECIPIENTS = "recipients";

    public APXMLData transform( APMessage legacy ) throws APXMLException {
        APXMLData result = new APXMLData();
        transformIncident(legacy, result);
        transformMethod(legacy, result);
        String eventId = transformEvent(legacy, result);
        transformEventPriority( eventId, legacy, result );
        transformEventData(eventId, legacy, result);
        transformEventRecipients(eventId, legacy, result);

        return result;
    }

    /**
     * Add verbs whose second part is Action, Event, Record or empty become ADD. Del with Action or
     * empty, and Delete with Record, become a delete whose kind depends on the data tags. Anything
     * else is rejected with LEGACY_TRANSFORM_ERROR naming "method".
     */
    private void transformMethod(APMessage legacy, APXMLData message) throws APXMLException {
        if ( legacy.isMessage("Add", "Action") ||
                legacy.isMessage("Add", "Event") ||
                legacy.isMessage("Add", "") ||
                legacy.isMessage("Add", "Record")
                ) {
            message.addMethod( APXMLEventMessageType.ADD );
        } else if ( legacy.isMessage("Del", "Action") ||
                legacy.isMessage("Del", "") ||
                legacy.isMessage("Delete", "Record")
                ) {
            // event_id is checked first, so a delete carrying both event_id and incident_id
            // becomes DELETE_EVENT.
            if ( legacy.hasDataTag("event_id")) {
                message.addMethod( APXMLEventMessageType.DELETE_EVENT );
            } else if ( legacy.hasDataTag("incident_id")){
                message.addMethod( APXMLEventMessageType.DELETE_INCIDENT );
            } else {
                throw new APXMLException(logString(LogMessages.LEGACY_TRANSFORM_ERROR, "method") );
            }
            
        } else {
            throw new APXMLException(logString(LogMessages.LEGACY_TRANSFORM_ERROR, "method") );
        }
    }

    private void transformIncident(APMessage legacy, APXMLData message) {
        message.addIncident(legacy.getIncidentId());
    }

    private void transformEventPriority(String eventId, APMessage legacy, APXMLData message) {
        if ( legacy.hasDataTag("xm_priority")) {
            message.setEventPriority( eventId, legacy.getDataTag("xm_priority"));
        }
    }

    private String transformEvent(APMessage legacy, APXMLData message) throws APXMLException {
        String result = "";

        if (legacy.hasDataTag("event_id")) {
            result = legacy.getDataTag("event_id").trim();
        }

        // A missing or, after trimming, blank event_id gets a generated ID: "APIA-EID-" plus a
        // random UUID when agent_client_id is a service ID, otherwise "APHUB-EID-" plus a UUID.
        if (StringUtility.isEmptyString(result)) {
            if( isAPIAMessage( legacy) ) {
                result = "APIA-EID-" + UUID.randomUUID().toString();
            } 
            else {
                result = "APHUB-EID-" + UUID.randomUUID().toString();
            }
        }

        // agent_client_id is mandatory because the event domain is derived from it; a missing tag
        // or an empty derived domain fails with LEGACY_TRANSFORM_ERROR before any event is added.
        if (legacy.hasDataTag("agent_client_id")) {
            String eventDomain = ServiceUtil.getDomainFromClientID(legacy.getDataTag("agent_client_id"));
            if ( eventDomain.length() > 0 ) {
                message.addEvent(result, eventDomain);
            } else {
                throw new APXMLException(logString(LogMessages.LEGACY_TRANSFORM_ERROR, "agent_client_id"));
            }
        } else {
            throw new APXMLException(logString(LogMessages.LEGACY_TRANSFORM_ERROR, "agent_client_id"));
        }
        return result;
    }

    private boolean isAPIAMessage( APMessage legacy ) {
        return ServiceUtil.isServiceID(legacy.getDataTag("agent_client_id"));
    }

    private void transformEventData(String eventId, APMessage legacy, APXMLData message) {
        Hashtable<String, List<String>> data = legacy.getDataTags();
        // Reserved keys such as incident_id, event_id, the person and group keys and xm_priority
        // are dropped first so they are not also written as event variables.
        removeSpecialDataKeys(data);
        // Keys whose value list is null or empty produce no variable.
        for (String key : data.keySet()) {
            List<String> theVal = data.get(key);

            // A single value becomes a string variable, several values a list variable
            if (theVal != null && theVal.size() == 1) {

                message.addEventVariable(eventId, new StringVariable(key, theVal.get(0)));

            } else if ( theVal != null && theVal.size() > 1 ) {

                ListVariable theListVals = new ListVariable(key);

                for (String val:theVal){

                    theListVals.add("element", val);

                }

                message.addEventVariable(eventId, theListVals);

            }
        }
    }

    /**
     * Returns a new table with one list per input key, and the delimiter keys themselves pass
     * through as single-item lists. Example: {"tags": "x|y", "tags-list-item-delimiter": "|",
     * "group_id": "g1, g2", "note": "a,b"} gives tags=[x, y], group_id=[g1, g2], note=[a,b] and
     * tags-list-item-delimiter=[|].
     */
    public Hashtable<String, List<String>> transformEventDataList(Hashtable<String, String> data) {


            String delimiter = ",";
            RegexEscapeUtil escapeUtil = new RegexEscapeUtil();
            Hashtable<String, List<String>> dataList = new Hashtable<String, List<String>>();

            List<String> contentList = null;

            // <key, key-list-item-delimiter>
            Hashtable<String, String> delimiterTable = new Hashtable<String, String>();

            // First find all the keys that define delimiters
            Set<String> keys = data.keySet();
            for (String key : keys) {

                if (key.endsWith("-list-item-delimiter")) {
                    String theDelimiter = data.get(key);
                    // The part before the suffix names the key the delimiter applies to, so
                    // "tags-list-item-delimiter" registers a delimiter for "tags"; the later
                    // lookup by key is case-sensitive.
                    String[] toks = key.split("-list-item-delimiter");
                    delimiterTable.put(toks[0], theDelimiter);
                }

            }
            keys = data.keySet();
            for (String key : keys) {

               contentList = new ArrayList<String>();

               String value = data.get(key);
               // null unless a delimiter key was found for this exact key name.
               delimiter = delimiterTable.get(key);

               // some special recipient fields need to be split on by default unless the
               // delimiter is explicitly defined.
               if ( (key.equalsIgnoreCase("person_id") ||
                       key.equalsIgnoreCase("person_or_group_id") ||
                       key.equalsIgnoreCase("group_id") ||
                       key.equalsIgnoreCase("recipients")) &&
                       delimiter == null) {
                   // The four recipient keys, matched ignoring case, fall back to a comma only
                   // when no delimiter was declared for them.
                   delimiter = ",";
               }

               // only split if you define a delimiter
               if ( delimiter != null && value.contains(delimiter) ) {
                   // Nothing is split unless the value literally contains the delimiter, so a
                   // single recipient with no comma stays one item.
                   String[] eles;

                   // If this is the recipients field and uses a comma as a delimiter then the
                   // string is split with a tokenizer so that commas within double quotes
                   // are not treated as delimiters.

                   // Any other delimiter is split as given; escaping is up to the caller.
                   if ( key.equalsIgnoreCase( ELEMENT_NAME_RECIPIENTS ) && delimiter.equals(",") ) {
                       LineTokenizer lineTokenizer = new LineTokenizer();
                       eles = lineTokenizer.getTokens(value);
                   } else {
                       // Escape the delimiter as needed so that any meta-characters used
                       // by the regular expression process will be considered as part of the
                       // string to break up by
                       Pattern delPattern = escapeUtil.escapeDelimiter(delimiter);
                       // The pattern escapes regex meta-characters, so a delimiter of "." or "|"
                       // splits on that literal character instead of acting as a regex operator.
                       eles = delPattern.split(value);
                   }

                   for (String e : eles) {
                       // Each piece is trimmed, so "g1, g2" yields g1 and g2 without the space;
                       // with the pattern split, inner empty pieces such as in "a||b" stay as
                       // empty strings.
                       contentList.add(e.trim());
                   }
               } else { // do not split other variables by default
                   contentList.add(value);
               }

               dataList.put(key, contentList);
            }
            return dataList;
    }

    /**
     * Remove well known special keys from the data table
     */
    public void removeSpecialDataKeys(Hashtable<String, List<String>> data) {
        // Only keys spelled exactly this way are removed; a key such as Event_ID stays in the
        // table.
        data.remove("incident_id");
        data.remove("event_id");
        data.remove("person_id");
        data.remove("group_id");
        data.remove("person_or_group_id");
        data.remove("company_name");
        data.remove("apia_source");
        data.remove("apia_priority");
        data.remove("apia_process_group");
        data.remove("xm_priority");
    }

    /**
     * Keys are copied into a lower-cased table so that recipient keys match whatever case the
     * legacy message used; if two keys differ only by case, the one enumerated last replaces the
     * other.
     */
    private void transformEventRecipients(String eventId, APMessage legacy, APXMLData message) {
        List<String> recipients = new LinkedList<String>();

        Hashtable<String, List<String>> legacyData = legacy.getDataTags();
        Hashtable<String, List<String>> data = new Hashtable();

        Enumeration<String> e = legacyData.keys();
        while ( e.hasMoreElements() ) {
            String key = e.nextElement();
            List<String> value = legacyData.get( key );
            data.put( key.toLowerCase(), value );
        }

        extractRecipientList(data, recipients);
        // Each collected recipient becomes an element item of a single recipients list variable;
        // with no recipients, no variable is added.
        if (!recipients.isEmpty()) {
            ListVariable recipientVariable = new ListVariable(ELEMENT_NAME_RECIPIENTS);
            for (Iterator<String> i = recipients.iterator(); i.hasNext();) {
                recipientVariable.add("element", i.next());
            }
            message.addEventVariable(eventId, recipientVariable);
        }
    }

    /**
     * Takes only the first value of each list: event_id becomes eventId, and agent_client_id
     * becomes domain unless data already has a domain key, in which case domain is left out.
     */
    public Hashtable<String, String> extractSpecialData(Hashtable<String, List<String>> data) {
        Hashtable<String, String> tokens = new Hashtable<String, String>();

        if (data.containsKey("event_id".toString())) {
            tokens.put("eventId", data.get("event_id").get(0));
        }

        if (!data.containsKey("domain") && data.containsKey("agent_client_id".toString())) {
            tokens.put("domain", data.get("agent_client_id").get(0));
        }

        return tokens;
    }

    /**
     * Appends in a fixed order, recipients then person_id then group_id then person_or_group_id,
     * keeping duplicates; keys must already be lower case, as transformEventRecipients ensures.
     */
    public void extractRecipientList(Hashtable<String, List<String>> data, List<String> recipients) {
        if (data.containsKey("recipients")) {
            List<String> tmp = data.get("recipients");
            extractRecipients(tmp, recipients);
        }
        if (data.containsKey("person_id")) {
            List<String> tmp = data.get("person_id");
            extractRecipients(tmp, recipients);
        }
        if (data.containsKey("group_id")) {
            List<String> tmp = data.get("group_id");
            extractRecipients(tmp, recipients);
        }
        if (data.containsKey("person_or_group_id")) {
            List<String> tmp = data.get("person_or_group_id");
            extractRecipients(tmp, recipients);
        }
    }

    private void extractRecipients(List<String> tmp, List<String> recipients) {
        recipients.addAll(tmp);
    }

    public APMessage transform( APXMLData message ) {
        APMessage result = new APMessage();

        return result;
    }
}
