/*
 * Holds the details of one conference bridge as a serializable bean: its numbers, its start time
 * as both a Date and a preformatted string, the initiator, name, description, type and a static
 * flag. Nearly every member is a plain getter or setter with no checks. Identity rests on the
 * conference id alone, compared without regard to case, so equals and hashCode must stay in step
 * with each other and with that id.
 */
package com.quabelor.reb.client.deploy;

import com.mitebex.apex.model.messaging.ConferenceBridgeType;

import java.io.Serializable;
import java.util.Date;

public class ConferenceBridge implements Serializable {
    private static final long serialVersionUID = 5705823055008103411L;
    // number of the bridge to join
    private String bridgeNumber = null;
    //formatted string for the start time
    private String formattedBridgeStartTime;
    private String initiatorName;
    // date the bridge will start/start at
    private Date bridgeStartTime;
    private String name;
    private String description;
    // id used to identify the bridge
    private String conferenceId = null;
    private String tollNumber;
    private String tollFreeNumber;
    private ConferenceBridgeType type;
    private boolean staticBridge;

    /**
     * Every field other than the type starts out null or false, so callers fill the bean through
     * the setters.
     */
    public ConferenceBridge() {
        // The type starts as QUABELOR_BRIDGE, so getType() returns null only after setType(null).
        this.conferenceId = null;
        this.type = ConferenceBridgeType.QUABELOR_BRIDGE;
    }

    public void setStaticBridge(boolean staticBridge) {
        this.staticBridge = staticBridge;
    }

    public boolean isStaticBridge() {
        return this.staticBridge;
    }

    /**
     * @return Type
     */
    public ConferenceBridgeType getType() {
        return type;
    }

    /**
     * @param type
     */
    public void setType(ConferenceBridgeType type) {
        this.type = type;
    }

    /**
     * @return conferenceId
     */
    public String getConferenceId() {
        return conferenceId;
    }

    /**
     * @param conferenceId
     */
    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    /**
     * @return bridgeNumber
     */
    public String getBridgeNumber() {
        return bridgeNumber;
    }

    /**
     * @param bridgeNumber
     */
    public void setBridgeNumber(String bridgeNumber) {
        this.bridgeNumber = bridgeNumber;
    }

    public String getFormattedBridgeStartTime() {
        return this.formattedBridgeStartTime;
    }

    public void setFormattedBridgeStartTime(String formattedBridgeStartTime) {
        this.formattedBridgeStartTime = formattedBridgeStartTime;
    }

    public String getInitiatorName() {
        return this.initiatorName;
    }

    public void setInitiatorName(String initiatorName) {
        this.initiatorName = initiatorName;
    }

    /**
     * @return bridgeStartTime
     */
    public Date getBridgeStartTime() {
        return bridgeStartTime;
    }

    /**
     * @param bridgeStartTime
     */
    public void setBridgeStartTime(Date bridgeStartTime) {
        this.bridgeStartTime = bridgeStartTime;
    }

    /**
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        boolean isEqual = false;
        if (obj instanceof ConferenceBridge) {
            ConferenceBridge otherBridge = (ConferenceBridge) obj;
            if ((this.conferenceId != null) && (otherBridge.getConferenceId() != null)) {
                isEqual = this.conferenceId.equalsIgnoreCase(otherBridge.getConferenceId());
            } else {
                isEqual = false;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        if (this.conferenceId == null) {
            return System.identityHashCode(this);
        }
        return this.conferenceId.toLowerCase().hashCode();
    }

    public String getTollNumber() {
        return this.tollNumber;
    }

    public void setTollNumber(String tollNumber) {
        this.tollNumber = tollNumber;
    }

    public String getTollFreeNumber() {
        return this.tollFreeNumber;
    }

    public void setTollFreeNumber(String tollFreeNumber) {
        this.tollFreeNumber = tollFreeNumber;
    }
}
