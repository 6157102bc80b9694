/*
 * Records one conference participant as a serializable bean linked to its conference and keyed by
 * call and member ids. It holds join, leave and update times, nullable on-bridge flags, and the
 * state of a pending extension. Every member only stores or returns its field, so any rule between
 * fields, such as leaving after joining, rests with callers.
 */
package com.mitebex.apex.model.messaging;

import java.io.Serializable;
import java.util.Date;

/**
 * A call taking part in a conference: who (person or phone number) and which device, when they joined and left, and their state on the bridge.
 */
public class ConferenceParticipant implements Serializable {

    private static final long serialVersionUID = 833070531694108641L;

    private long id;
    /**
     * The back link to the owning conference, kept as the object rather than an id.
     */
    private Conference conference;
    private String callSID;
    private String memberId;
    /**
     * Person and device ids are Long and may be null, unlike the primitive id above, which reads 0
     * until set.
     */
    private Long personId;
    private Long deviceId;
    private String displayName;
    private String phoneNumber;
    /**
     * Join, leave, update and warning times are stored by reference, so later changes to a passed
     * Date show up here.
     */
    private Date dateJoined;
    private Date dateLeft;
    private Date whenUpdated;
    /**
     * Muted, speaking and connected are Boolean, not boolean, so each can also be null; unboxing a
     * null one, as in if (p.getConnected()), throws NullPointerException.
     */
    private Boolean muted;
    private Boolean speaking;
    private Boolean connected;
    /**
     * The two extension flags are primitive and start false, unlike the Boolean flags above.
     */
    private boolean hasExtensionInProgress;
    private boolean willCallToExtend;
    private Date dateWarnedForExtension;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Conference getConference() {
        return conference;
    }

    public void setConference(Conference conference) {
        this.conference = conference;
    }

    public String getCallSID() {
        return callSID;
    }

    public void setCallSID(String callSID) {
        this.callSID = callSID;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Date getDateJoined() {
        return dateJoined;
    }

    public void setDateJoined(Date dateJoined) {
        this.dateJoined = dateJoined;
    }

    public Date getDateLeft() {
        return dateLeft;
    }

    public void setDateLeft(Date dateLeft) {
        this.dateLeft = dateLeft;
    }

    public Date getWhenUpdated() {
        return whenUpdated;
    }

    public void setWhenUpdated(Date whenUpdated) {
        this.whenUpdated = whenUpdated;
    }

    public Boolean isMuted() {
        return muted;
    }

    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    public Boolean getSpeaking() {
        return speaking;
    }

    public void setSpeaking(Boolean speaking) {
        this.speaking = speaking;
    }

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        this.connected = connected;
    }

    /**
     * Uses the get prefix for a primitive boolean, so JavaBeans introspection sees a property
     * named hasExtensionInProgress.
     */
    public boolean getHasExtensionInProgress() {
        return hasExtensionInProgress;
    }

    public void setHasExtensionInProgress(boolean hasExtensionInProgress) {
        this.hasExtensionInProgress = hasExtensionInProgress;
    }

    public boolean getWillCallToExtend() {
        return willCallToExtend;
    }

    public void setWillCallToExtend(boolean willCallToExtend) {
        this.willCallToExtend = willCallToExtend;
    }

    public Date getDateWarnedForExtension() {
        return dateWarnedForExtension;
    }

    public void setDateWarnedForExtension(Date dateWarnedForExtension) {
        this.dateWarnedForExtension = dateWarnedForExtension;
    }
}
