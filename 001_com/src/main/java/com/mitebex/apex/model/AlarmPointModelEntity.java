package com.mitebex.apex.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Base class for all model trivial entities.
 */

public abstract class AlarmPointModelEntity implements Serializable
{
    /**
     * Shares its serialVersionUID value with AlarmPointModelObject.
     */
    private static final long serialVersionUID = 2223082580297071483L;

    private long id;

    private Date lastUpdate;

    public AlarmPointModelEntity()
    {
        super();
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public Date getLastUpdate()
    {
        return lastUpdate;
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (!(o instanceof AlarmPointModelEntity))
        {
            return false;
        }

        AlarmPointModelEntity that = (AlarmPointModelEntity) o;

        // Two unsaved entities (id 0) are compared with unsavedEquals, otherwise by id
        if ((this.getId() == 0) && (that.getId() == 0))
        {
            return unsavedEquals(that);
        }
        else
        {
            return this.getId() == that.getId();
        }
    }

    protected abstract boolean unsavedEquals(AlarmPointModelEntity that);

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        if (getId() == 0)
        {
            return unsavedHashCode();
        }
        else
        {
            // Folds the 64-bit id into 32 bits, matching Long.hashCode; for id 4294967297 (2^32 +
            // 1) the high and low words are both 1, giving 0.
            return (int) (getId() ^ (getId() >>> 32));
        }
    }

    /**
     * Get the hashCode for when both entities are unsaved
     * @return Unsaved hashCode
     */
    protected int unsavedHashCode()
    {
        // Identity hash by default; it agrees with subclasses' unsavedEquals only if they compare
        // by identity, so override both together.
        return super.hashCode();
    }
}
