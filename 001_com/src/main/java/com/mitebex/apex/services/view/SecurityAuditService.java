/*
 * Declares paged retrieval of security audits, filtered by date criteria and a type and sorted in
 * either direction, together with saving a single audit.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.SecurityAudit;
import com.mitebex.apex.model.reports.SecurityAuditReportPage;
import com.mitebex.apex.model.search.SearchCriterion;

import java.util.List;

public interface SecurityAuditService {

	/**
	 * The orgId is a boxed Long, so the type allows null.
	 */
	public SecurityAuditReportPage getPageOfSecurityAudits(List<SearchCriterion> filterDates, String type,
														   boolean sortAscending, int pageNumber, int size, Long orgId);

	public void saveOrUpdateSecurityAudit(SecurityAudit audit);
}
