/*
 * Hibernate user type that maps SynchronizationJobStatus enum values through the generic
 * EnumUserType.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.hibernate.types.EnumUserType;
import com.mitebex.foundation.epic.SynchronizationJobStatus;

public class SynchronizationJobStatusUserType extends EnumUserType<SynchronizationJobStatus>
{
    public SynchronizationJobStatusUserType()
    {
        super(SynchronizationJobStatus.class);
    }

}
