/*
 * Voice script step of type PLAY_PERSON_PROPERTY holding a property name, stored as given and
 * returned through NullUtil.nullCleanString.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.NullUtil;

public class PlayPersonPropertyStep extends VoiceScriptStep {

	private static final long serialVersionUID = -4101868120994860031L;
	private String propertyName;

	public PlayPersonPropertyStep() {
		super(VoiceScriptStepType.PLAY_PERSON_PROPERTY);
	}
	public PlayPersonPropertyStep(String propertyName) {
		// Chains to the no-arg constructor so the step type is set first.
		this();
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return NullUtil.nullCleanString(propertyName);
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
}
