package com.mitebex.apex.model.reports;

import com.mitebex.apex.model.SecurityAudit;

import java.util.List;

/**
 * Holds one page of security audit rows together with the total page count.
 */
public interface SecurityAuditReportPage {

	/**
	 * @return the securityAuditReportRows
	 */
	public List<SecurityAudit> getSecurityAuditReportRows();

	/**
	 * @param securityAuditReportRows the securityAuditReportRows to set
	 */
	public void setSecurityAuditReportRows(List<SecurityAudit> securityAuditReportRows);

	/**
	 * @return the numberOfPages
	 */
	public int getNumberOfPages();

	/**
	 * @param numberOfPages the numberOfPages to set
	 */
	public void setNumberOfPages(int numberOfPages);
}
