/*
 * Declares one page of web service audit report rows together with the total page count, each
 * through a getter and a setter.
 */
package com.mitebex.apex.model.reports;

import com.mitebex.apex.model.WebServiceAudit;

import java.util.List;

public interface WebServiceAuditReportPage {
    public List<WebServiceAudit> getWebServiceAuditReportRows();
    public void setWebServiceAuditReportRows(List<WebServiceAudit> webServiceAuditRows);
    public int getNumberOfPages();
    public void setNumberOfPages(int numberOfPages);
}
