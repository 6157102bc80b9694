package com.mitebex.apex.model.datalock;

import com.mitebex.apex.model.location.Organization;

/**
 * Persistent form of a data lock on an external data field.
 * 
 */
public interface ExternalDataLock  {
    
    /**
     * The organization that owns this lock.
     */
    abstract public Organization getOrganization();
    
    /**
     * @return the name of the data lock.
     */
    abstract public String getName();

    /**
     * @return the limitation of the data lock.
     */
    abstract public String getLimitation();

    /**
     * @return whether the limitation is overridable by a privileged user. 
     * 1 indicates that the limitation is overridable while 0 indicate the
     * limitation is non-overridable.
     */
    abstract public long getOverridePermission();

}
