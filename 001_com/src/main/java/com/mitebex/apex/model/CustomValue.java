/*
 * Contract for a value held against a custom field, with lookup by field id, matching against
 * search text by search type, and an externally owned flag.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.search.SearchType;

public interface CustomValue extends Comparable<CustomValue>, AuditableModelObject {

    public long getId();

    public void setId(long id);

    public CustomField getCustomField();

    public void setCustomField(CustomField customField);

    public String getValue();

    public void setValue(String value);

    public boolean matchesCustomFieldById(long customFieldId);

    public boolean matchesValue(String value, SearchType searchType);

    public boolean isExternallyOwned();

    public void setExternallyOwned(boolean externallyOwned);

    /**
     * Implicitly public static final; eight asterisks.
     */
    public String defaultPasswordValue = "********";
}
