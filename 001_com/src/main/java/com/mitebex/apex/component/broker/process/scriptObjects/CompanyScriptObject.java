package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

/**
 * Interface used to represent a company
 * 
 * 
 */
public interface CompanyScriptObject extends AlarmPointScriptObject {

    /**
     * The findPeopleByField omits any person that is disabled.
     * 
     * @param field
     * @param value
     * @param comparator
     * @return
     */
    public ScriptVariable findPeopleByField(String field, String value, String comparator);

    /**
     * Returns the categories
     * 
     * @return
     */
    public ScriptVariable getCategories();

    /**
     * Returns the attributes to be used in presentation scripts based on device categoryName.
     * 
     * @param deviceCategory
     * @return
     */
    public ScriptVariable getAttributes(String deviceCategory);

    /**
     * Returns a list of ALL custom field values for a company.
     * 
     * @return
     */
    public ScriptVariable getCustomFields();

    /**
     * Returns the person custom field value as a script variable.
     * 
     * @param key
     * @return
     */
    public ScriptVariable getCustomFieldValue(String key);

    /**
     * Deprecated with no replacement declared in this interface; scripts still calling it keep
     * working, and the UNDEFINED_COMPANY_CONSTANT log message covers keys that are not defined.
     */
    @Deprecated
    public ScriptVariable getCompanyConstant(String key);
}
