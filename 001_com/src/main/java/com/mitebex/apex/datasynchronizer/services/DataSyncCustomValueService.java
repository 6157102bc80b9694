/*
 * Adds to DataSyncOwnedObjectService a lookup of custom field IDs and of one custom field by ID.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.CustomField;

import java.util.Collection;

public interface DataSyncCustomValueService extends DataSyncOwnedObjectService {
	Collection<Long> getAllCustomFieldIDs();
	CustomField getCustomField(long id);
	
	
}
