/*
 * Declares attach, persist, delete and lookup of VoiceMessage entities, plus counting and lookup
 * by phrase, deletion per Scenario and of expired messages, and two bulk updates that set an event
 * id on the messages for a list of phrases.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.VoiceMessage;

import java.util.List;

public interface VoiceMessageDAO {

    VoiceMessage attachVoiceMessage(VoiceMessage voiceMessage);

    void persistVoiceMessage(VoiceMessage voiceMessage);

    void deleteVoiceMessage(VoiceMessage voiceMessage);

    VoiceMessage getVoiceMessage(Long id);

    long countVoiceMessagesForPhrase(String phrase, long id);

    boolean existsVoiceRecordingEvent(String eventId);

    void deleteVoiceMessages(Scenario scenario);

    VoiceMessage findRebScenarioOrRuntimeVoiceMessageByPhrase(String phrase);

    void updateEventIdForRuntimeVoiceMessages(long eventId, List<String> phrases);

    void updateEventTemplateIdForScheduledVoiceMessages(long eventId, List<String> phrases);

    void deleteExpired();
}
