/*
 * Implements VoiceMessageService by handing every call straight to an injected VoiceMessageDAO,
 * with no checks, conversions or state of its own.
 */
package com.mitebex.apex.services.messaging;

import com.mitebex.apex.dao.VoiceMessageDAO;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.VoiceMessage;

import java.util.List;

public class VoiceMessageServiceImpl implements VoiceMessageService
{

    /**
     * Must be set through setVoiceMessageDAO before any service call, since every method uses it.
     */
    private VoiceMessageDAO voiceMessageDAO;

    @Override
    public VoiceMessage attachVoiceMessage(VoiceMessage voiceMessage)
    {
        return getVoiceMessageDAO().attachVoiceMessage(voiceMessage);
    }

    @Override
    public void persistVoiceMessage(VoiceMessage voiceMessage)
    {
        getVoiceMessageDAO().persistVoiceMessage(voiceMessage);
    }

    @Override
    public void deleteVoiceMessage(VoiceMessage voiceMessage)
    {
        getVoiceMessageDAO().deleteVoiceMessage(voiceMessage);
    }

    @Override
    public void deleteVoiceMessages(Scenario scenario)
    {
        getVoiceMessageDAO().deleteVoiceMessages(scenario);
    }

    @Override
    public VoiceMessage getVoiceMessage(Long id)
    {
        return getVoiceMessageDAO().getVoiceMessage(id);
    }

    public VoiceMessageDAO getVoiceMessageDAO()
    {
        return voiceMessageDAO;
    }

    public void setVoiceMessageDAO(VoiceMessageDAO voiceMessageDAO)
    {
        this.voiceMessageDAO = voiceMessageDAO;
    }

    @Override
    public long countVoiceMessagesForPhrase(String phrase, long orgId)
    {
        // Counting is limited to one organization id, while existsVoiceRecordingEvent and the
        // phrase lookup take the phrase alone.
        return getVoiceMessageDAO().countVoiceMessagesForPhrase(phrase, orgId);
    }

    @Override
    public boolean existsVoiceRecordingEvent(String phrase)
    {
        return getVoiceMessageDAO().existsVoiceRecordingEvent(phrase);
    }

    @Override
    public VoiceMessage findRebScenarioOrRuntimeVoiceMessageByPhrase(String phrase)
    {
        return getVoiceMessageDAO().findRebScenarioOrRuntimeVoiceMessageByPhrase(phrase);
    }

    @Override
    public void updateEventIdForRuntimeVoiceMessages(long eventId, List<String> phrases)
    {
        // Both update methods pass the phrase list through unchanged; the DAO decides which
        // messages match.
        getVoiceMessageDAO().updateEventIdForRuntimeVoiceMessages(eventId, phrases);
    }

    @Override
    public void updateEventTemplateIdForScheduledVoiceMessages(long eventTemplateId,
            List<String> phrases)
    {
        getVoiceMessageDAO().updateEventTemplateIdForScheduledVoiceMessages(eventTemplateId,
                phrases);
    }

    @Override
    public void deleteExpired()
    {
        // Reads the field directly instead of through getVoiceMessageDAO; both give the same DAO.
        this.voiceMessageDAO.deleteExpired();
    }

}
