/*
 * Loads, saves and removes single search criteria through the inherited Hibernate DAO methods,
 * using SearchCriterionImpl as the entity class when looking one up by id.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SearchCriterionDAO;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchCriterionImpl;

public class SearchCriterionDAOImpl extends GenericDAOImpl
        implements SearchCriterionDAO {

    @Override
    public SearchCriterion getSearchCriterion(final long id) {
        return (SearchCriterion) get(SearchCriterionImpl.class, Long.valueOf(id));
    }

    @Override
    public void saveOrUpdate(SearchCriterion criterion) {
        super.saveOrUpdate(criterion);
    }

    @Override
    public void removeCriterion(SearchCriterion criterion) {
        delete(criterion);
    }
}
