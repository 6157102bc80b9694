/*
 * Declares the voice-message operations. These attach, persist or delete a single message, or
 * delete all messages of a scenario. They also look messages up by id or phrase, count them per
 * phrase within an organization, link messages matched by phrase to an event or event template,
 * and remove expired messages.
 */
package com.mitebex.apex.services.messaging;

import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.VoiceMessage;

import java.util.List;

public interface VoiceMessageService
{
    public VoiceMessage attachVoiceMessage(VoiceMessage voiceMessage);

    public void persistVoiceMessage(VoiceMessage voiceMessage);

    public void deleteVoiceMessage(VoiceMessage voiceMessage);

    public void deleteVoiceMessages(Scenario scenario);

    public VoiceMessage getVoiceMessage(Long id);

    public long countVoiceMessagesForPhrase(String phrase, long orgId);

    public boolean existsVoiceRecordingEvent(String phrase);

    public VoiceMessage findRebScenarioOrRuntimeVoiceMessageByPhrase(String phrase);

    public void updateEventIdForRuntimeVoiceMessages(long eventId, List<String> phrases);

    public void updateEventTemplateIdForScheduledVoiceMessages(long eventTemplateId,
            List<String> phrases);

    public void deleteExpired();
}
