/*
 * Looks up a custom field by name for a user import.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.CustomField;

interface ImportCustomFieldDAO {

    CustomField getCustomFieldByName(String fieldName);
}
