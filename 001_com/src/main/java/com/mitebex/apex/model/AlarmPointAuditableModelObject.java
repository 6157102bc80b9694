/*
 * Base class that adds a nullable Long webUpdated field to the model object and implements the
 * auditable accessors for it. The JPA @MappedSuperclass annotation lets subclass entities inherit
 * its mapped state without this class being an entity itself.
 */
package com.mitebex.apex.model;

import javax.persistence.MappedSuperclass;

/**
 * Abstract model object that contains auditable fields.
 */
@MappedSuperclass
public abstract class AlarmPointAuditableModelObject extends AlarmPointModelObject
                                                     implements AuditableModelObject
{
    private static final long serialVersionUID = 6173844788601576289L;

    private Long webUpdated;

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getWebUpdated()
    {
        return webUpdated;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setWebUpdated(Long webUpdated)
    {
        this.webUpdated = webUpdated;
    }
}
