/*
 * Wraps staging text in a new PredicateListValueImpl when reading and unwraps it when writing, so
 * the text passes through unchanged. Model objects written back must be PredicateListValue
 * instances.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.model.PredicateListValue;
import com.mitebex.apex.model.PredicateListValueImpl;

/**
 * ModelPredicateListValueTypeMapper gets the value from a String
 * and wraps it in a PredicateListValue
 */
public class ModelPredicateListValueTypeMapper extends AbstractModelTypeMapper implements ModelTypeMapper
{

    @Override public Class<PredicateListValue> getModelClass() {
        return PredicateListValue.class;
    }

    @Override public void setOrgId(long orgId)
    {
        // do nothing
    }

    public Object toModelObject(String value)
    {
    	// A new wrapper is built on every call, for null or empty text as well.
    	PredicateListValue predVal = new PredicateListValueImpl();
    	predVal.setValue(value);

        return predVal;
    }

    public String toStringValue(Object modelObject)
    {
        PredicateListValue predVal = (PredicateListValue) modelObject;
    	return predVal.getValue();
    }
}
