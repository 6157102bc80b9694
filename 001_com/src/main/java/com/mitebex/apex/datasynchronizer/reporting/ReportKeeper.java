/*
 * Contract for tracking a sync run. Callers open and close process levels around companies, tables
 * and rows, and submit each item's success, failure or partial failure. The keeper can return
 * overall and per-table counts. The table list and an error limit are supplied up front.
 */
package com.mitebex.apex.datasynchronizer.reporting;

import com.mitebex.apex.datasynchronizer.processor.RowAction;

import java.util.List;
import java.util.Map;

public interface ReportKeeper {
    /**
     * Plain counters that only grow; the fields are package-private, so code in this package can
     * also touch them directly.
     */
    public static class SummaryReport {
        int successCount;
        int failureCount;
        int partiallyFailureCount;

        public int getSuccessCount() {
            return successCount;
        }
        public int getFailureCount() {
            return failureCount;
        }
        public int getPartiallyFailureCount() {
            return partiallyFailureCount;
        }
        
        public void incSuccessCount() {
            successCount++;
        }
        public void incFailureCount() {
            failureCount++;
        }
        public void incPartialFailureCount() {
            partiallyFailureCount++;
        }
    }
    
    public String getCompanyName();

    /**
     * The action, name and row estimate describe the unit being started; the single-argument
     * overload only records the level.
     */
    public void startProcess(ProcessLevel level, RowAction rowAction, String name, Integer size);
    public void startProcess(ProcessLevel level);
    
    public void endProcess(ProcessLevel level, String name);
    public void endProcess(ProcessLevel level);
    
    public void submitSuccess(String externalKey, Map<String, Object> details);
    public void submitFailure(String externalKey, Map<String, Object> details, Exception e);
    /**
     * Two overloads take either a text description or an exception as the cause.
     */
    public void submitPartialFailure(String externalKey, Map<String, Object> details, String description);
    
    public void submitPartialFailure(String externalKey, Map<String, Object> details, Exception e);
    
    public SummaryReport getSummaryReport();
    /**
     * Keyed by table name, one report per table that has been started.
     */
    public Map<String, SummaryReport> getTableSummaryReports();
    
    public void setTableNames(List<String> tableNames);

    public void setMaxErrors(Integer maxErrors);
}
