/*
 * Declares fetch by id, save-or-update and delete for SearchCriteria records.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.search.SearchCriteria;

public interface SearchCriteriaDAO {

	SearchCriteria getSearchCriteria(long criteriaId);

	void saveOrUpdate(SearchCriteria criteria);

	void deleteCriteria(SearchCriteria criteria);
}
