/*
 * Declares paged, sorted and criteria-filtered reading of security audits, optionally limited by
 * an organization id. It also declares saving single audit records and purging authentications by
 * a cutoff date, which returns an int.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.SecurityAudit;
import com.mitebex.apex.model.reports.SecurityAuditReportPage;
import com.mitebex.apex.model.search.SearchCriterion;

import java.util.Date;
import java.util.List;

public interface SecurityAuditDAO {

	public static final String AUDIT_TIME = "aduitTime";

	public SecurityAuditReportPage getPageOfSecurityAudits(List<SearchCriterion> criteria, String sortField,
			boolean sortAscending, int pageNumber, int pageSize, Long orgId);
	
	public void saveOrUpdateSecurityAudit(SecurityAudit evt);
	
	public int purgeAuthentications(Date cutoff);
}
