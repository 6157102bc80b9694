/*
 * Audit event about a single person. The static createEvent factories build it from an event type
 * and organization id, set the person id, and optionally attach one message or a list of messages;
 * toString adds the message and person id to the parent's text.
 */
package com.mitebex.apex.audit;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PersonAuditEvent extends AlarmPointAuditEvent {

    /**
     * Primitive, so it reads 0 until set, and toString prints it even then.
     */
    private long personId;

    /**
     * Package-private, so only code in this package can create an instance without an event type.
     */
    PersonAuditEvent() {
        super();
    }

    private PersonAuditEvent(final Long orgId) {
        super(orgId);
    }

    public PersonAuditEvent(final AlarmPointAuditEventType auditEventType, final Long orgId) {
        super(auditEventType, orgId);
    }

    /**
     * @return the personId
     */
    public long getPersonId() {
        return personId;
    }

    /**
     * @param personId the personId to set
     */
    public void setPersonId(final long personId) {
        this.personId = personId;
    }

    /**
     * Leaves the audit message unset, so toString prints no message for events built this way.
     */
    public static PersonAuditEvent createEvent(final long personId, final AlarmPointAuditEventType eventType, final Long orgId) {
        final PersonAuditEvent auditEvent = new PersonAuditEvent(eventType, orgId);
        auditEvent.setPersonId(personId);
        return auditEvent;
    }

    public static PersonAuditEvent createEvent(final long personId, final AlarmPointAuditEventType eventType, final String messageString, final Long orgId) {
        final PersonAuditEvent auditEvent = new PersonAuditEvent(eventType, orgId);
        auditEvent.setPersonId(personId);
        auditEvent.setAuditMessage(messageString);
        return auditEvent;
    }

    public static PersonAuditEvent createEvent(final long personId, final AlarmPointAuditEventType eventType, final List<String> stringList, final Long orgId) {
        final PersonAuditEvent auditEvent = new PersonAuditEvent(eventType, orgId);
        auditEvent.setPersonId(personId);
        auditEvent.setAuditMessage(stringList);
        return auditEvent;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.audit.AlarmPointAuditEvent#toString()
     */
    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append(super.toString());

        // The message is wrapped in plain double quotes with no escaping; blank or null messages
        // are left out.
        if (StringUtils.isNotBlank(getAuditMessage())) {
            buf.append(" auditMessage=\"").append(getAuditMessage()).append("\"");
        }

        buf.append(" personId=").append(getPersonId());
        return buf.toString();
    }

}
