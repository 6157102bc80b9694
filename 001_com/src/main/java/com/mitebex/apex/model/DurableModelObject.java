package com.mitebex.apex.model;

import com.mitebex.foundation.type.Cacheable;

/**
 * Represents a durable object. Durable objects contain long ids and make the
 * decision of whether they should be stored by the 
 * {@link com.mitebex.apex.dao.Purgeable} interface.
 */

public interface DurableModelObject extends Cacheable {

    /**
     * Sentinel value -1 for a deleted id. It can never clash with a real id only if real ids are
     * never negative.
     */
    public static final long DELETEDID_DEFAULT_VAL = -1;

    /**
     * <p>Determines whether this object will be deleted as soon as possible.</p>
     *
     * This flag is typically used by any objects referencing
     * this object to gauge if they need to pick another object to reference 
     * to minimize interference with the target system. 
     * For example, if a routing sub-rule is being set to use this recipient,
     * if true, then a different recipient should be selected.
     *
     * @return True if the associated object is flagged as deleted and will be removed from the system.
     */
    public abstract boolean getIsDeleted();
    
    /**
     * Sets the field indicating the object is in the process of being deleted or is already deleted.
     * @param isDeleted
     */
    public abstract void setIsDeleted(boolean isDeleted);
}
