package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.WebServiceAuditDAO;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointUserDoesNotExistException;
import com.mitebex.apex.model.WebServiceAudit;
import com.mitebex.apex.model.WebServiceAuditImpl;
import com.mitebex.apex.model.reports.WebServiceAuditReportPage;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.foundation.log.LogProxy;

import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.criterion.Order;

public class WebServiceAuditDAOImpl extends GenericDAOImpl implements WebServiceAuditDAO {

    private final static String PURGE_AUDIT_EVENTS_BY_RETENTION_TIME = "delete com.mitebex.apex.model.WebServiceAudit audit where audit.auditTime < :retentionTime";

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.WebServiceAuditDAO#getPageOfWebServiceAudits(java.util.List, java.lang.String, boolean, int, int, java.lang.Long)
     */
    public WebServiceAuditReportPage getPageOfWebServiceAudits(List<SearchCriterion> criteriaList, String sort, boolean isAscending, int pageNumber, int pageSize, Long orgId) {

        int justifiedPageSize = pageSize <= 0 ? 10 : pageSize;
        int justifiedPageNumber = pageNumber < 1 ? 1 : pageNumber;
        int firstRecord = (justifiedPageNumber - 1) * justifiedPageSize;

        // Create a Hibernate query utility object.
        HibernateQueryUtil hibernateQueryUtil = new HibernateQueryUtil();
        hibernateQueryUtil.setEntityClass(WebServiceAuditImpl.class);
        hibernateQueryUtil.setHibernateSession(getSession());

        hibernateQueryUtil.and("orgId = " + orgId);
        // Setup the Hibernate query utility object to search for web service audits with the criteria supplied in the search criteria list.
        if (criteriaList != null) {
            for (SearchCriterion sc : criteriaList) {
                hibernateQueryUtil.and(sc);
            }
        }

        // Determine the number of records that match the search criteria.
        Query countQuery = hibernateQueryUtil.getCountQuery();
        Integer size = ((Long) countQuery.uniqueResult()).intValue();
        // If no records could possibly be returned, return an empty page.
        if (firstRecord > size) {
            return new WebServiceAuditReportPageImpl();
        }

        // Order the results as requested.
        if (sort == null || "".equals(sort)) {
            hibernateQueryUtil.orderBy(Order.desc("auditTime"));
        } else {
            Order newOrder;
            if (isAscending) {
                newOrder = Order.asc(sort);
            } else {
                newOrder = Order.desc(sort);
            }
            hibernateQueryUtil.orderBy(newOrder);
        }

        // Execute the query
        hibernateQueryUtil.setMaxResults(justifiedPageSize);
        hibernateQueryUtil.setFirstResult(firstRecord);
        List<WebServiceAudit> results = hibernateQueryUtil.list();

        // Construct a report page.
        WebServiceAuditReportPage page = new WebServiceAuditReportPageImpl();
        page.setWebServiceAuditReportRows(results);
        int numberOfPages;
        if (size % justifiedPageSize > 0) {
            numberOfPages = size / justifiedPageSize + 1;
        } else {
            numberOfPages = size / justifiedPageSize;
        }
        page.setNumberOfPages(numberOfPages);

        return page;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.dao.WebServiceAuditDAO#saveOrUpdateWebServiceAudit(com.mitebex.apex.model.WebServiceAudit)
     */
    public void saveOrUpdateWebServiceAudit(WebServiceAudit audit) {
        if (audit == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_WEB_AUDIT)) ;
        }
        saveOrUpdate(audit);
    }


    /**
     * Get an audit that has the specified ID.
     * @param webServiceAuditId The ID of the audit to fetch.
     * @return The audit with the input ID.
     * @throws AlarmPointUserDoesNotExistException if no audit could be found with the given ID.
     */
    public WebServiceAudit getWebServiceAudit(long webServiceAuditId) {
        WebServiceAudit webServiceAudit = (WebServiceAudit) get(WebServiceAuditImpl.class, webServiceAuditId);
        if (webServiceAudit == null) {
            throw new AlarmPointUserDoesNotExistException(getLogProxy().format(LogMessages.INVALID_WEB_AUDIT));
        }
        return webServiceAudit;
    }

    class WebServiceAuditReportPageImpl implements WebServiceAuditReportPage {

        private List<WebServiceAudit> webServiceAuditReportRows;
        private int numberOfPages = -1;

        /*
         * (non-Javadoc)
         * @see com.mitebex.apex.model.reports.WebServiceAuditReportPage#getWebServiceAuditReportRows()
         */
        public List<WebServiceAudit> getWebServiceAuditReportRows() {
            return this.webServiceAuditReportRows;
        }

        /*
         * (non-Javadoc)
         * @see com.mitebex.apex.model.reports.WebServiceAuditReportPage#setWebServiceAuditReportRows(java.util.List<WebServiceAudit>)
         */
        public void setWebServiceAuditReportRows(List<WebServiceAudit> webServiceAuditReportRows) {
            this.webServiceAuditReportRows = webServiceAuditReportRows;
        }
        /*
         * (non-Javadoc)
         * @see com.mitebex.apex.model.reports.WebServiceAuditReportPage#getNumberOfPages()
         */
        public int getNumberOfPages() {
            return this.numberOfPages;
        }

        /*
         * (non-Javadoc)
         * @see com.mitebex.apex.model.reports.WebServiceAuditReportPage#setNumberOfPages(int)
         */
        public void setNumberOfPages(int numberOfPages) {
            this.numberOfPages = numberOfPages;
        }
    }

    /**
     * Remove all audit events before the given date
     */
    public int purgeAudits(Date retention) {
        Query query = getSession().createQuery(PURGE_AUDIT_EVENTS_BY_RETENTION_TIME);
        query.setParameter("retentionTime", retention);
        return query.executeUpdate();
    }

    private LogProxy logProxy = new LogProxy(getClass());
    
    private LogProxy getLogProxy() {
        return logProxy;
    }
}
