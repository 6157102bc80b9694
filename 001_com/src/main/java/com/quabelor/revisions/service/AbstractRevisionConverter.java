/*
 * Shared base for revision converters: builds schema person references from person ids via the
 * person service and maps operations by name.
 */
package com.quabelor.revisions.service;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.services.view.PersonService;
import com.quabelor.messaging.schema.revisions.v2.Operation;
import com.quabelor.messaging.schema.revisions.v2.PersonReference;
import com.quabelor.revisions.AuditServiceRevision;

public abstract class AbstractRevisionConverter
{
    private final PersonService personService;
    
    AbstractRevisionConverter(PersonService personService)
    {
        this.personService = personService;
    }

    /**
     * Null id gives a null reference without lookup; otherwise only the fetched person's UUID is
     * kept.
     */
    protected PersonReference buildPersonReference(Long personId)
    {
        PersonReference personReference = null;
        if (personId != null)
        {
            Person updatedBy = personService.getPerson(personId);
            personReference = new PersonReference(updatedBy.getUUID());
        }
        return personReference;
    }

    protected Operation transformOperation(AuditServiceRevision.Operation operation)
    {
        // Constant names must match in both enums, else valueOf throws.
        return Operation.valueOf(operation.name());
    }

}
