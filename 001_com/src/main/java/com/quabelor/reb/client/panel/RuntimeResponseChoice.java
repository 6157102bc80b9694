package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObjectGWTSafe;

import java.util.HashSet;
import java.util.Set;

/**
 * A copy of ResponseChoice to be used with the Runtime API.
 */
public class RuntimeResponseChoice extends ResponseChoice implements AuditServiceRevisionableChangeCaptureObjectGWTSafe
{
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /** The ID of the event associated with the response choice. */
    private Long eventId;

    /** The ID of the event template associated with the response choice. */
    private Long eventTemplateId;

    /** The copied Response choice UUID */
    private GwtFriendlyUuid responseChoiceUuid;

    /** Stores the organization UUID */
    private GwtFriendlyUuid orgUuid;

    /** Stores the updated by UUID */
    private GwtFriendlyUuid updatedByUuid;

    /**
     * Default constructor.
     */
    public RuntimeResponseChoice()
    {
        // Do nothing.
    }

    /**
     * Constructor used to clone an instance of a ResponseChoice.
     * 
     * @param rc
     *            The instance to clone.
     */
    public RuntimeResponseChoice(ResponseChoice rc)
    {
        // Copies the content fields only; event ids, org and updater UUIDs and responseChoiceUuid
        // stay unset until the setters are called.
        this.setAction(rc.getAction());
        this.setContribution(rc.getContribution());
        this.setDescription(rc.getDescription());
        this.setDescriptionLanguageCode(rc.getDescriptionLanguageCode());
        this.setDigit(rc.getDigit());
        // Throws NullPointerException if the source's set is null; an empty source keeps the empty
        // set from the default constructor.
        if (rc.getInternationalizedChoices().size() > 0)
        {
            Set<InternationalizedResponseChoice> rirc = new HashSet<InternationalizedResponseChoice>();
            for (InternationalizedResponseChoice irc : rc.getInternationalizedChoices())
            {
                // Each row is copied into a RuntimeInternationalizedResponseChoice, so later
                // changes to the source's rows do not reach this object.
                rirc.add(new RuntimeInternationalizedResponseChoice(irc));
            }
            this.setInternationalizedChoices(rirc);
        }
        // Origin type, presentation, integration id and the UUID are not copied, so they keep the
        // constructor defaults.
        this.setIsJoinConference(rc.isJoinConference());
        this.setOrder(rc.getOrder());
        this.setRecordingInProgress(rc.isRecordingInProgress());
        this.setRecordingPhrase(rc.getRecordingPhrase());
        this.setTextResponse(rc.getTextResponse());
        this.setTextResponseLanguageCode(rc.getTextResponseLanguageCode());
        this.setVoicePrompt(rc.getVoicePrompt());
        this.setVoicePromptLanguageCode(rc.getVoicePromptLanguageCode());
        this.setRedirectUrl(rc.getRedirectUrl());
        this.setAllowComments(rc.isAllowComments());
    }

    /**
     * Get the ID of the event associated with the response choice.
     * 
     * @return the ID of the event associated with the response choice
     */
    public Long getEventId()
    {
        return eventId;
    }

    /**
     * Set the ID of the event associated with the response choice.
     * 
     * @param eventId
     *            the ID of the event associated with the response choice
     */
    public void setEventId(Long eventId)
    {
        this.eventId = eventId;
    }

    /**
     * Get the ID of the event template associated with the response choice.
     * 
     * @return the ID of the event template associated with the response choice
     */
    public Long getEventTemplateId()
    {
        return eventTemplateId;
    }

    /**
     * Set the ID of the event template associated with the response choice.
     * 
     * @param eventTemplateId
     *            the ID of the event template associated with the response choice
     */
    public void setEventTemplateId(Long eventTemplateId)
    {
        this.eventTemplateId = eventTemplateId;
    }

    @Override
    public GwtFriendlyUuid getOrgUuid()
    {
        // These fields hide the parent's fields of the same name; the parent's org and updater
        // UUIDs stay unset for this class.
        return orgUuid;
    }

    @Override
    public void setOrgUuid(GwtFriendlyUuid organizationUuid)
    {
        this.orgUuid = organizationUuid;

    }

    @Override
    public GwtFriendlyUuid getUpdatedByUuid()
    {
        return updatedByUuid;
    }

    @Override
    public void setUpdatedByUuid(GwtFriendlyUuid updatedByUuid)
    {
        this.updatedByUuid = updatedByUuid;

    }

    @Override
    public GwtFriendlyUuid getResponseChoiceUuid()
    {
        // This is set separately through setResponseChoiceUuid, not taken from the inherited UUID,
        // and may be null until it is set.
        return responseChoiceUuid;
    }

    /**
     * Set the Response Choice UUID
     * @param responseChoiceUuid the response choice uuid
     */
    public void setResponseChoiceUuid(GwtFriendlyUuid responseChoiceUuid)
    {
        this.responseChoiceUuid = responseChoiceUuid;
    }

}
