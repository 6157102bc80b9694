/*
 * Stores and pages web service audit records by passing every call unchanged to an audit DAO. The
 * DAO is injected through its setter and must be set before either call.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.WebServiceAuditDAO;
import com.mitebex.apex.model.WebServiceAudit;
import com.mitebex.apex.model.reports.WebServiceAuditReportPage;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.services.view.WebServiceAuditService;

import java.util.List;

public class WebServiceAuditServiceImpl implements WebServiceAuditService 
{
    private WebServiceAuditDAO webServiceAuditDAO;


    
    public WebServiceAuditServiceImpl()
    {
    	super();
    }
    
    @Override
    public WebServiceAuditReportPage getPageOfWebServiceAudits(List<SearchCriterion> criteriaList, String sort,
            boolean isAscending, int pageNumber, int pageSize, Long orgId)
    {
        // Page numbering, sort handling and the organization filter are all decided by the DAO.
        return getWebServiceAuditDAO().getPageOfWebServiceAudits(criteriaList, sort, isAscending, pageNumber, pageSize, orgId);
    }
    
    @Override
    public void saveOrUpdateWebServiceAudit(WebServiceAudit saudit)
    {
    	getWebServiceAuditDAO().saveOrUpdateWebServiceAudit(saudit);
    }

	public WebServiceAuditDAO getWebServiceAuditDAO() {
		return webServiceAuditDAO;
	}

	public void setWebServiceAuditDAO(WebServiceAuditDAO webServiceAuditDAO) {
		this.webServiceAuditDAO = webServiceAuditDAO;
	}
    
    
    
   
}
