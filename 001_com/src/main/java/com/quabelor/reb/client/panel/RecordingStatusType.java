package com.quabelor.reb.client.panel;

/**
 *
 * Represent the possible status for a Response Choice's recording.
 *
 */
public enum RecordingStatusType {
	
    /**
     * UNKNOWN comes first, so its ordinal is 0 and it sorts before the two known states.
     */
    UNKNOWN,
	RECORDING_FOUND,
	RECORDING_NOT_FOUND
	
}
