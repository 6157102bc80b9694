package com.mitebex.apex.services.reportstatus.audit;

import java.util.UUID;

import lombok.NonNull;

/**
 * Defines behavior of an Audit:
 *   - Extenders of Audit are expected to be defined by an AuditType and to have
 *     access to an associated Event (i.e. The source/originator of the Audit).
 */
public abstract class Audit {
    /**
     * The Audit's ID.
     */
    private UUID id;

    /**
     * The ENUM classification of the Audit.
     *   - Extenders of Audit are expected to construct with an AuditType.
     */
    private AuditType auditType;

    /**
     * String formatted UTC date time that indicates when this Audit
     * occurred.
     */
    private String at;

    /**
     * Class representing the Person (i.e. those that can log into Apex)
     * responsible for this Audit.
     */
    private PersonReference by;

    /**
     * Audit constructor that sets the private AuditType.
     *    - package-private - prohibits access outside of this package.
     * @param type the AuditType
     */
    Audit(@NonNull AuditType type) {
        // Lombok's @NonNull makes a null type throw a NullPointerException here, yet subclasses
        // can still reach a null through setAuditType or the no-arg constructor.
        this.auditType = type;
    }

    /**
     * Abstract method definition for retrieving an Event.
     *   - implementers are expected to access their private Event field and
     *     return it.
     * @return Event the internal Event field
     */
    public abstract Event getEvent();

    /**
     * @return the id
     */
    public UUID getId() {
        return id;
    }

    /**
     * @return the auditType
     */
    public AuditType getAuditType() {
        return auditType;
    }

    /**
     * @return the at
     */
    public String getAt() {
        return at;
    }

    /**
     * @return the by
     */
    public PersonReference getBy() {
        return by;
    }

    /**
     * @param id the id to set
     */
    public void setId(UUID id) {
        this.id = id;
    }

    /**
     * @param auditType the auditType to set
     */
    public void setAuditType(AuditType auditType) {
        this.auditType = auditType;
    }

    /**
     * @param at the at to set
     */
    public void setAt(String at) {
        this.at = at;
    }

    /**
     * @param by the by to set
     */
    public void setBy(PersonReference by) {
        this.by = by;
    }

    /**
     * This public no-arg constructor leaves auditType null; only subclass constructors that call
     * the typed one get a type set.
     */
    public Audit() {
    }

}
