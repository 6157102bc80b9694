/*
 * Converts a group-supervisor audit revision into a schema revision record paired with the
 * organization's customer id, which the auditing service uses as the Kafka key. Group and
 * supervisor become schema references, the acting user the author.
 */
package com.quabelor.revisions.service;

import com.mitebex.apex.services.view.PersonService;
import com.quabelor.messaging.schema.revisions.v2.GroupReference;
import com.quabelor.messaging.schema.revisions.v2.GroupSupervisor;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;
import com.quabelor.messaging.schema.revisions.v3.GroupSupervisorRevision;
import com.quabelor.revisions.AuditServiceRevision;
import com.quabelor.revisions.GroupSupervisorAuditServiceRevisionableObject;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class GroupRevisionConverter extends AbstractRevisionConverter
{
    protected final Log logger = LogFactory.getLog(getClass());

    GroupRevisionConverter(PersonService personService)
    {
        super(personService);
    }

    /**
     * Caller must pass a revision whose revisionable object is a group-supervisor object; any
     * other type fails the cast with ClassCastException.
     */
    RevisionWithOrgId revisionOfGroupSupervisor(AuditServiceRevision revision)
    {
        GroupSupervisorAuditServiceRevisionableObject revisionableObject = (GroupSupervisorAuditServiceRevisionableObject) revision.getRevisionableObject();
        GroupSupervisor avroGroupSupervisor = new GroupSupervisor();
        avroGroupSupervisor.setSupervisee(buildGroupReference(revisionableObject.getGroup().getUUID()));
        avroGroupSupervisor.setSupervisor(buildPersonReference(revisionableObject.getSupervisorId()));

        RevisionWithOrgId avroRevision = new RevisionWithOrgId();
        Date at = revision.getRevisionDate();
        // A new random UUID is drawn on every call, so converting the same revision twice yields
        // two records with different ids.
        GroupSupervisorRevision groupSupervisorRevision = GroupSupervisorRevision.builder()
                .id(UUID.randomUUID())
                .at(at)
                .by(buildPersonReference(revisionableObject.getUserId()))
                .operation(transformOperation(revision.getOperation()))
                .groupSupervisor(avroGroupSupervisor).build();

        avroRevision.setOrgId(revisionableObject.getGroup().getOrganization().getCustomerId());
        avroRevision.setRecord(groupSupervisorRevision);

        return avroRevision;
    }

    /**
     * Overloads the inherited Long version; Java picks by the argument's static type, and this one
     * wraps the UUID with no person lookup.
     */
    private PersonReference buildPersonReference(UUID uuid)
    {
        return new PersonReference(uuid);
    }

    private GroupReference buildGroupReference(UUID uuid)
    {
        return new GroupReference(uuid);
    }

}
