/*
 * Contract for starting a voice recording for an organization and application from an
 * AddVoiceRecordingDTO, with validation failures reported as ValidationException.
 */
package com.quabelor.reb.services.panel;

import com.quabelor.reb.client.panel.AddVoiceRecordingDTO;
import com.quabelor.reb.exceptions.ValidationException;

public interface VoiceInteractionService {
	long startVoiceRecording(long orgId, long appId, AddVoiceRecordingDTO dto) throws ValidationException;
}
