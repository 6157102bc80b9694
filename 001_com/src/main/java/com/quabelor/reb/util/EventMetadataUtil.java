/*
 * Applies event handling options given as name/value strings onto an EventMetadata, copies that
 * metadata, and exports some of its options as a name-to-value map. addCommonEventMetadata matches
 * names in any letter case, converts a value to a boolean or a bounded integer where the field
 * needs one, and reports unknown names by returning false. getHandlingOptions writes the voice
 * mail setting under both names that addCommonEventMetadata accepts for it.
 */
package com.quabelor.reb.util;

import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.model.event.AbstractEvent;
import com.mitebex.foundation.utility.StringUtility;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

public class EventMetadataUtil
{

    /**
     * @return A boolean representing if the metadata was added successfully or not
     */
    public static boolean addCommonEventMetadata(String metadataName, String metadataValue, AbstractEvent event)
    {
        // The event's metadata object is changed in place, so the event must already hold a
        // non-null EventMetadata.
        return addCommonEventMetadata(metadataName, metadataValue, event.getEventMetadata());
    }

    /**
     * @return A boolean representing if the metadata was added successfully or not
     */
    public static boolean addCommonEventMetadata(String metadataName, String metadataValue, EventMetadata eventMetadata)
    {
        boolean metadataAdded = true;
        // metadataName must not be null, since equalsIgnoreCase is called on it; names match in
        // any letter case, so "DURATION" sets the duration.
        if (metadataName.equalsIgnoreCase("requireAuthentication"))
        {
            eventMetadata.setRequireAuthentication(metadataValue);
        }
        else if (metadataName.equalsIgnoreCase("bypassPhoneIntro"))
        {
            eventMetadata.setBypassPhoneIntro(metadataValue);
        }
        else if (metadataName.equalsIgnoreCase("escalationOverride"))
        {
            eventMetadata.setEscalationOverride(metadataValue);
        }
        else if ((metadataName.equalsIgnoreCase("voiceMailOptions")) || (metadataName.equalsIgnoreCase("voiceMail")))
        {
            eventMetadata.setVoiceMailOptions(metadataValue);
        }
        else if (metadataName.equalsIgnoreCase("voicemailNumRetries"))
        {
            // Retries must lie in 0 to 9, so "5" stays 5, while "12", "abc" or null all become the
            // default 0.
            eventMetadata.setVoicemailNumRetries(getIntegerValue(metadataValue, 0, 0, 9));
        }
        else if (metadataName.equalsIgnoreCase("voicemailRetryInterval"))
        {
            // The interval must lie in 0 to 999, so "1000" or "-1" become the default 60.
            eventMetadata.setVoicemailRetryInterval(getIntegerValue(metadataValue, 60, 0, 999));
        }
        else if (metadataName.equalsIgnoreCase("duration"))
        {
            eventMetadata.setDuration(metadataValue);
        }
        else if (metadataName.equalsIgnoreCase("overrideDeviceRestrictions"))
        {
            eventMetadata.setOverrideDeviceRestrictions(metadataValue);
        }
        else if (metadataName.equalsIgnoreCase("xm_webServiceInitiated"))
        {
            eventMetadata.setxMWebServiceInitiated(metadataValue);
        }
        else if (metadataName.equalsIgnoreCase("conferenceBridge"))
        {
            eventMetadata.setConferenceBridgeName(metadataValue);
        }
        else if (metadataName.equalsIgnoreCase("fillCount"))
        {
            eventMetadata.setFillCount(metadataValue);
        }
        else if (metadataName.equalsIgnoreCase("callbacks"))
        {
            eventMetadata.setCallbacks(metadataValue);
        }
        else if (metadataName.equalsIgnoreCase("responseChoices"))
        {
            eventMetadata.setResponseChoices(metadataValue);
        }
        else if (metadataName.equalsIgnoreCase("isPreview"))
        {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other value,
            // including null, gives false.
            eventMetadata.setPreview(Boolean.parseBoolean(metadataValue));
        }
        else if (metadataName.equalsIgnoreCase("useRuntimeResponses"))
        {
			eventMetadata.setUseRuntimeResponses(Boolean.parseBoolean(metadataValue));
        }
        else
        {
            // An unknown name leaves the metadata unchanged and makes the method return false.
            metadataAdded = false;
        }
        return metadataAdded;
    }

    /**
     * Adding a pair of name and value into map.
     * If value is not empty, value will override the existing map value for the same name.
     *
     * @param name The map name
     * @param value the map value
     * @param tokens Referenced map for adding
     * @return True if adding successfully, else return false
     */
    public static boolean addSingleEventMetadata(String name, String value, Hashtable<String, String> tokens)
    {
        // An empty value neither adds nor removes an entry; a Hashtable rejects a null name with a
        // NullPointerException.
        if (!StringUtility.isEmptyString(value))
        {
            //Override the value if the name already exists in the tokens.
            tokens.put(name, value);
            return true;
        }
        return false;
    }

    private static int getIntegerValue(String metadataValue, int defaultValue, int min, int max)
    {
        // NumberUtils.toInt gives the default for null or unparsable text, and a parsed value
        // outside min to max is also replaced by the default.
        int intValue = NumberUtils.toInt(metadataValue, defaultValue);
        if (intValue > max || intValue < min)
        {
            intValue = defaultValue;
        }
        return intValue;
    }

    public static EventMetadata copy(EventMetadata old)
    {
        // Builds a new EventMetadata field by field, including deviceNameFilter, priority and
        // webUpdated, which addCommonEventMetadata never sets.
        EventMetadata copy = new EventMetadata();
        copy.setBypassPhoneIntro(old.getBypassPhoneIntro());
        copy.setCallbacks(old.getCallbacks());
        copy.setConferenceBridgeName(old.getConferenceBridgeName());
        copy.setDeviceNameFilter(old.getDeviceNameFilter());
        copy.setDuration(old.getDuration());
        copy.setEscalationOverride(old.getEscalationOverride());
        copy.setFillCount(old.getFillCount());
        copy.setOverrideDeviceRestrictions(old.getOverrideDeviceRestrictions());
        copy.setPriority(old.getPriority());
        copy.setRequireAuthentication(old.getRequireAuthentication());
        copy.setResponseChoices(old.getResponseChoices());
        copy.setVoicemailNumRetries(old.getVoicemailNumRetries());
        copy.setVoiceMailOptions(old.getVoiceMailOptions());
        copy.setVoicemailRetryInterval(old.getVoicemailRetryInterval());
        copy.setWebUpdated(old.getWebUpdated());
        copy.setxMWebServiceInitiated(old.getxMWebServiceInitiated());
        copy.setUseRuntimeResponses(old.isUseRuntimeResponses());
        return copy;
    }

    public static Map<String, String> getHandlingOptions(EventMetadata metadata)
    {
        Map<String,String> options = new HashMap<String, String>();
        options.put("bypassPhoneIntro", metadata.getBypassPhoneIntro());
        options.put("duration", metadata.getDuration());
        options.put("escalationOverride", metadata.getEscalationOverride());
        options.put("overrideDeviceRestrictions", metadata.getOverrideDeviceRestrictions());
        options.put("requireAuthentication", metadata.getRequireAuthentication());
        // Both voice mail names map to the same value. A HashMap accepts null values, so options
        // that were never set appear with null and are not left out.
        options.put("voiceMail", metadata.getVoiceMailOptions());
        options.put("voiceMailOptions", metadata.getVoiceMailOptions());
        return options;
    }
}
