/*
 * Mutable holder for one autocomplete entry: an organization id, a property key and the time it
 * was last refreshed. The DAO requires all three to be non-null when saving; the bean itself
 * checks nothing.
 */
package com.quabelor.reb.services.autocomplete;

import java.util.Date;

public class EventPropertyKeyAutocomplete {

    private Long orgId;
    private String propertyKey;
    private Date lastUpdatedDate;
    
    public Long getOrgId() {
        return orgId;
    }
    
    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
    
    public String getPropertyKey() {
        return propertyKey;
    }
    
    public void setPropertyKey(String propertyKey) {
        this.propertyKey = propertyKey;
    }    
    
    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }
    
    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

}
