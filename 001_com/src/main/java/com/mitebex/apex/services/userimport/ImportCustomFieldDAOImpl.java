/*
 * Resolves custom field names against one organization fixed at construction, delegating to
 * CustomDAO.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.dao.CustomDAO;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.location.Organization;

class ImportCustomFieldDAOImpl implements ImportCustomFieldDAO {
    private CustomDAO customFieldLookup;
    private Organization org;

    ImportCustomFieldDAOImpl(Organization org, CustomDAO customDAO) {
        customFieldLookup = customDAO;
        this.org = org;
    }

    @Override
    public CustomField getCustomFieldByName(String fieldName) {
        // Always scopes the lookup to the bound organization's id and passes true as the third
        // argument.
        return customFieldLookup.getCustomFieldByName(fieldName, org.getId(), true);
    }
}
