/*
 * Pages security audit records for one organization, with optional search criteria and sorting,
 * saves single audit records and bulk-deletes old ones. The page method builds a
 * HibernateQueryUtil query, counts the matches first, then fetches one sorted page and works out
 * the page count from that total. Both the page method and the purge run on the current Hibernate
 * session.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.SecurityAuditDAO;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.model.SecurityAudit;
import com.mitebex.apex.model.SecurityAuditImpl;
import com.mitebex.apex.model.reports.SecurityAuditReportPage;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.foundation.log.LogProxy;

import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.criterion.Order;

@SuppressWarnings("unchecked")
public class SecurityAuditDAOImpl extends GenericDAOImpl
        implements SecurityAuditDAO {
    
    /**
     * This is a bulk HQL delete that runs directly in the database instead of loading and deleting
     * each entity.
     */
    private static final String DELETE_AUDIT_ITEMS = "delete from " + SecurityAuditImpl.class.getName()
            + " where auditTime < :expiryDate";
    
    private LogProxy logProxy = new LogProxy(getClass());

    @Override
    public SecurityAuditReportPage getPageOfSecurityAudits(List<SearchCriterion> criteriaList, String sort,
            boolean isAscending, int pageNumber, int pageSize, Long orgId) {

        // A page size of zero or less falls back to 10, and page numbers below 1 become 1, so
        // firstRecord is never negative.
        if (pageSize <= 0) {
            pageSize = 10;
        }
        if (pageNumber < 1) {
            pageNumber = 1;
        }

        // The offset is zero-based: page 3 with a page size of 10 starts at record 20.
        int firstRecord = (pageNumber - 1) * pageSize;

        HibernateQueryUtil hibernateQueryUtil = new HibernateQueryUtil();
        hibernateQueryUtil.setEntityClass(SecurityAuditImpl.class);

        // The organization filter is always added first, and each caller criterion is AND-ed onto
        // it.
        hibernateQueryUtil.and("org.id = :orgId");
        HibernateQueryUtil.HibernateQueryParameter queryOrgIdParam = new HibernateQueryUtil.HibernateQueryParameter("orgId");
        queryOrgIdParam.setOperator(SearchType.EQUALS);
        queryOrgIdParam.setValue(orgId);
        hibernateQueryUtil.addParameter(queryOrgIdParam);

        hibernateQueryUtil.setHibernateSession(getSession());

        if (criteriaList != null) {
            for (SearchCriterion sc : criteriaList) {
                hibernateQueryUtil.and(sc);
            }
        }

        Query countQuery = hibernateQueryUtil.getCountQuery();
        // The count query returns a Long, which is narrowed to int.
        Integer size = ((Long) countQuery.uniqueResult()).intValue();
        // Only an offset strictly past the total returns this empty page, whose page count stays
        // -1 and whose rows stay null. With 20 rows and a page size of 10, page 3 has offset 20,
        // which is not greater, so the query still runs and returns an empty list.
        if (firstRecord > size) {
            return new SecurityAuditReportPageImpl();
        }

        if (sort != null && !"".equals(sort)) {
            Order newOrder;
            if (isAscending) {
                newOrder = Order.asc(sort);
            } else {
                newOrder = Order.desc(sort);
            }
            hibernateQueryUtil.orderBy(newOrder);
        } else {
            // When no sort property is given, the newest audits come first.
            hibernateQueryUtil.orderBy(Order.desc("auditTime"));
        }

        hibernateQueryUtil.setMaxResults(pageSize);
        hibernateQueryUtil.setFirstResult(firstRecord);

        List<SecurityAudit> results = hibernateQueryUtil.list();
        SecurityAuditReportPage page = new SecurityAuditReportPageImpl();
        page.setSecurityAuditReportRows(results);
        int numberOfPages;
        // This is ceiling division: 25 rows at 10 per page give 2 full pages plus 1, so 3 pages;
        // 20 rows give exactly 2; 0 rows give 0.
        if (size % pageSize > 0) {
            numberOfPages = (size / pageSize) + 1;
        } else {
            numberOfPages = size / pageSize;
        }
        page.setNumberOfPages(numberOfPages);
        return page;
    }

    @Override
    public void saveOrUpdateSecurityAudit(SecurityAudit saudit) {
        if (saudit == null) {
            // A null audit raises an exception instead of reaching saveOrUpdate.
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_SA_PERSIST));
        }
        saveOrUpdate(saudit);
    }

    /**
     * Holds one page of results for getPageOfSecurityAudits; a page count of -1 means it was never
     * set.
     */
    class SecurityAuditReportPageImpl implements SecurityAuditReportPage {

        private int numberOfPages = -1;
        private List<SecurityAudit> securityAuditReportRows;

        @Override
        public int getNumberOfPages() {
            return numberOfPages;
        }

        @Override
        public void setNumberOfPages(int numberOfPages) {
            this.numberOfPages = numberOfPages;
        }

        @Override
        public List<SecurityAudit> getSecurityAuditReportRows() {
            return securityAuditReportRows;
        }

        @Override
        public void setSecurityAuditReportRows(List<SecurityAudit> securityAuditReportRows) {
            this.securityAuditReportRows = securityAuditReportRows;
        }
    }
    
    private LogProxy getLogProxy() {
        return logProxy;
    }

    /** 
     * Delete all audit items older than the given expiry date
     * @param expiredDate
     * @return number of items deleted
     */
    @Override
    public int purgeAuthentications(Date expiredDate) {
        // The comparison is strict, so rows whose auditTime equals the date are kept;
        // executeUpdate reports how many rows were removed.
        Query query = getSession().createQuery(DELETE_AUDIT_ITEMS);
        query.setParameter("expiryDate", expiredDate);
        return query.executeUpdate();
    }
}
