/*
 * Converts property values between the editable property model (Property, PropertyValue) and the
 * stored scenario form (RebScenarioPropertyValue), choosing the behaviour by the property's base
 * type. setDefaultForRebScenarioProperty pushes a stored value back onto a property as its
 * default, and createScenarioPropertyValue goes the other way, building a stored value from an
 * edited one. The copy...PersistValues methods give a device filter or option handling new HashSet
 * instances holding the same elements.
 */
package com.quabelor.reb.client.common;

import com.quabelor.reb.client.panel.MessagePanelDevice;
import com.quabelor.reb.client.panel.MessagePanelDeviceFilter;
import com.quabelor.reb.client.panel.MessagePanelDeviceGroup;
import com.quabelor.reb.client.properties.BooleanProperty;
import com.quabelor.reb.client.properties.ListPossibleValue;
import com.quabelor.reb.client.properties.ListTextProperty;
import com.quabelor.reb.client.properties.NumberProperty;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.TextProperty;
import com.quabelor.reb.client.properties.Translation;
import com.quabelor.reb.client.properties.value.ListTextPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValueItem;
import com.quabelor.reb.client.properties.value.TextPropertyValue;
import com.quabelor.reb.client.scenario.RebScenarioDevice;
import com.quabelor.reb.client.scenario.RebScenarioDeviceFilter;
import com.quabelor.reb.client.scenario.RebScenarioDeviceGroup;
import com.quabelor.reb.client.scenario.RebScenarioOptionHandling;
import com.quabelor.reb.client.scenario.RebScenarioPropertyValue;
import com.quabelor.reb.client.scenario.RebScenarioTranslation;
import com.quabelor.reb.client.scenario.RebScenarioValueItem;
import com.quabelor.reb.client.scenario.RebScenarioVoiceMailOption;
import com.quabelor.reb.helper.NumberUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScenarioPropertyUtil {

    /**
     * Returns at once if either argument is null. allowNull decides whether a null stored boolean
     * or number may clear the current default, and overwriteListValues chooses which of two
     * strategies list properties use.
     */
    public static void setDefaultForRebScenarioProperty(final Property p, final RebScenarioPropertyValue rebScenarioPropertyValue, final boolean allowNull,
            final boolean overwriteListValues) {
        if (p == null || rebScenarioPropertyValue == null) {
            return;
        }
        switch (p.getBaseType()) {
        case BOOLEAN:
            final Boolean booleanVal = rebScenarioPropertyValue.getValueBoolean();
            // With allowNull false, a null stored boolean leaves the existing default as it is;
            // with allowNull true the default becomes null.
            if (booleanVal != null || allowNull) {
                ((BooleanProperty) p).setDefaultValue(booleanVal);
            }
            break;
        case TEXT:
            // Text defaults are replaced outright, with no allowNull check: the translation list
            // is rebuilt from the stored set and the recording comes from the stored recording
            // phrase.
            final Set<RebScenarioTranslation> listTranslations = rebScenarioPropertyValue.getListTranslations();
            final List<Translation> translations = new ArrayList<Translation>();
            for (final RebScenarioTranslation rebTranslation : listTranslations) {
                translations.add(new Translation(rebTranslation.getLanguageCode(), rebTranslation.getTextValue()));
            }
            ((TextProperty) p).setTranslations(translations);
            ((TextProperty) p).setRecording(rebScenarioPropertyValue.getRecordingPhrase());
            break;
        case NUMBER:
            final Long numValue = rebScenarioPropertyValue.getValueNumber();
            // Same rule as for booleans: a null stored number changes the default only when
            // allowNull is true.
            if (numValue != null || allowNull) {
                ((NumberProperty) p).setDefaultValue(numValue);
            }
            break;
        case LIST_TEXT_MULTI_SELECT:
        // Multi-select and single-select lists share the same handling.
        case LIST_TEXT_SINGLE_SELECT:
            final List<ListPossibleValue> possibleValues = ((ListTextProperty) p).getPossibleValues();
            final Set<RebScenarioValueItem> listValues = rebScenarioPropertyValue.getListValues();
            // The two modes differ only when no stored item matches: given possible values A, B, C
            // with B as the default, a stored {C} makes only C the default in either mode, but a
            // stored {X} keeps B in overwrite mode and clears every default in the other.
            if (overwriteListValues) {
                ScenarioPropertyUtil.overwriteDefaultForListProperty(possibleValues, listValues);
            } else {
                // only the possible values present in the list become defaults
                for (final ListPossibleValue val : possibleValues) {
                    val.setDefault(false);
                    for (final RebScenarioValueItem item : listValues) {
                        // The inner loop keeps scanning after a match, but a value once marked
                        // default stays default for this pass.
                        if (val.getValue().equals(item.getListValue())) {
                            val.setDefault(true);
                        }
                    }
                }
                ((ListTextProperty) p).setPossibleValues(possibleValues);
            }
            break;
        case HIERARCHY:
            // don't default anything for hierarchy
            break;
        default:
            break;
        }
    }

    /**
     * Sets the possible values found in the list as default and, if any were found, clears the default on all others
     */
    private static void overwriteDefaultForListProperty(final List<ListPossibleValue> possibleValues, final Set<RebScenarioValueItem> listValues) {
        final Iterator<RebScenarioValueItem> listValuesIterator = listValues.iterator();
        final List<ListPossibleValue> valuesFound = new ArrayList<ListPossibleValue>();
        while (listValuesIterator.hasNext()) {
            final RebScenarioValueItem listValue = listValuesIterator.next();
            ListPossibleValue foundValue = null;
            // Null or blank stored values are skipped, so they can never mark a possible value as
            // default.
            if (listValue.getListValue() != null && !listValue.getListValue().trim().isEmpty()) {
                for (final ListPossibleValue possibleVal : possibleValues) {
                    // The first possible value with an exactly equal string wins; the stored value
                    // is compared untrimmed, so " A" does not match "A".
                    if (possibleVal.getValue().equals(listValue.getListValue())) {
                        foundValue = possibleVal;
                        break;
                    }
                }
            }
            if (foundValue != null) {
                foundValue.setDefault(true);
                valuesFound.add(foundValue);
            }
        }
        // Example: possible A, B, C with A as the default and stored {B, C} gives B and C as
        // defaults, and A is cleared.
        if (!valuesFound.isEmpty()) {
            for (final ListPossibleValue possibleVal : possibleValues) {
                if (!valuesFound.contains(possibleVal)) {
                    possibleVal.setDefault(false);
                }
            }
        }
    }

    /**
     * Starts from a value carrying only the property id, with the other four fields null, then
     * fills the one field that matches the base type. Booleans, numbers and single-select lists
     * read valueAsString, while text, hierarchy and multi-select read propertyValue.
     */
    public static RebScenarioPropertyValue createScenarioPropertyValue(final Property property, final PropertyValue propertyValue, final String valueAsString) {
        final RebScenarioPropertyValue value = new RebScenarioPropertyValue(property.getId(), null, null, null, null);

        switch (property.getBaseType()) {
        case BOOLEAN:
            // Boolean.valueOf gives true only for "true" in any case; any other text, null
            // included, stores false.
            value.setValueBoolean(Boolean.valueOf(valueAsString));
            break;
        case TEXT:
            final TextPropertyValue textValue = (TextPropertyValue) propertyValue;
            value.setRecordingPhrase(textValue.getRecordingName());
            value.setListTranslations(prepareTranslationSet(textValue.getTranslations()));
            break;
        case NUMBER:
            value.setValueNumber(NumberUtil.getLongAsObjectFromString(valueAsString));
            break;
        case HIERARCHY:
            // Joins the hierarchy values with a newline after each, e.g. ["a", "b"] becomes
            // "a\nb\n"; an empty list stores a single "\n".
            final List<String> values = (List<String>) propertyValue.getValue();
            String str = "";
            if (values.isEmpty()) {
                str = "\n";
            } else {
                for (final String oneValue : values) {
                    str += oneValue + "\n";
                }
            }
            value.setHierarchyValue(str);
            break;
        case LIST_TEXT_MULTI_SELECT:
            final Set<RebScenarioValueItem> listItems = new HashSet<RebScenarioValueItem>();
            final ListTextPropertyValue listValues = (ListTextPropertyValue) propertyValue;
            for (final PropertyValueItem listValue : listValues.getValue()) {
                // Each selected list value is trimmed, so " A " is stored as "A".
                listItems.add(new RebScenarioValueItem(listValue.getListValue().trim()));
            }
            value.setListValues(listItems);
            break;
        case LIST_TEXT_SINGLE_SELECT:
            final Set<RebScenarioValueItem> listItems2 = new HashSet<RebScenarioValueItem>();
            // The whole valueAsString becomes the single stored item after trimming, so it must
            // not be null here.
            listItems2.add(new RebScenarioValueItem(valueAsString.trim()));
            value.setListValues(listItems2);
            break;
        default:
            break;
        }
        return value;
    }

    /**
     * Replaces the device group and device sets with new HashSets holding the same elements, so
     * the filter no longer holds the set instances it had before; a null filter is ignored.
     */
    public static void copyDeviceFilterPersistValues(final MessagePanelDeviceFilter messagePanelDeviceFilter) {
        if (messagePanelDeviceFilter != null) {
            final Set<MessagePanelDeviceGroup> newDeviceGroups = new HashSet<MessagePanelDeviceGroup>();
            newDeviceGroups.addAll(messagePanelDeviceFilter.getDeviceGroups());
            messagePanelDeviceFilter.setDeviceGroups(newDeviceGroups);

            final Set<MessagePanelDevice> newDevices = new HashSet<MessagePanelDevice>();
            newDevices.addAll(messagePanelDeviceFilter.getDevices());
            messagePanelDeviceFilter.setDevices(newDevices);
        }
    }

    /**
     * Same steps as the MessagePanelDeviceFilter overload, applied to a scenario device filter.
     */
    public static void copyDeviceFilterPersistValues(final RebScenarioDeviceFilter rebScenarioDeviceFilter) {
        if (rebScenarioDeviceFilter != null) {
            final Set<RebScenarioDeviceGroup> newDeviceGroups = new HashSet<RebScenarioDeviceGroup>();
            newDeviceGroups.addAll(rebScenarioDeviceFilter.getDeviceGroups());
            rebScenarioDeviceFilter.setDeviceGroups(newDeviceGroups);

            final Set<RebScenarioDevice> newDevices = new HashSet<RebScenarioDevice>();
            newDevices.addAll(rebScenarioDeviceFilter.getDevices());
            rebScenarioDeviceFilter.setDevices(newDevices);
        }
    }

    /**
     * Puts the voice mail options into a new HashSet in the same way; a null argument does
     * nothing.
     */
    public static void copyOptionHandlingPersistValues(final RebScenarioOptionHandling rebScenarioOptionHandling) {
        if (rebScenarioOptionHandling != null) {
            final Set<RebScenarioVoiceMailOption> newOptions = new HashSet<RebScenarioVoiceMailOption>();
            newOptions.addAll(rebScenarioOptionHandling.getVoiceMailOptions());
            rebScenarioOptionHandling.setVoiceMailOptions(newOptions);
        }
    }

    /**
     * Makes one RebScenarioTranslation per map entry, passing the key and then the value; an empty
     * map gives an empty set.
     */
    private static Set<RebScenarioTranslation> prepareTranslationSet(final Map<String, String> translatedTexts) {
        final Set<RebScenarioTranslation> translations = new HashSet<RebScenarioTranslation>();

        for (final Map.Entry<String, String> text : translatedTexts.entrySet()) {
            translations.add(new RebScenarioTranslation(text.getKey(), text.getValue()));
        }

        return translations;
    }
}
