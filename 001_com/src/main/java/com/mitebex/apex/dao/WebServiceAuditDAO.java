package com.mitebex.apex.dao;

import com.mitebex.apex.model.WebServiceAudit;
import com.mitebex.apex.model.reports.WebServiceAuditReportPage;
import com.mitebex.apex.model.search.SearchCriterion;

import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public interface WebServiceAuditDAO {

    /**
     * Name of the single field accepted both as a search criterion and as the sort field for audit
     * pages.
     */
    String AUDIT_TIME = "auditTime";

    /**
     * Returns a subset of the audits that are relevant to the specified organization, usually for retrieval in a paginated
     * search result.
     *
     * @param searchCriteria Search criteria for finding WebServiceAudit entities. Valid search criterion are: AUDIT_TIME
     * @param sortField Optional: the field to sort the result set by. Valid options: AUDIT_TIME
     * @param ascending Whether to sort ascending or descending
     * @param pageNumber The page number of results to retrieve
     * @param pageSize The size of the page to retrieve
     * @param criteriaOrgId Organization's id that is used as search criteria.
     * @return A subset of the WebServiceAudit objects for the specified organization, and also the total number of pages available for the
     *         specified size.
     */
    WebServiceAuditReportPage getPageOfWebServiceAudits(
                    List<SearchCriterion> searchCriteria, String sortField, boolean ascending, int pageNumber,
                    int pageSize, Long criteriaOrgId);

    void saveOrUpdateWebServiceAudit(WebServiceAudit webServiceAudit);

    WebServiceAudit getWebServiceAudit(long webServiceAuditId);

    /**
     * Returns how many audits were purged; the date sets the cut-off.
     */
    int purgeAudits(Date auditTime);
}
