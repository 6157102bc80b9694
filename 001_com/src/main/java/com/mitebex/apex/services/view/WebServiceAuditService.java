package com.mitebex.apex.services.view;

import com.mitebex.apex.model.WebServiceAudit;
import com.mitebex.apex.model.reports.WebServiceAuditReportPage;
import com.mitebex.apex.model.search.SearchCriterion;

import java.util.List;

/**
 * Service contract for reading and writing web service audit records.
 */
public interface WebServiceAuditService {
    
	/**
	 * Gets a page from the database after applying the search criteria, page size, page number and sorting order.
	 *
	 * @param criteria The criteria to apply to the search
	 * @param sortMode The column to sort on
	 * @param ascending If this sort should be ascending
	 * @param pageSize The number of rows to return
	 * @param pageNumber The page of results to return
	 * @param organizationId The organization to search in
	 * @return The WebServiceAuditReportPage
	 */
    public WebServiceAuditReportPage getPageOfWebServiceAudits(List<SearchCriterion> criteria, String sortMode, boolean ascending, int pageSize, int pageNumber, Long organizationId);
    
    /**
     * Saves or updates a Web Service Audit
     * @param audit Object to save or update
     */
    public void saveOrUpdateWebServiceAudit(WebServiceAudit audit);
  
}
