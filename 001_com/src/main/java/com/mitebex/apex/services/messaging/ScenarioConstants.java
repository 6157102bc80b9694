/*
 * Holds one string constant whose value equals its own name.
 */
package com.mitebex.apex.services.messaging;

public interface ScenarioConstants {
	
	public static final String XM_ALLOW_LEGACY_SCENARIOS = "XM_ALLOW_LEGACY_SCENARIOS";
}
