package com.quabelor.reb.client.deploy;

import com.mitebex.apex.model.messaging.DurationDisplayType;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.services.node.VoiceMailOptions;
import com.quabelor.reb.client.panel.FormHandlingOptionSection;
import com.quabelor.reb.client.panel.MessagePanelHandlingOption;
import com.quabelor.reb.client.panel.PanelSection;
import com.quabelor.reb.client.panel.PanelSectionItem;
import com.quabelor.reb.client.properties.ListPossibleValue;
import com.quabelor.reb.client.properties.ListTextProperty;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.scenario.RebScenarioOptionHandling;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles and builds any message options that are selected for a
 * communication
 *
 */
public class OptionHandling implements Serializable {

	private static final long serialVersionUID = 5705823055008107011L;
	private boolean overrideDeviceRest;
	private boolean bypassPhoneIntro;
	private boolean requirePhonePassword;
	private String voiceOptions;
	private boolean escalationOverride;
	private String priority;
	private String expiration;
	private DurationDisplayType expirationUnit;
	private Set<VoiceMailOptions> possibleVoiceOptions = new HashSet<>();
	/**
	 * Static, so every instance shares it and it is never cleared. Defaults read for one panel
	 * section stay for later ones. Keys carry the message panel id as a suffix, which keeps panels
	 * apart. Static fields are not serialized.
	 */
	private static Map<String, String> defaultValueMap = new HashMap<>();
	private boolean priorityVisible;
	private boolean expirationVisible;
	private boolean voiceOptionsVisible;
	private boolean overrideDeviceRestVisible;
	private boolean escalationOverrideVisible;
	private boolean bypassPhoneIntroVisible;
	private boolean requirePhonePasswordVisible;
	private int voicemailNumRetries;
	private int voicemailRetryInterval = 60; //default is 1 minute 
	private boolean voicemailRetryOptionsVisible;

	private RebScenarioOptionHandling storedOptionHandling;

	public OptionHandling() {
		// The cast is needed because a bare null would match both one-argument constructors. This
		// call takes the built-in defaults: medium priority, 3 hours and the callback voice
		// option.
		this((FormHandlingOptionSection) null);
	}

	public OptionHandling(PanelSection section) {
		// Without a section, fixed defaults are used. The visibility flags stay false, the retry
		// count stays 0 and the interval stays 60.
		if (section == null) {
			priority = NotificationPriority.MEDIUM.toPriority().getName();
			expiration = String.valueOf(3);
			expirationUnit = DurationDisplayType.HOURS;
			this.requirePhonePassword = false;
			voiceOptions = VoiceMailOptions.getEventValue(VoiceMailOptions.CALLBACK);
		} else {
			// The shared map must be filled before populateDefaultValues reads from it.
			OptionHandling.populateDefaultHandlingValueMap(section.getItems());
			populateDefaultValues(section, null);
			// Only this path fills possibleVoiceOptions. The fallback path leaves it empty.
			populatePossibleVoiceOptions(section);
		}
	}

	public OptionHandling(FormHandlingOptionSection formHandlingOption) {
		// Same as the PanelSection constructor, except that the retry settings come from the
		// message panel handling option.
		if (formHandlingOption == null || formHandlingOption.getPanelSection() == null) {
			priority = NotificationPriority.MEDIUM.toPriority().getName();
			expiration = String.valueOf(3);
			expirationUnit = DurationDisplayType.HOURS;
			this.requirePhonePassword = false;
			voiceOptions = VoiceMailOptions.getEventValue(VoiceMailOptions.CALLBACK);
		} else {
			OptionHandling.populateDefaultHandlingValueMap(formHandlingOption.getPanelSection().getItems());
			populateDefaultValues(formHandlingOption.getPanelSection(),
					formHandlingOption.getMessagePanelHandlingOption());
			populatePossibleVoiceOptions(formHandlingOption.getPanelSection());
		}
	}

	/**
	 * Fills the shared static map, keyed by property name. A single-select list stores its value
	 * flagged as default. If several are flagged the last one wins; if none are, the key keeps any
	 * earlier value. Other properties store their default as a string, which may be null. A null
	 * or empty list leaves the map unchanged. Returns the shared map, not a copy.
	 */
	public static Map<String, String> populateDefaultHandlingValueMap(List<PanelSectionItem> sectionItems) {
		if (sectionItems != null && sectionItems.size() > 0) {
			for (PanelSectionItem item : sectionItems) {
				if (item.getProperty().getBaseType() == PropertyBaseType.LIST_TEXT_SINGLE_SELECT) {
					for (ListPossibleValue val : ((ListTextProperty) item.getProperty()).getPossibleValues()) {
						if (val.isDefault()) {
							defaultValueMap.put(item.getProperty().getName(), val.getValue());
						}
					}
				} else {
					defaultValueMap.put(item.getProperty().getName(), item.getProperty().getDefaultValueAsString());
				}
			}
		}
		return defaultValueMap;
	}

	public Map<String, String> getOptionHandlingMap() {
		final Map<String, String> map = new HashMap<>();
		// The boolean and retry entries are added only when voiceOptions is set. The last three
		// entries are always added, even when their values are null.
		if (this.voiceOptions != null) {
			map.put("overrideDeviceRestrictions", String.valueOf(this.overrideDeviceRest));
			map.put("bypassPhoneIntro", String.valueOf(this.bypassPhoneIntro));
			map.put("requireAuthentication", String.valueOf(this.requirePhonePassword));
			map.put("escalationOverride", String.valueOf(this.escalationOverride));
			map.put("voicemailNumRetries", String.valueOf(this.voicemailNumRetries));
			map.put("voicemailRetryInterval", String.valueOf(this.voicemailRetryInterval));
		}
		map.put("voiceMailOptions", this.voiceOptions);
		map.put("xm_priority", this.priority);
		// Duration in seconds is the expiration amount times the unit's multiplier. For example,
		// "3" with a multiplier of 3600 gives "10800". The product is int arithmetic and wraps
		// past Integer.MAX_VALUE. A non-numeric expiration throws NumberFormatException, and a
		// null unit throws NullPointerException.
		map.put("duration", String.valueOf(Integer.parseInt(this.expiration) * this.expirationUnit.getSecondsMultiplier()));
		return map;
	}

	@Override
	public String toString() {
		final StringBuilder result = new StringBuilder("\nOptionHandling: \n");
		result.append("overrideDeviceRest: ").append(this.overrideDeviceRest).append("\n");
		result.append("bypassPhoneIntro: ").append(this.bypassPhoneIntro).append("\n");
		result.append("requirePhonePassword: ").append(this.requirePhonePassword).append("\n");
		result.append("escalationOverride: ").append(this.escalationOverride).append("\n");
		result.append("priority: ").append(this.priority).append("\n");
		result.append("expiration: ").append(this.expiration).append("\n");
		result.append("expirationUnit: ").append(this.expirationUnit).append("\n");
		result.append("voiceOptions: ").append(this.voiceOptions).append("\n");
		result.append("voicemailNumRetries: ").append(this.voicemailNumRetries).append("\n");
		result.append("voicemailRetryInterval: ").append(this.voicemailRetryInterval).append("\n");
		return result.toString();
	}

	private void populateDefaultValues(PanelSection section, MessagePanelHandlingOption messagePanelHandlingOption) {
		// Keys are the system property name with the message panel id appended. For example, panel
		// id 12 gives ":system:handling:priority12".
		final String priorityDefault = defaultValueMap.get(":system:handling:priority" + section.getMessagePanelId());
		priority = (priorityDefault == null ? NotificationPriority.MEDIUM.toPriority().getName() : priorityDefault);
		final String expirationDefault = defaultValueMap.get(":system:handling:duration" + section.getMessagePanelId());
		if (expirationDefault != null) {
			// The default has the form amount|unit, so "3|hours" gives expiration "3" and unit
			// HOURS. The unit is upper-cased to match the enum constant. Without a pipe, indexOf
			// returns -1 and substring throws. An unknown unit makes valueOf throw
			// IllegalArgumentException.
			final int pipeIndex = expirationDefault.indexOf("|");
			expiration = expirationDefault.substring(0, pipeIndex);
			expirationUnit = DurationDisplayType.valueOf(expirationDefault.substring(pipeIndex + 1).toUpperCase());
		} else {
			expiration = String.valueOf(3);
			expirationUnit = DurationDisplayType.HOURS;
		}
		final String requirePhonePasswordDefault = defaultValueMap
				.get(":system:handling:requireAuthentication" + section.getMessagePanelId());
		// Boolean.valueOf gives true only for "true" in any case. Every other string gives false.
		this.requirePhonePassword = (requirePhonePasswordDefault == null ? false
				: Boolean.valueOf(requirePhonePasswordDefault));
		final String defaultVoiceOption = defaultValueMap
				.get(":system:handling:voiceMailOptions" + section.getMessagePanelId());

		voiceOptions = (defaultVoiceOption == null ? VoiceMailOptions.getEventValue(VoiceMailOptions.CALLBACK)
				: defaultVoiceOption);

		final String overrideDRDefault = defaultValueMap
				.get(":system:handling:overrideDeviceRestrictions" + section.getMessagePanelId());
		this.overrideDeviceRest = (overrideDRDefault == null ? false : Boolean.valueOf(overrideDRDefault));

		final String bypassPhoneIntroDefault = defaultValueMap
				.get(":system:handling:bypassPhoneIntro" + section.getMessagePanelId());
		this.bypassPhoneIntro = (bypassPhoneIntroDefault == null ? false : Boolean.valueOf(bypassPhoneIntroDefault));

		final String escalationOverrideDefault = defaultValueMap
				.get(":system:handling:escalationOverride" + section.getMessagePanelId());
		this.escalationOverride = (escalationOverrideDefault == null ? false
				: Boolean.valueOf(escalationOverrideDefault));

		// The retry settings never come from the default map, only from the handling option;
		// without one they are 0 and 60.
		this.voicemailNumRetries = (messagePanelHandlingOption == null ? 0
				: messagePanelHandlingOption.getVoicemailNumRetries());
		this.voicemailRetryInterval = (messagePanelHandlingOption == null ? 60
				: messagePanelHandlingOption.getVoicemailRetryInterval());

	}

	/**
	 * Voice options are a list property type so the possible
	 * options will be stored in the panel section item definition.
	 * 
	 * @param section
	 */
	private void populatePossibleVoiceOptions(PanelSection section) {
		ListTextProperty voicemailOptions = null;
		for (PanelSectionItem item : section.getItems()) {
			// A property with this name must be a ListTextProperty, or the cast throws
			// ClassCastException.
			if (item.getProperty().getName().equals(":system:handling:voiceMailOptions" + section.getMessagePanelId())) {
				voicemailOptions = ((ListTextProperty) item.getProperty());
				break;
			}
		}
		if (voicemailOptions != null) {
			for (ListPossibleValue possibleValue : voicemailOptions.getPossibleValues()) {
				// Only visible choices that map to a VoiceMailOptions value are kept. Values for
				// which getValue returns null are skipped.
				if (possibleValue.isVisible()) {
					final VoiceMailOptions option = VoiceMailOptions.getValue(possibleValue.getValue());
					if (option != null)
						possibleVoiceOptions.add(option);
				}
			}
		}
	}

	/**
	 * @return the overrideDeviceRest
	 */
	public boolean isOverrideDeviceRest() {
		return overrideDeviceRest;
	}

	/**
	 * @param overrideDeviceRest the overrideDeviceRest to set
	 */
	public void setOverrideDeviceRest(boolean overrideDeviceRest) {
		this.overrideDeviceRest = overrideDeviceRest;
	}

	/**
	 * @return the bypassPhoneIntro
	 */
	public boolean isBypassPhoneIntro() {
		return bypassPhoneIntro;
	}

	/**
	 * @param bypassPhoneIntro the bypassPhoneIntro to set
	 */
	public void setBypassPhoneIntro(boolean bypassPhoneIntro) {
		this.bypassPhoneIntro = bypassPhoneIntro;
	}

	/**
	 * @return the requirePhonePassword
	 */
	public boolean isRequirePhonePassword() {
		return requirePhonePassword;
	}

	/**
	 * @param requirePhonePassword the requirePhonePassword to set
	 */
	public void setRequirePhonePassword(boolean requirePhonePassword) {
		this.requirePhonePassword = requirePhonePassword;
	}

	/**
	 * @return the voiceOptions
	 */
	public String getVoiceOptions() {
		return voiceOptions;
	}

	/**
	 * @param voiceOptions the voiceOptions to set
	 */
	public void setVoiceOptions(String voiceOptions) {
		this.voiceOptions = voiceOptions;
	}

	/**
	 * @return the priority
	 */
	public String getPriority() {
		return priority;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(String priority) {
		this.priority = priority;
	}

	/**
	 * @return the escalationOverride
	 */
	public boolean isEscalationOverride() {
		return escalationOverride;
	}

	/**
	 * @param escalationOverride the escalationOverride to set
	 */
	public void setEscalationOverride(boolean escalationOverride) {
		this.escalationOverride = escalationOverride;
	}

	/**
	 * @return the expiration
	 */
	public String getExpiration() {
		return expiration;
	}

	/**
	 * @param expiration the expiration to set
	 */
	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	/**
	 * @return the expirationUnit
	 */
	public DurationDisplayType getExpirationUnit() {
		return expirationUnit;
	}

	/**
	 * @param expirationUnit the expirationUnit to set
	 */
	public void setExpirationUnit(DurationDisplayType expirationUnit) {
		this.expirationUnit = expirationUnit;
	}

	public Set<VoiceMailOptions> getPossibleVoiceOptions() {
		return possibleVoiceOptions;
	}

	/**
	 * @return the priorityVisible
	 */
	public boolean isPriorityVisible() {
		return priorityVisible;
	}

	/**
	 * @param priorityVisible the priorityVisible to set
	 */
	public void setPriorityVisible(boolean priorityVisible) {
		this.priorityVisible = priorityVisible;
	}

	/**
	 * @return the expirationVisible
	 */
	public boolean isExpirationVisible() {
		return expirationVisible;
	}

	/**
	 * @param expirationVisible the expirationVisible to set
	 */
	public void setExpirationVisible(boolean expirationVisible) {
		this.expirationVisible = expirationVisible;
	}

	/**
	 * @return the voiceOptionsVisible
	 */
	public boolean isVoiceOptionsVisible() {
		return voiceOptionsVisible;
	}

	/**
	 * @param voiceOptionsVisible the voiceOptionsVisible to set
	 */
	public void setVoiceOptionsVisible(boolean voiceOptionsVisible) {
		this.voiceOptionsVisible = voiceOptionsVisible;
	}

	/**
	 * @return the overrideDeviceRestVisible
	 */
	public boolean isOverrideDeviceRestVisible() {
		return overrideDeviceRestVisible;
	}

	/**
	 * @param overrideDeviceRestVisible the overrideDeviceRestVisible to set
	 */
	public void setOverrideDeviceRestVisible(boolean overrideDeviceRestVisible) {
		this.overrideDeviceRestVisible = overrideDeviceRestVisible;
	}

	/**
	 * @return the escalationOverrideVisible
	 */
	public boolean isEscalationOverrideVisible() {
		return escalationOverrideVisible;
	}

	/**
	 * @param escalationOverrideVisible the escalationOverrideVisible to set
	 */
	public void setEscalationOverrideVisible(boolean escalationOverrideVisible) {
		this.escalationOverrideVisible = escalationOverrideVisible;
	}

	/**
	 * @return the bypassPhoneIntroVisible
	 */
	public boolean isBypassPhoneIntroVisible() {
		return bypassPhoneIntroVisible;
	}

	/**
	 * @param bypassPhoneIntroVisible the bypassPhoneIntroVisible to set
	 */
	public void setBypassPhoneIntroVisible(boolean bypassPhoneIntroVisible) {
		this.bypassPhoneIntroVisible = bypassPhoneIntroVisible;
	}

	/**
	 * @return the requirePhonePasswordVisible
	 */
	public boolean isRequirePhonePasswordVisible() {
		return requirePhonePasswordVisible;
	}

	/**
	 * @param requirePhonePasswordVisible the requirePhonePasswordVisible to set
	 */
	public void setRequirePhonePasswordVisible(boolean requirePhonePasswordVisible) {
		this.requirePhonePasswordVisible = requirePhonePasswordVisible;
	}

	public void setPossibleVoiceOptions(Set<VoiceMailOptions> possibleVoiceOptions) {
		// Replaces the set by reference without copying it.
		this.possibleVoiceOptions = possibleVoiceOptions;
	}

	public RebScenarioOptionHandling getStoredOptionHandling() {
		return this.storedOptionHandling;
	}

	public void setStoredOptionHandling(RebScenarioOptionHandling storedOptionHandling) {
		this.storedOptionHandling = storedOptionHandling;
	}

	public int getVoicemailNumRetries() {
		return voicemailNumRetries;
	}

	public void setVoicemailNumRetries(int voicemailNumRetries) {
		this.voicemailNumRetries = voicemailNumRetries;
	}

	public int getVoicemailRetryInterval() {
		return voicemailRetryInterval;
	}

	public void setVoicemailRetryInterval(int voicemailRetryInterval) {
		this.voicemailRetryInterval = voicemailRetryInterval;
	}

	public boolean isVoicemailRetryOptionsVisible() {
		return voicemailRetryOptionsVisible;
	}

	public void setVoicemailRetryOptionsVisible(boolean voicemailRetryOptionsVisible) {
		this.voicemailRetryOptionsVisible = voicemailRetryOptionsVisible;
	}
}
