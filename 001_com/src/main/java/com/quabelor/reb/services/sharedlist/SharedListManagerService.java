/*
 * Declares the shared-list operations: create or update a full list, edit its summary fields,
 * fetch one list or a company's summaries, and remove a list; only the first two declare
 * ValidationException.
 */
package com.quabelor.reb.services.sharedlist;

import com.quabelor.reb.client.sharedlists.SharedList;
import com.quabelor.reb.client.sharedlists.SharedListThinDTO;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.Collection;

public interface SharedListManagerService {
	void createOrUpdateSharedList(SharedList sharedList) throws ValidationException;

	void updateSharedListSummary(SharedListThinDTO sharedListDto) throws ValidationException;

	SharedList retrieveSharedListById(long sharedListId);

	Collection<SharedListThinDTO> retrieveSharedListSummaries(long companyId);

	void removeSharedList(long sharedListId);
}
