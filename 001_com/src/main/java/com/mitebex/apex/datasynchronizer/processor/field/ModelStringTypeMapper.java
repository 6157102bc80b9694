package com.mitebex.apex.datasynchronizer.processor.field;

/**
 * Mapper class used to store String objects when stored in staging table
 */
public class ModelStringTypeMapper extends AbstractModelTypeMapper implements ModelTypeMapper {

    public ModelStringTypeMapper() {
        super();
    }

    public void setOrgId(long orgId){
        return;
    }

    public Class<String> getModelClass() {
        return String.class;
    }

    /**
     * Values pass through unchanged; "nil" is not turned into null here.
     */
    public Object toModelObject(String value) {
        return value;
    }

    public String toStringValue(Object modelObject) {
        // Any non-String object fails the cast with ClassCastException.
        return (String)modelObject;
    }
}
