package com.mitebex.apex.model;

import com.mitebex.foundation.type.Cacheable;

/**
 * Model object that contains fields that are required to be audited.
 */
public interface AuditableModelObject extends Cacheable
{
    /**
     * Null means the value was never set.
     */
    public Long getWebUpdated();

    public void setWebUpdated(Long webUpdated);
}
