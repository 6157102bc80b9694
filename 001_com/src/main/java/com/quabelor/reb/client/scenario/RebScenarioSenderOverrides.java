/*
 * Carries a caller id and an email display name for the scenario named by scenarioId, and
 * RebScenarioDTO pairs an instance with a RebScenario. All three fields stay null until their
 * setters are called.
 */
package com.quabelor.reb.client.scenario;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;

public class RebScenarioSenderOverrides extends AbstractModelWithUuid {
	
	private static final long serialVersionUID = -1L;
	
	private GwtFriendlyUuid scenarioId;
	private String callerId;
	private String emailDisplayName;

	public GwtFriendlyUuid getScenarioId() {
		return scenarioId;
	}

	public void setScenarioId(GwtFriendlyUuid scenarioId) {
		this.scenarioId = scenarioId;
	}

	public String getCallerId() {
		return callerId;
	}

	public void setCallerId(String callerId) {
		this.callerId = callerId;
	}

	public String getEmailDisplayName() {
		return emailDisplayName;
	}

	public void setEmailDisplayName(String emailDisplayName) {
		this.emailDisplayName = emailDisplayName;
	}	
	
}
