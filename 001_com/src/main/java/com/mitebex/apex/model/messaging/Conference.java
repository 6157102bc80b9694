/*
 * Holds the stored state of one conference call: its bridge number, start and end times, status,
 * name, description, participant set and mute flag, plus organization and audit identity fields.
 * Every setter stores its argument as given, with no checks or copying. The org UUID and
 * updated-by UUID accessors are the overrides required by
 * AuditServiceRevisionableChangeCaptureObject. getModelClass reports this concrete class to the
 * AlarmPointModelObject base.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Conference extends AlarmPointModelObject implements AuditServiceRevisionableChangeCaptureObject {

    private static final long serialVersionUID = -282758652711555586L;

    /**
     * Each new instance starts with a random UUID, so a conference has an identity before it is
     * ever saved; setUuid overwrites it.
     */
    private UUID uuid = UUID.randomUUID();
    private UUID orgUuid;
    private UUID updatedByUuid;
    /**
     * The numeric orgId and orgUuid are stored separately, and nothing in this class keeps the two
     * in step.
     */
    private Long orgId;
    private Date whenUpdated;


    private String bridgeNumber;
    private Date startTime;
    private Date endTime;
    /**
     * Starts as an empty HashSet from the constructor, but setParticipants can replace it with any
     * set, including null.
     */
    private Set<ConferenceParticipant> participants;
    private ConferenceStatus status;
    private String name;
    private String description;

    /**
     * The conference SID for those conferences that are done from our conference bridge.
     */
    private String conferenceSid;

    /**
     * Boxed Boolean defaulting to false; setMuted(null) stores null, so a caller that unboxes
     * getMuted must allow for that.
     */
    private Boolean muted = false;

    public Set<ConferenceParticipant> getParticipants() {
        // Returns the live set rather than a copy, so a caller that adds participants changes this
        // conference directly.
        return participants;
    }

    /**
     * Default constructor
     */
    public Conference() {
        this.participants = new HashSet<>();
    }

    public String getBridgeNumber() {
        return bridgeNumber;
    }

    public void setBridgeNumber(String bridgeNumber) {
        this.bridgeNumber = bridgeNumber;
    }


    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public ConferenceStatus getStatus() {
        return status;
    }

    public void setStatus(ConferenceStatus status) {
        this.status = status;
    }

    public void setParticipants(Set<ConferenceParticipant> participants) {
        this.participants = participants;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return Conference.class;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getConferenceSid() {
        return conferenceSid;
    }

    public void setConferenceSid(String conferenceSid) {
        this.conferenceSid = conferenceSid;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setWhenUpdated(Date whenUpdated) {
        this.whenUpdated = whenUpdated;
    }

    public Date getWhenUpdated() {
        return whenUpdated;
    }

    public Boolean getMuted() {
        return muted;
    }


    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Includes only the uuid, bridge number, name, SID and status; participants, times and org
        // fields are left out, so printing never walks the participant set.
        return "Conference{" +
                "uuid='" + uuid + '\'' +
                ", bridgeNumber='" + bridgeNumber + '\'' +
                ", name='" + name + '\'' +
                ", conferenceSid='" + conferenceSid + '\'' +
                ", status=" + status +
                '}';
    }

    @Override
    public UUID getOrgUuid() {
        return orgUuid;
    }

    @Override
    public void setOrgUuid(UUID organizationUuid) {
        this.orgUuid = organizationUuid;
    }

    @Override
    public UUID getUpdatedByUuid() {
        return updatedByUuid;
    }

    @Override
    public void setUpdatedByUuid(UUID updatedByUuid) {
        this.updatedByUuid = updatedByUuid;
    }
}
