/*
 * Validates a message panel's name and description lengths, rules inside its handling-options
 * section, and its device filter. Each public validate method builds a new ValidationResult tagged
 * with a field id, adds error message keys to it and returns it, so callers decide which results
 * to show. The handling checks share private helpers that first locate the HANDLING_OPTIONS
 * section and then look up items in it by property name prefix. Duration limits are derived from
 * MAX_DAYS, the only shared state, which is a constant.
 */
package com.quabelor.reb.client.panel.validation;

import com.mitebex.apex.services.node.VoiceMailOptions;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.MessagePanelHandlingOption;
import com.quabelor.reb.client.panel.PanelSection;
import com.quabelor.reb.client.panel.PanelSectionItem;
import com.quabelor.reb.client.panel.PanelSectionType;
import com.quabelor.reb.client.properties.ListPossibleValue;
import com.quabelor.reb.client.properties.ListTextProperty;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessagePanelValidator implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Upper bound for duration defaults. The hour and minute limits are scaled from it.
     */
    private static final int MAX_DAYS = 30;

    public ValidationResult validateName(MessagePanel application) {
        String name = application.getName();
        ValidationResult result = new ValidationResult("panelNameId");
        // A name that is empty gets only the required error. Otherwise a name over 100 characters
        // gets an error carrying "100" as its message argument.
        if (ValidationHelper.isEmpty(name)) {
            result.addErrorMessage(ValidationMessageKey.IS_REQUIRED_FIELD);
        } else if (ValidationHelper.isExceedMaxChars(name, 100)) {
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(100));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
        }
        return result;
    }

    public ValidationResult validateDescription(MessagePanel application) {
        String description = application.getDescription();
        ValidationResult result = new ValidationResult("panelDescriptionId");
        if (ValidationHelper.isExceedMaxChars(description, 2000)) {
            List<String> args = new ArrayList<>();
            args.add(String.valueOf(2000));
            result.addErrorMessage(ValidationMessageKey.EXCEEDED_MAX_CHARS_LENGTH, args);
        }
        return result;
    }

    /**
     * Returns true at the first section whose type is the same enum constant. An empty list gives
     * false.
     */
    public boolean validateHasType(List<PanelSection> panelSections, PanelSectionType panelSectionType) {
        boolean hasType = false;
        for (PanelSection section : panelSections) {
            if (section.getSectionType() == panelSectionType) {
                hasType = true;
                break;
            }
        }
        return hasType;
    }

    /**
     * Reports an error when the require-authentication item is visible but neither the callback
     * nor the hang-up voicemail option is visible. When the handling section or either item is
     * absent, no check is made.
     */
    public ValidationResult validateRequirePasswordPossiblyOn(List<PanelSection> panelSections) {
        ValidationResult result = new ValidationResult("panelDescriptionId");
        PanelSection handlingSection = getHandlingSection(panelSections);
        if (handlingSection != null) {
            PanelSectionItem requirePasswordItem = getItemByName(handlingSection, ":system:handling:requireAuthentication");
            PanelSectionItem voiceMailOptionsItem = getItemByName(handlingSection, ":system:handling:voiceMailOptions");
            if (requirePasswordItem != null && voiceMailOptionsItem != null) {
                // The voicemail options item's property is cast to ListTextProperty to reach its
                // list of possible values.
                ListTextProperty vmOptionsList = (ListTextProperty) voiceMailOptionsItem.getProperty();
                boolean callbackVisible = isOptionVisible(vmOptionsList, VoiceMailOptions.getEventValue(VoiceMailOptions.CALLBACK));
                boolean hangupVisible = isOptionVisible(vmOptionsList, VoiceMailOptions.getEventValue(VoiceMailOptions.HANG_UP));
                if (requirePasswordItem.isVisible() && !callbackVisible && !hangupVisible) {
                    result.addErrorMessage(ValidationMessageKey.PASSWORD_REQUIRED_POSSIBILITY_REQUIRES_USAGE_OF_THIS_FIELD);
                }
            }
        }
        return result;
    }

    /**
     * Matches by prefix, so the first item whose property name starts with the given name is
     * returned. The result is null when none does.
     */
    private PanelSectionItem getItemByName(PanelSection section, String name) {
        PanelSectionItem sectionItem = null;
        for (PanelSectionItem item : section.getItems()) {
            if (item.getProperty().getName().startsWith(name)) {
                sectionItem = item;
                break;
            }
        }
        return sectionItem;
    }

    /**
     * Any entry with the matching value that is visible makes the result true. A missing value
     * gives false.
     */
    private boolean isOptionVisible(ListTextProperty list, String optionValue) {
        boolean visible = false;
        for (ListPossibleValue possibleValue : list.getPossibleValues()) {
            String value = possibleValue.getValue();
            if (value.equals(optionValue)) {
                if (possibleValue.isVisible()) {
                    visible = true;
                }
            }
        }
        return visible;
    }

    /**
     * Returns the first HANDLING_OPTIONS section, or null when the list has none.
     */
    private PanelSection getHandlingSection(List<PanelSection> panelSections) {
        for (PanelSection section : panelSections) {
            if (section.getSectionType() == PanelSectionType.HANDLING_OPTIONS) {
                return section;
            }
        }
        return null;
    }

    /**
     * Walks every item of the handling section. DURATION items have their default value checked
     * against the unit's maximum. The retry count and interval of the supplied handling option are
     * checked on each pass of the loop.
     */
    public ValidationResult validateHandlingSection(List<PanelSection> panelSections, MessagePanelHandlingOption messagePanelHandlingOption) {

        ValidationResult result = new ValidationResult("panelDescriptionId");

        PanelSection handlingSection = getHandlingSection(panelSections);
        if (handlingSection != null) {
            List<PanelSectionItem> items = handlingSection.getItems();
            for (PanelSectionItem panelSectionItem : items) {
                if (panelSectionItem.getProperty().getBaseType() == PropertyBaseType.DURATION) {
                    // default value has the form "<expiration>|<unit>", the unit's last character is dropped
                    String value = panelSectionItem.getProperty().getDefaultValueAsString();
                    if (value != null) {
                        // For a default such as "5|days", indexOf("|") is 1. The unit therefore
                        // becomes substring(2, 5) = "day" and the expiration becomes "5".
                        String name = value.substring(value.indexOf("|") + 1, value.length() - 1);
                        String expiration = value.substring(0, value.indexOf("|"));
                        // add a validation error if a DURATION BaseType exceeds the maximum allowed expiration value
                        validateMaxExpiration(result, name, expiration);
                    }
                }
                // retry count and retry interval must not be negative
                if (messagePanelHandlingOption != null && messagePanelHandlingOption.getVoicemailNumRetries() < 0) {
                    // The handling option may be null, and in that case both retry checks are
                    // skipped.
                    result.addErrorMessage(ValidationMessageKey.VOICEMAIL_NUM_RETRIES_MUST_BE_INTEGER);
                }

                if (messagePanelHandlingOption != null && messagePanelHandlingOption.getVoicemailRetryInterval() < 0) {
                    result.addErrorMessage(ValidationMessageKey.VOICEMAIL_RETRY_INTERVAL_MUST_BE_INTEGER);
                }
            }
        }
        return result;
    }

    /**
     * Accepts anything Integer.parseInt accepts, including a leading sign such as "-12". Null,
     * empty text and values beyond int range return false.
     */
    public static boolean isDigits(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Whitespace-only text counts as empty as well as null and "".
     */
    public static boolean isEmptyString(String string) {
        return string == null || string.length() == 0 || string.trim().length() == 0;
    }

    public ValidationResult validateDeviceFilter(DeviceFilter deviceFilter) {
        ValidationResult result = new ValidationResult("panelDescriptionId");
        // Fails only when the filter has neither a selected nor a visible device.
        if (!deviceFilter.hasSelectedDevices() && !deviceFilter.hasVisibleDevices()) {
            result.addErrorMessage(ValidationMessageKey.ONE_DEVICE_MUST_BE_CHECKED);
        }
        return result;
    }

    /**
     * Compares the expiration with the limit for its unit, matched case-insensitively. For "hour"
     * the limit is 30 * 24 = 720, so "800" adds CANNOT_BE_GREATER_THAN_HOURS with argument "720".
     * Minutes allow 43200. The expiration must parse as an int, or parseInt throws
     * NumberFormatException.
     */
    public static void validateMaxExpiration(ValidationResult result, String name, String expiration) {
        int maxExpiration = -1;
        ValidationMessageKey key = null;
        switch (name.toUpperCase()) {
            case "DAY":
                maxExpiration = MAX_DAYS;
                key = ValidationMessageKey.CANNOT_BE_GREATER_THAN_DAYS;
                break;
            case "HOUR":
                maxExpiration = MAX_DAYS * 24;
                key = ValidationMessageKey.CANNOT_BE_GREATER_THAN_HOURS;
                break;
            case "MINUTE":
                maxExpiration = MAX_DAYS * 24 * 60;
                key = ValidationMessageKey.CANNOT_BE_GREATER_THAN_MINS;
                break;
            default:
                break;
        }
        if (Integer.parseInt(expiration) > maxExpiration) {
            List<String> messageArgs = new ArrayList<>();
            messageArgs.add(String.valueOf(maxExpiration));
            result.addErrorMessage(key, messageArgs);
        }
    }

}
