/*
 * Implements SharedListManagerService by passing every call straight to an injected SharedListDAO,
 * with no checks or changes of its own, so behaviour on unknown ids or null input is whatever the
 * DAO does. setSharedListDAO must be called before any operation; until then the field is null and
 * each method throws NullPointerException.
 */
package com.quabelor.reb.services.sharedlist;

import com.quabelor.reb.client.sharedlists.SharedList;
import com.quabelor.reb.client.sharedlists.SharedListThinDTO;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.Collection;

public class SharedListManagerServiceImpl implements SharedListManagerService {
	private SharedListDAO sharedListDAO;

	/**
	 * 
	 * @see SharedListManagerService#retrieveSharedListById(long)
	 */
	@Override
	public SharedList retrieveSharedListById(long sharedListId) {
		return sharedListDAO.retrieveSharedListById(sharedListId);
	}

	/**
	 * 
	 * @see SharedListManagerService#retrieveSharedListSummaries(long)
	 */
	@Override
	public Collection<SharedListThinDTO> retrieveSharedListSummaries(long companyId) {
		return sharedListDAO.retrieveSharedListSummaries(companyId);
	}

	/**
	 * Nothing in this layer raises ValidationException; any exception comes from the DAO call.
	 */
	@Override
	public void createOrUpdateSharedList(SharedList sharedList) throws ValidationException {
		sharedListDAO.createOrUpdateSharedList(sharedList);
	}

	@Override
	public void updateSharedListSummary(SharedListThinDTO sharedList) throws ValidationException {
		sharedListDAO.updateSharedListSummary(sharedList);
	}

	@Override
	public void removeSharedList(long sharedListId) {
		sharedListDAO.removeSharedList(sharedListId);
	}

	public SharedListDAO getSharedListDao() {
		return sharedListDAO;
	}

	public void setSharedListDAO(SharedListDAO sharedListDAO) {
		this.sharedListDAO = sharedListDAO;
	}
}
