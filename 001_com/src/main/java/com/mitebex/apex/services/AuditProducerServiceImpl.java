/*
 * Turns process audit events into CDC audit records and saves them through CDCAuditDAO. produce
 * first rejects events that are not valid for the audit store or are not ProcessAuditEvents. It
 * then looks up the person who last acted on the event and chooses a builder from the event's
 * type. Unmapped types give a null record, so nothing is saved and false is returned.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.AuditEvent;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.dao.CDCAuditDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.cdcaudit.CDCAudit;
import com.mitebex.apex.model.cdcaudit.CDCAuditBuilder;
import com.mitebex.apex.services.view.PersonService;

import java.util.UUID;

import javax.annotation.Nonnull;

public class AuditProducerServiceImpl implements AuditProducerService {

    private CDCAuditDAO cdcAuditDAO;
    private PersonService personService;

    /**
     * Shared signature that lets getBuilder return the per-type methods and the null-returning
     * default as interchangeable values.
     */
    @FunctionalInterface
    private interface AuditBuilder {
        CDCAudit build(UUID orgUuid, ProcessAuditEvent processAuditEvent, Person updatedByPerson);
    }

    /**
     * The constant's name() is stored as the record's type, so renaming a constant changes the
     * stored values.
     */
    private enum AuditType {

        EVENT_CREATED,    // event created
        EVENT_COMPLETED,  // event completed
        EVENT_TERMINATED,   // event terminated, by a user or with an error

        EVENT_SUSPENDED,  // User suspended the Event whilst active.
        EVENT_RESUMED     // User resumed the Event whilst suspended.

    }

    public AuditProducerServiceImpl(@Nonnull final CDCAuditDAO cdcAuditDAO,
                                    @Nonnull final PersonService personService)
    {
        this.personService = personService;
        this.cdcAuditDAO = cdcAuditDAO;
    }


    /**
     * Generates and stores a CDC audit given an audit event.
     * @param orgUuid org uuid
     * @param auditEvent audit event to translate to an internal audit and store.
     * @return true if successfully persisted, false otherwise
     */
    @Override
    public boolean produce(@Nonnull final UUID orgUuid, @Nonnull final AuditEvent auditEvent) {

        // Unsupported events return false without a person lookup or DAO call.
        if (isUnsupportedAuditEvent(auditEvent)) {
            return false;
        }

        // The cast cannot fail, because isUnsupportedAuditEvent already checked instanceof.
        final ProcessAuditEvent processAuditEvent = (ProcessAuditEvent) auditEvent;
        final CDCAudit audit = buildAudit(orgUuid, processAuditEvent);
        return saveAudit(audit);
    }

    /**
     * return true if this audit event is unsupported by this class (or by CDC Audit)
     * @param auditEvent generic audit event to check if support
     * @return true if not supported, false if supported
     */
    private static boolean isUnsupportedAuditEvent(AuditEvent auditEvent) {
        return !auditEvent.isValidForAuditStore() ||
                !(auditEvent instanceof ProcessAuditEvent);
    }

    private CDCAudit buildAudit(UUID orgUuid, ProcessAuditEvent processAuditEvent) {
        // The lookup uses the event's own org id and last action user, not the orgUuid argument; a
        // null Person is tolerated further on.
        Person updatedByPerson = personService.getPersonByTargetNameInOrg(processAuditEvent.getLastActionUser(),
                processAuditEvent.getOrgId());
        // A null event type would make the enum switch throw NullPointerException.
        return getBuilder(processAuditEvent.getApAuditEventType()).build(orgUuid, processAuditEvent, updatedByPerson);
    }

    private AuditBuilder getBuilder(AlarmPointAuditEventType apAuditEventType) {
        switch (apAuditEventType) {
            case EVENT_CREATED: return this::getEventCreatedAudit;
            case EVENT_COMPLETED: return this::getEventCompletedAudit;
            case EVENT_TERMINATED:
            case EVENT_TERMINATED_FAIL_FILLCOUNT:
            case EVENT_TERMINATED_WITH_ERR:
            // Four source termination variants all collapse into the single EVENT_TERMINATED
            // record type.
            case TERMINATED_EVENT_BY_USER: return this::getEventTerminatedAudit;
            case EVENT_SUSPENDED: return this::getEventSuspendedAudit;
            case EVENT_RESUMED: return this::getEventResumedAudit;
            // Any other type, e.g. one with no AuditType counterpart, builds null, so saveAudit
            // returns false.
            default: return (x, y, z) -> null;
        }
    }

    private CDCAudit getEventCreatedAudit(UUID orgUuid, ProcessAuditEvent processAuditEvent, Person updatedByPerson) {
        return getEventAudit(orgUuid, processAuditEvent, updatedByPerson, AuditType.EVENT_CREATED);
    }

    /**
     * The record is keyed by the audit event's uuid, type name and timestamp; the updater uuid
     * stays null when no person was found.
     */
    private static CDCAudit getEventAudit(UUID orgUuid, ProcessAuditEvent processAuditEvent, Person updatedByPerson, AuditType auditType) {
        return CDCAuditBuilder.newInstance(processAuditEvent.getUuid(), auditType.name(), processAuditEvent.getTimestamp())
                .setOrgUuid(orgUuid)
                .setEventUuid(processAuditEvent.getEventUUID())
                .setUpdatedByUuid(updatedByPerson == null ? null : updatedByPerson.getUUID())
                .build();
    }


    private CDCAudit getEventCompletedAudit(UUID orgUuid, ProcessAuditEvent processAuditEvent, Person updatedByPerson) {
        return getEventAudit(orgUuid, processAuditEvent, updatedByPerson, AuditType.EVENT_COMPLETED);
    }

    private CDCAudit getEventTerminatedAudit(UUID orgUuid, ProcessAuditEvent processAuditEvent, Person updatedByPerson) {
        return getEventAudit(orgUuid, processAuditEvent, updatedByPerson, AuditType.EVENT_TERMINATED);
    }

    private CDCAudit getEventSuspendedAudit(UUID orgUuid, ProcessAuditEvent processAuditEvent, Person updatedByPerson) {
        return getEventAudit(orgUuid, processAuditEvent, updatedByPerson, AuditType.EVENT_SUSPENDED);
    }

    private CDCAudit getEventResumedAudit(UUID orgUuid, ProcessAuditEvent processAuditEvent, Person updatedByPerson) {
        return getEventAudit(orgUuid, processAuditEvent, updatedByPerson, AuditType.EVENT_RESUMED);
    }

    private boolean saveAudit(CDCAudit cdcAudit) {
        // A null record comes only from the default builder and counts as not persisted.
        if (cdcAudit==null) {
            return false;
        }
        // Returns true once save returns; exceptions from the DAO propagate rather than producing
        // false.
        cdcAuditDAO.save(cdcAudit);
        return true;
    }
}
