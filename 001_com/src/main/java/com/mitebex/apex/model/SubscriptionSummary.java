/*
 * A flat serializable row for subscription lists. It holds the subscription's id, name and
 * description; id and name pairs for its domain, event domain, engine and form; the owner's id and
 * names; and boolean flags. Every value is stored as set; nothing here is computed, loaded or
 * checked.
 */
package com.mitebex.apex.model;

import java.io.Serializable;

/**
 * A subscription as subscription lists show it: its name, domain, owner and form, and how the person looking at it relates to it.
 */
public class SubscriptionSummary implements Serializable {

    private static final long serialVersionUID = 338830063533662354L;

    /**
     * The ids are wrapper types, so each id getter can return null when that link was never set,
     * unlike a primitive that would read 0.
     */
    private Long id;
    private String name;
    private String description;
    /**
     * Each related object appears only as an id and a name, set separately; the class never checks
     * that the two agree.
     */
    private Long domainId;
    private String domainName;
    private Long eventDomainId;
    private String eventDomainName;
    /**
     * The owner appears as an id plus first and last name; any full display name must be built
     * from the two name fields.
     */
    private Long ownerId;
    private String ownerFirstName;
    private String ownerLastName;
    private Long engineId;
    private String engineName;
    private Long formId;
    private String formName;
    /**
     * All flags default to false, so a summary built without setting them reports no subscription,
     * no management and no ownership.
     */
    private boolean directSubscribed;
    /**
     * Independent of directSubscribed; nothing stops both being true, or both false.
     */
    private boolean indirectSubscribed;
    private boolean managed;
    /**
     * Set separately from managed; no rule here ties the two together.
     */
    private boolean selfManaged;
    private boolean shared;
    private boolean soleRecipient;
    /**
     * Separate from ownerId; the class never compares the owner with anyone to derive this flag.
     */
    private boolean selfOwned;
    private boolean assigned;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public Long getEventDomainId() {
        return eventDomainId;
    }

    public void setEventDomainId(Long eventDomainId) {
        this.eventDomainId = eventDomainId;
    }

    public String getEventDomainName() {
        return eventDomainName;
    }

    public void setEventDomainName(String eventDomainName) {
        this.eventDomainName = eventDomainName;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerFirstName() {
        return ownerFirstName;
    }

    public void setOwnerFirstName(String ownerFirstName) {
        this.ownerFirstName = ownerFirstName;
    }

    public String getOwnerLastName() {
        return ownerLastName;
    }

    public void setOwnerLastName(String ownerLastName) {
        this.ownerLastName = ownerLastName;
    }

    public Long getEngineId() {
        return engineId;
    }

    public void setEngineId(Long engineId) {
        this.engineId = engineId;
    }

    public String getEngineName() {
        return engineName;
    }

    public void setEngineName(String engineName) {
        this.engineName = engineName;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public boolean isDirectSubscribed() {
        return directSubscribed;
    }

    public void setDirectSubscribed(boolean directSubscribed) {
        this.directSubscribed = directSubscribed;
    }

    public boolean isIndirectSubscribed() {
        return indirectSubscribed;
    }

    public void setIndirectSubscribed(boolean indirectSubscribed) {
        this.indirectSubscribed = indirectSubscribed;
    }

    public boolean isManaged() {
        return managed;
    }

    public void setManaged(boolean managed) {
        this.managed = managed;
    }

    public boolean isSelfManaged() {
        return selfManaged;
    }

    public void setSelfManaged(boolean selfManaged) {
        this.selfManaged = selfManaged;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isSoleRecipient() {
        return soleRecipient;
    }

    public void setSoleRecipient(boolean soleRecipient) {
        this.soleRecipient = soleRecipient;
    }

    public boolean isSelfOwned() {
        return selfOwned;
    }

    public void setSelfOwned(boolean selfOwned) {
        this.selfOwned = selfOwned;
    }

    /**
     * The last of the flags; like the others, it reads false until its setter is called.
     */
    public boolean isAssigned() {
        return assigned;
    }

    public void setAssigned(boolean assigned) {
        this.assigned = assigned;
    }
}
