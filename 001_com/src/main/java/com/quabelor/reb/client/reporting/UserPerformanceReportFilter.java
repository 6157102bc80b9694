/*
 * Extends the user filter with a report date range. The range starts out with both dates null, so
 * getReportDateRange returns a non-null range unless a caller sets null.
 */
package com.quabelor.reb.client.reporting;

import com.quabelor.reb.client.user.UsersFilter;

public class UserPerformanceReportFilter extends UsersFilter {
    
    private static final long serialVersionUID = 1L;
    
    private ReportDateRange reportDateRange;
    
    public UserPerformanceReportFilter() {
        super();
        reportDateRange = new ReportDateRange(null, null);
    }
    
    public ReportDateRange getReportDateRange() {
        return reportDateRange;
    }
    public void setReportDateRange(ReportDateRange reportDateRange) {
        this.reportDateRange = reportDateRange;
    }
    
    
}
