/*
 * Holds the partner object, organization id and field map for the row validators that extend it.
 * These are plain mutable values: they are filled only when a subclass calls the setters itself,
 * as PredicatePreCommitValidator does at the start of validate.
 */
package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;

import java.util.Map;

/**
 * Abstract implementation of {@link com.mitebex.apex.datasynchronizer.processor.field.validator.PreCommitRowValidator}
 * to retain current partner, their data fields of interest and the orgId.
 *
 */
public abstract class AbstractPreCommitValidator implements PreCommitRowValidator {
   
    private Object partner;
    private long orgId;
    /**
     * Keyed by field name; subclasses look entries up with get.
     */
    private Map<String, FieldSynchronizer> fields;
    

    public Map<String, FieldSynchronizer> getFields() {
        return fields;
    }
    
    public void setFields(Map<String, FieldSynchronizer> fields) {
        this.fields = fields;
    }

    public long getOrgId() {
        return orgId;
    }
    
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Object getPartner() {
        return partner;
    }
    
    public void setPartner(Object partner) {
        this.partner = partner;
    }
}
