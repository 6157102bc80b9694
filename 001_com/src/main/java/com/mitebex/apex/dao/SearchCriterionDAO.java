/*
 * Declares fetch by id, save-or-update and removal for single SearchCriterion records.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.search.SearchCriterion;

public interface SearchCriterionDAO {

	SearchCriterion getSearchCriterion(long criterionId);

	void saveOrUpdate(SearchCriterion criterion);

	void removeCriterion(SearchCriterion criterion);

}
