package com.quabelor.reb.services.sharedlist;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.client.sharedlists.SharedList;
import com.quabelor.reb.client.sharedlists.SharedListThinDTO;
import com.quabelor.reb.client.sharedlists.SharedListValue;

import java.util.ArrayList;
import java.util.Collection;

import org.hibernate.Query;

public class SharedListDAO extends GenericDAOImpl {
	private static final String QUERY_SHARED_LIST_SUMMARIES = "from SharedList sharedList where sharedList.companyId = :companyId order by name";
	private static final String DELETE_SHARED_LIST_VALUES = "delete from SharedListValue values where values.sharedListId = :sharedListId ";
	/**
	 * Persists a SharedList object. Any values already stored for the list are deleted first, then the list is saved
	 * and each of its SharedListValue objects is saved.
	 * 
	 * @param sharedList The SharedList object.
	 */
	public void createOrUpdateSharedList(SharedList sharedList) {
		// Read before the delete and save below so that the same collection is written back after
		// its old rows are removed.
		Collection<SharedListValue> values = sharedList.getValues();

		// When updating an existing shared list, delete any values associated with it in db
		getSession().createQuery(DELETE_SHARED_LIST_VALUES).setParameter("sharedListId", sharedList.getId()).executeUpdate();

		// Saved before the loop so that, for a new list, getId() below returns the id each value
		// is tied to.
		getSession().saveOrUpdate(sharedList);

		for (SharedListValue value : values) {
			// Each value is pointed at the list id before saving, so the foreign key matches the
			// list just saved.
			value.setSharedListId(sharedList.getId());

			// Need to save if this is a new value or because could be updating the list
			getSession().saveOrUpdate(value);
		}
	}

	/**
	 * Updates the top-level shared list object. The name, description and companyId are the only fields editable from
	 * the list page.
	 * 
	 * @param sharedListDto The summary holding the new field values.
	 */
	public void updateSharedListSummary(SharedListThinDTO sharedListDto) {
		// A missing id gives null from get, and the setter calls below then fail.
		SharedList sharedList = (SharedList) getSession().get(SharedList.class, sharedListDto.getId());

		sharedList.setCompanyId(sharedListDto.getCompanyId());
		sharedList.setName(sharedListDto.getName());
		sharedList.setDescription(sharedListDto.getDescription());

		// The mapped entity is changed field by field, so fields not listed here keep their stored
		// values.
		getSession().update(sharedList);
	}

	/**
	 * Deletes the shared list object with the given Id.
	 * 
	 * @param sharedListId The ID of the SharedList to delete.
	 */
	public void removeSharedList(long sharedListId) {
		// Delete any values associated with the shared list in db
		getSession().createQuery(DELETE_SHARED_LIST_VALUES).setParameter("sharedListId", sharedListId).executeUpdate();

		// Value rows are removed first by the bulk delete above, before the list row itself is
		// deleted.
		SharedList sharedList = (SharedList) getSession().get(SharedList.class, sharedListId);
		
		getSession().delete(sharedList);
	}

	/**
	 * Retrieve a SharedList object using the Hibernate primary key Id. Convert values collection to array list so that we
	 * can use it safely.
	 * 
	 * @param sharedListId The ID of the SharedList to retrieve.
	 * @return Returns a SharedList object.
	 */
	public SharedList retrieveSharedListById(long sharedListId) {
		SharedList sharedList = (SharedList) getSession().get(SharedList.class, sharedListId);

		// Replaces the values collection with a plain ArrayList copy of the same elements before
		// the list is returned.
		sharedList.setValues(new ArrayList<SharedListValue>(sharedList.getValues()));

		return sharedList;
	}

	/**
	 * Retrieves a summary collection of shared list objects for a given company.
	 * 
	 * @param companyId The CompanyId to retrieve the shared lists for.
	 * @return Returns a collection of SharedListThinDTO objects.
	 */
	public Collection<SharedListThinDTO> retrieveSharedListSummaries(long companyId) {
		// Results are ordered by name and limited to the one company.
		Query query = getSession().createQuery(QUERY_SHARED_LIST_SUMMARIES).setParameter("companyId", companyId);
		Collection<SharedList> sharedLists = HibernateCastUtil.list(query);
		Collection<SharedListThinDTO> sharedListSummaries = new ArrayList<SharedListThinDTO>();

		for (SharedList sharedList : sharedLists) {
			// Only id, companyId, name and description are copied; values are never loaded into
			// the summaries.
			SharedListThinDTO sharedListSummary = new SharedListThinDTO();

			sharedListSummary.setId(sharedList.getId());
			sharedListSummary.setCompanyId(sharedList.getCompanyId());
			sharedListSummary.setName(sharedList.getName());
			sharedListSummary.setDescription(sharedList.getDescription());
			sharedListSummaries.add(sharedListSummary);
		}

		return sharedListSummaries;
	}
}
