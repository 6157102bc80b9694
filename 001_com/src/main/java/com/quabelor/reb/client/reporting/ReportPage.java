/*
 * Holds one page's position within a paged report result: start index, page size, current page
 * number and total record count. The getters come from the Page interface, and the setters let a
 * caller fill the page in after construction. toString puts each field on its own line for
 * logging.
 */
package com.quabelor.reb.client.reporting;

import com.quabelor.reb.client.common.Page;

import java.io.Serializable;

public class ReportPage implements Serializable, Page {

    /**
     * Generated UID.
     */
    private static final long serialVersionUID = -434153358336388898L;
    
    private int startIndex;
    private int pageSize;
    /**
     * currentPage and totalRecords are long, while startIndex and pageSize are int.
     */
    private long currentPage;
    private long totalRecords;
    
    public ReportPage() {
        super();
    }

    /**
     * Stores the values without checks; nothing here ties startIndex to currentPage or pageSize,
     * so callers must keep them consistent.
     */
    public ReportPage(int startIndex, int pageSize, long currentPage, long totalRecords) {
        super();
        this.startIndex = startIndex;
        this.pageSize = pageSize;
        this.currentPage = currentPage;
        this.totalRecords = totalRecords;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        
        // The output starts with a newline, so it begins on a fresh line when appended to other
        // text.
        result.append("\nReportPage: \n");

        result.append("startIndex: ").append(this.startIndex).append("\n");
        result.append("pageSize: ").append(this.pageSize).append("\n");
        result.append("currentPage: ").append(this.currentPage).append("\n");
        result.append("totalRecords: ").append(this.totalRecords).append("\n");
        
        return result.toString();
    }
    @Override
    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public long getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(long currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public long getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(long totalRecords) {
        this.totalRecords = totalRecords;
    }
    
}
