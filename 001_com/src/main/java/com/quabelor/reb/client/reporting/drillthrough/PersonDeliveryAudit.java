/*
 * Wraps a list of delivery audit rows and gathers the distinct person ids they mention.
 */
package com.quabelor.reb.client.reporting.drillthrough;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PersonDeliveryAudit
{
    private List<PersonDeliveryAuditData> data = new ArrayList<>();
    private Set<Long> personIds = new HashSet<>();

    /**
     * The given list is kept as is, not copied. A null list leaves both the rows and the id set
     * empty, and repeated person ids collapse to one set entry.
     */
    public PersonDeliveryAudit(List<PersonDeliveryAuditData> auditData)
    {
        if (auditData != null)
        {
            data = auditData;

            for (PersonDeliveryAuditData d : data)
            {
                personIds.add(d.getPersonId());
            }
        }
    }

    public List<PersonDeliveryAuditData> getData()
    {
        return data;
    }

    public Set<Long> getPersonIds()
    {
        return personIds;
    }
}
