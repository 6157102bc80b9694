package com.mitebex.apex.component.communication;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.AuditableModelObject;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventTemplate;

import java.io.Serializable;
import java.util.Date;

/**
 * A class to contain metadata of an event.
 */
public class EventMetadata extends AlarmPointObject implements Serializable, AuditableModelObject {

    /**
     * Held at 1; changing it makes previously serialized metadata unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ID for the eventmetadata event.
     */
    private long id;

    private Event event;

    private EventTemplate eventTemplate;

    /**
     * Like most flags here, this is kept as a string, and the class does not check what it
     * contains.
     */
    private String bypassPhoneIntro;

    private String escalationOverride;

    private String voiceMailOptions;

    private String duration;

    private String overrideDeviceRestrictions;

    private String priority;

    private String requireAuthentication;

    private String deviceNameFilter;

    /**
     * The getter and setter keep the lower-case "x" in their names, which matches the field name.
     */
    private String xMWebServiceInitiated;

    private String conferenceBridgeName;

    /**
     * Stored as a string, so parsing and range checks are left to the code that reads it.
     */
    private String fillCount;

    /**
     * Held as a string count; nothing here checks that it is numeric.
     */
    private String callbacks;

    private String responseChoices;

    /**
     * Nullable wrapper; it stays null until it is set explicitly.
     */
    private Long webUpdated;

    /**
     * Defaults to 0 retries when it is not set.
     */
    private Integer voicemailNumRetries = 0;

    /**
     * Defaults to 60, and the class does not convert or check the unit.
     */
    private Integer voicemailRetryInterval = 60;

    /**
     * Primitive flags default to false.
     */
    private boolean preview;

    private boolean useRuntimeResponses;

    private Date whenUpdated;

    /**
     * Default constructor.
     */
    public EventMetadata() {

    }

    /**
     * The device name filter.
     *
     * @return filter
     */
    public String getDeviceNameFilter() {
        return deviceNameFilter;
    }

    /**
     * The device name filter.
     *
     * @param deviceNameFilter filter
     */
    public void setDeviceNameFilter(String deviceNameFilter) {
        this.deviceNameFilter = deviceNameFilter;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setRequireAuthentication(String requireAuthentication) {
        this.requireAuthentication = requireAuthentication;
    }

    public String getRequireAuthentication() {
        return requireAuthentication;
    }

    /**
     * Get the id.
     *
     * @return id
     */
    public long getId() {
        return id;
    }

    /**
     * Set the id.
     *
     * @param id id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Set the event template of this eventMetadata object.
     *
     * @param eventTemplate eventTemplate
     */
    public void setEventTemplate(EventTemplate eventTemplate) {
        this.eventTemplate = eventTemplate;
    }

    /**
     * Get the event template from this eventMetadata object.
     * <p/>
     * This may be null. In which case, there is no template.
     *
     * @return eventTemplate
     */
    public EventTemplate getEventTemplate() {
        // Null means the event has no template.
        return eventTemplate;
    }

    public String getBypassPhoneIntro() {
        return bypassPhoneIntro;
    }

    public void setBypassPhoneIntro(String bypassPhoneIntro) {
        this.bypassPhoneIntro = bypassPhoneIntro;
    }

    public void setEscalationOverride(String escalationOverride) {
        this.escalationOverride = escalationOverride;
    }

    public String getEscalationOverride() {
        return escalationOverride;
    }

    public void setVoiceMailOptions(String voiceMailOptions) {
        this.voiceMailOptions = voiceMailOptions;
    }

    public String getVoiceMailOptions() {
        return voiceMailOptions;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public void setOverrideDeviceRestrictions(String overrideDeviceRestrictions) {
        this.overrideDeviceRestrictions = overrideDeviceRestrictions;
    }

    public String getOverrideDeviceRestrictions() {
        return overrideDeviceRestrictions;
    }

    public String getxMWebServiceInitiated() {
        return xMWebServiceInitiated;
    }

    public void setxMWebServiceInitiated(String xMWebServiceInitiated) {
        this.xMWebServiceInitiated = xMWebServiceInitiated;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    /**
     * The name of the conference bridge.
     *
     * @return name
     */
    public String getConferenceBridgeName() {
        return conferenceBridgeName;
    }

    /**
     * The name of the conference bridge.
     *
     * @param conferenceBridgeName name
     */
    public void setConferenceBridgeName(String conferenceBridgeName) {
        this.conferenceBridgeName = conferenceBridgeName;
    }

    /**
     * Gets the fill count.
     *
     * @return fillcount
     */
    public String getFillCount() {
        return fillCount;
    }


    /**
     * Sets the fill count.
     *
     * @param fillCount fillCount
     */
    public void setFillCount(String fillCount) {
        this.fillCount = fillCount;
    }

    /**
     * Gets the number of calllbacks desired.
     *
     * @return number of calllbacks desired
     */
    public String getCallbacks() {
        return callbacks;
    }

    /**
     * Sets the number of calllbacks desired.
     *
     * @param callbacks callbacks
     */
    public void setCallbacks(String callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Gets the stored response choices.
     *
     * @return retVal of response choices
     */
    public String getResponseChoices() {
        return responseChoices;
    }

    /**
     * Sets the stored response choice strings.
     *
     * @param responseChoices responseChoices
     */
    public void setResponseChoices(String responseChoices) {
        this.responseChoices = responseChoices;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getWebUpdated() {
        return webUpdated;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setWebUpdated(Long webUpdated) {
        this.webUpdated = webUpdated;
    }

    public Integer getVoicemailNumRetries() {
        return voicemailNumRetries;
    }

    public void setVoicemailNumRetries(Integer voicemailNumRetries) {
        // Boxed type, so null can be set here and then replaces the default value.
        this.voicemailNumRetries = voicemailNumRetries;
    }

    public Integer getVoicemailRetryInterval() {
        return voicemailRetryInterval;
    }

    public void setVoicemailRetryInterval(Integer voicemailRetryInterval) {
        // Null is accepted here too and replaces the default of 60.
        this.voicemailRetryInterval = voicemailRetryInterval;
    }

    /**
     * Is this event a preview event.
     *
     * @param preview preview
     */
    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    /**
     * Is this event a preview event.
     *
     * @return preview
     */
    public boolean isPreview() {
        return preview;
    }

    public boolean isUseRuntimeResponses() {
        return useRuntimeResponses;
    }

    public void setUseRuntimeResponses(boolean useRuntimeResponses) {
        this.useRuntimeResponses = useRuntimeResponses;
    }

    public Date getWhenUpdated() {
        return whenUpdated;
    }

    public void setWhenUpdated(Date whenUpdated) {
        this.whenUpdated = whenUpdated;
    }
}
