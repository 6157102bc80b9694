/*
 * Bundles a scenario with its sender overrides so both travel as one serializable object; either
 * may be null until its setter is called.
 */
package com.quabelor.reb.client.scenario;

import java.io.Serializable;

public class RebScenarioDTO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private RebScenario scenario;
	private RebScenarioSenderOverrides senderOverrides;
	
	public RebScenario getScenario() {
		return scenario;
	}
	public void setScenario(RebScenario scenario) {
		this.scenario = scenario;
	}
	
	public RebScenarioSenderOverrides getSenderOverrides() {
		return senderOverrides;
	}
	
	public void setSenderOverrides(RebScenarioSenderOverrides senderOverrides) {
		this.senderOverrides= senderOverrides;
	}

}
