/*
 * Holds the settings of one external conference: name, description, toll and toll-free numbers
 * with a preferred choice between them, a pause length, a bridge number with a static flag, digits
 * dialled after the bridge, and the owning company id. It is a plain serializable bean whose UUID
 * and id come from AbstractModelWithUuid. ExternalConferenceServerSideValidator reads its getters
 * to check each field, and uses the name, UUID and company id together for its uniqueness lookup.
 */
package com.quabelor.reb.client.conference;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.io.Serializable;

public class ExternalConference extends AbstractModelWithUuid implements Serializable {
    private static final long serialVersionUID = -4545170639374935924L;

    private String name;
    private String description;
    private String tollNumber;
    private String tollFreeNumber;
    /**
     * Which of the two stored numbers is preferred; no constructor assigns it, so it stays null
     * until set.
     */
    private PhoneNumberType preferredPhoneNumber;
    /**
     * Boxed, so an unset pause stays null; the server-side validator rejects null and negative
     * values but accepts zero.
     */
    private Long pauseSeconds;
    private String bridgeNumber;
    /**
     * When true, the validators require bridgeNumber to be present and made of digits only; when
     * false, only its length is checked.
     */
    private boolean staticBridge;
    private String afterBridgeNumber;
    private Long companyId;

    /**
     * Chains to the three-argument constructor with nulls, so the UUID, name and description start
     * null like the other reference fields.
     */
    public ExternalConference() {
        this(null, null, null);
    }

    public ExternalConference(GwtFriendlyUuid uuid, String name, String description) {
        setUuid(uuid);
        this.name = name;
        this.description = description;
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

    public String getTollNumber() {
        return tollNumber;
    }

    public void setTollNumber(String tollNumber) {
        this.tollNumber = tollNumber;
    }

    public String getTollFreeNumber() {
        return tollFreeNumber;
    }

    public void setTollFreeNumber(String tollFreeNumber) {
        this.tollFreeNumber = tollFreeNumber;
    }

    public PhoneNumberType getPreferredPhoneNumber() {
        return preferredPhoneNumber;
    }

    public void setPreferredPhoneNumber(PhoneNumberType preferredPhoneNumber) {
        this.preferredPhoneNumber = preferredPhoneNumber;
    }

    public Long getPauseSeconds() {
        return pauseSeconds;
    }

    public void setPauseSeconds(Long pauseSeconds) {
        this.pauseSeconds = pauseSeconds;
    }

    public String getBridgeNumber() {
        return bridgeNumber;
    }

    public void setBridgeNumber(String bridgeNumber) {
        this.bridgeNumber = bridgeNumber;
    }

    public void setStaticBridge(boolean staticBridge) {
        this.staticBridge = staticBridge;
    }

    public boolean getStaticBridge() {
        return this.staticBridge;
    }

    public String getAfterBridgeNumber() {
        return afterBridgeNumber;
    }

    public void setAfterBridgeNumber(String afterBridgeNumber) {
        this.afterBridgeNumber = afterBridgeNumber;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    /**
     * Prints getId() and the field values; staticBridge and companyId are not included.
     */
    @Override
    public String toString() {
        return String.format(
                "ExternalConference{id=%s name=%s description=%s tollFreeNumber=%s tollNumber=%s preferredNumber=%s pauseSeconds=%s bridgeNumber=%s afterBridgeNumber=%s}",
                getId(), name, description, tollFreeNumber, tollNumber, preferredPhoneNumber, pauseSeconds, bridgeNumber,
                afterBridgeNumber);
    }
}
