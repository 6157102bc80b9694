/*
 * Loads, saves and deletes search criteria through the inherited Hibernate DAO methods, using
 * HibernateSearchCriteriaImpl as the entity class when loading by id.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SearchCriteriaDAO;
import com.mitebex.apex.model.search.HibernateSearchCriteriaImpl;
import com.mitebex.apex.model.search.SearchCriteria;

public class SearchCriteriaDAOImpl extends GenericDAOImpl
        implements SearchCriteriaDAO {

    @Override
    public SearchCriteria getSearchCriteria(final long id) {
        // The lookup uses the primary key, with the long id boxed for the inherited get.
        return (SearchCriteria) get(HibernateSearchCriteriaImpl.class, Long.valueOf(id));
    }

    @Override
    public void saveOrUpdate(SearchCriteria searchCriteria) {
        super.saveOrUpdate(searchCriteria);
    }

    @Override
    public void deleteCriteria(SearchCriteria searchCriteria) {
        delete(searchCriteria);
    }
}
