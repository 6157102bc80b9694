/*
 * Voice script step of type PLAY_OTHER_PROPERTY holding a property name, stored as given and
 * returned through NullUtil.nullCleanString.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.NullUtil;

public class PlayOtherPropertyStep extends VoiceScriptStep {

	private static final long serialVersionUID = -4906267152498411401L;
	private String propertyName;

	public PlayOtherPropertyStep() {
		super(VoiceScriptStepType.PLAY_OTHER_PROPERTY);
	}
	
	public PlayOtherPropertyStep(String propertyName) {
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
