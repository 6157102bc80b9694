/*
 * Counts sync outcomes per run and per table and pushes progress to the job record for the run's
 * sync name. It also acts as a method interceptor that suppresses audit events over a per-table
 * warning limit. Callers must set the job service, sync name and table names, call init, then nest
 * startProcess and endProcess around each table and row. The current level and table name, set by
 * those calls, decide where each submitted outcome is counted.
 */
package com.mitebex.apex.datasynchronizer.reporting;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.datasynchronizer.processor.RowAction;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.EpicJob;
import com.mitebex.apex.services.view.EpicJobService;
import com.mitebex.foundation.log.FormattedLogging;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class ReportKeeperImpl extends AlarmPointObject implements ReportKeeper, MethodInterceptor {
    /** Stores the string value: "Un-Named" **/
    protected static final String UNNAMED = "Un-Named";
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger("DATASYNC_REPORT_KEEPER");
    
    /**
     * Names of intercepted methods whose audit events are subject to warn throttling; calls to any
     * other method pass straight through.
     */
    private static Collection<String> LOG_METHODS = Arrays.asList(new String[]{"saveOrUpdateAuditEvent", "logWarnAuditEvent"});

    /**
     * Progress is logged and pushed to the job when a table's processed-row count is a positive
     * multiple of this value.
     */
    private static final int LOGGING_THRESHOLD = 100;   // at every x number of logged report log message
    
    private int totalNumberOfTables = 0;
    private String companyName;
    private String syncName;
    private EpicJobService epicJobService;
    private EpicJob epicJob;
    /**
     * The submitSuccess and submitFailure counts only change while this is ROW.
     */
    ProcessLevel currentLevel;
    String currentTableName;
    private String currentOperation;
    private int rowCount;
    // internal purpose counter
    private int currentTableProcessedRows;
    /**
     * One-based position of the current table in tableNames, so a name missing from that list
     * gives 0.
     */
    private Integer currentTableNumber = null;
    private int totalProcessedRows;
    private int rowFailures;
    private Integer maxErrors;
    private List<String> tableNames;
    /**
     * Per table, the number of warn audit events seen for each event type.
     */
    private Map<String, Map<AlarmPointSyncAuditEventType, Integer>> warnCounts = new HashMap<String, Map<AlarmPointSyncAuditEventType, Integer>>();
    private int warnLimit;
    
    private SummaryReport overallSummaryReport;
    private SortedMap<String, SummaryReport> tableSummaryReport = new TreeMap<String, SummaryReport>(); 

    public ReportKeeperImpl() {
        currentTableName = UNNAMED;
        currentLevel = ProcessLevel.INVALID;
        rowCount = 0;
        currentTableProcessedRows = 0;
        totalProcessedRows = 0;
        overallSummaryReport = new SummaryReport();
    }

    /**
     * Needs epicJobService and syncName set first, and a job must exist for that sync name. The
     * failure count carries on from the total already stored on the job.
     */
    public void init() {
        this.epicJob = epicJobService.getJobBySyncName(this.syncName);
        
        this.rowFailures = this.epicJob.getTotalRowFailures();
    }

    @Override
    public void startProcess(ProcessLevel level, RowAction rowAction, String name, Integer size) {
        this.currentLevel = level;
        if (level == ProcessLevel.TABLE) {
            this.currentTableName = name;
            LOGGER.info(String.format("Starting %s table: estimated %d rows to be processed.", this.currentTableName, size));
            // putIfAbsent keeps existing counts if a table with the same name starts again.
            this.tableSummaryReport.putIfAbsent(this.currentTableName, new SummaryReport());
            Map<AlarmPointSyncAuditEventType, Integer> warnForTable = this.warnCounts.get(name);
            if (warnForTable == null) {
                this.warnCounts.put(name, new HashMap<AlarmPointSyncAuditEventType, Integer>());
            }
            this.rowCount = size;
            this.currentTableProcessedRows = 0;
            this.currentOperation = rowAction.getName();
            this.currentTableNumber = tableNames.indexOf(currentTableName) + 1;
            updateJob();
        }
    }
    
    /**
     * Re-reads the job if none is held, otherwise asks the service to check the held one. It
     * throws when no job exists, then copies every progress field onto the job and saves it.
     */
    void updateJob() {
        if (epicJob == null) {
            epicJob = epicJobService.getJobBySyncName(this.syncName);
        } else {
            epicJobService.checkEpicJob(epicJob);
        }
        if (epicJob == null) {
            throw new AlarmPointRuntimeException("Cannot find EPIC Job with synchronizer name " + syncName);
        }
        epicJob.setTotalFiles(totalNumberOfTables);
        epicJob.setCurrentFile(this.currentTableName);
        epicJob.setCurrentFileNumber(currentTableNumber);
        epicJob.setCurrentOperation(currentOperation);
        epicJob.setProcessedRecords(totalProcessedRows);
        epicJob.setTotalRowFailures(rowFailures);
        epicJob.setMaxErrors(this.maxErrors);
        epicJobService.updateJob(epicJob);
    }

    @Override
    public void startProcess(ProcessLevel level) {
        this.currentLevel = level;
    }

    @Override
    public void endProcess(ProcessLevel level, String name) {
        // COMPANY clears the table, number and operation before the final update, and TABLE logs
        // and pushes progress. ROW is the only case that advances the row counters.
        switch (level) {
            case COMPANY:
                this.currentOperation = null;
                this.currentTableName = null;
                this.currentTableNumber = null;
                updateJob();
                break;
            case TABLE:
                LOGGER.info(String.format("Finished %s table: %d rows processed.", this.currentTableName, this.currentTableProcessedRows));
                updateJob();
                break;
            case ROW: 
                this.currentTableProcessedRows++;
                this.totalProcessedRows++;
                break;
            default:
                break;
        }
        // Ending FIELD makes ROW current, ending ROW makes TABLE current, and ending TABLE keeps
        // TABLE current.
        this.currentLevel = level.getPreviousLevel();
    }

    @Override
    public void endProcess(ProcessLevel level) {
        this.endProcess(level, UNNAMED);
    }
    
    @Override
    public void submitSuccess(String externalKey, Map<String, Object> details) {
        if (this.currentLevel == ProcessLevel.ROW) {
            this.overallSummaryReport.incSuccessCount();
            // Needs a prior TABLE start under the current table name, because the per-table report
            // is looked up without a null check.
            this.tableSummaryReport.get(this.currentTableName).incSuccessCount();
        }
        logProcessedIncidents();
    }

    @Override
    public void submitFailure(String externalKey, Map<String, Object> details, Exception e) {
        if (this.currentLevel == ProcessLevel.ROW) {
            this.overallSummaryReport.incFailureCount();
            this.tableSummaryReport.get(this.currentTableName).incFailureCount();
            // The failure count adds to the total loaded from the job in init and is written back
            // by updateJob.
            this.rowFailures++;
        }
        logProcessedIncidents();
    }

    /**
     * Unlike full success or failure, partial failures count whatever the current level is.
     */
    @Override
    public void submitPartialFailure(String externalKey, Map<String, Object> details, String description) {
        this.overallSummaryReport.incPartialFailureCount();
        this.tableSummaryReport.get(this.currentTableName).incFailureCount();
        logProcessedIncidents();
    }

    @Override
    public void submitPartialFailure(String externalKey, Map<String, Object> details, Exception e) {
        this.overallSummaryReport.incPartialFailureCount();
        this.tableSummaryReport.get(this.currentTableName).incFailureCount();
        logProcessedIncidents();
    }

    private void logProcessedIncidents() {
        // Rows advance only in endProcess(ROW), so every submit made while the count sits at a
        // multiple logs again. For example, with 200 rows ended, each submit for row 201 before it
        // ends logs "200 out of N" and updates the job.
        if (currentTableProcessedRows > 0 && currentTableProcessedRows % LOGGING_THRESHOLD == 0) {
            String message = String.format("Processing %s table: %d out of %d rows processed.", this.currentTableName, this.currentTableProcessedRows, this.rowCount);
            LOGGER.info(message);
            updateJob();
        }
    }

    @Override
    public String getCompanyName() {
        return this.companyName;
    }
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public SummaryReport getSummaryReport() {
        return this.overallSummaryReport;
    }
    @Override
    public Map<String, SummaryReport> getTableSummaryReports() {
        return this.tableSummaryReport;
    }

    public void setEpicJobService(EpicJobService epicJobService) {
        this.epicJobService = epicJobService;
    }

    public void setSyncName(String syncName) {
        this.syncName = syncName;
    }

    @Override
    public void setTableNames(List<String> tableNames) {
        this.tableNames = tableNames;
        this.totalNumberOfTables = tableNames.size();
    }
    
    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        if (LOG_METHODS.contains(invocation.getMethod().getName())) {
            Object[] auditArgs = invocation.getArguments();
            if (auditArgs.length >= 1 && auditArgs[0] instanceof SynchronizerAuditEvent) {
                SynchronizerAuditEvent auditEvent = (SynchronizerAuditEvent) auditArgs[0];
                
                int count = getWarnCountIfOverThreshold(auditEvent);
                if (count > 0) {
                    LOGGER.trace(MessageFormat.format(
                            "Over the threshold [{0}]: ignore warn audit for table=[{1}], level=[{2}], type=[{3}], status=[{4}]",
                            count, currentTableName, auditEvent.getSyncLevel(), auditEvent.getSyncAuditEventType(), auditEvent.getStatus()));
                    return null;
                }
            }
        }

        return invocation.proceed();
    }

    /**
     * Non-warn events and tables never started return 0 without counting. Otherwise it adds one to
     * the count for this table and event type and returns the new count once it exceeds warnLimit.
     * With warnLimit 5, the sixth warning of a type returns 6 and is dropped.
     */
    int getWarnCountIfOverThreshold(SynchronizerAuditEvent auditEvent) {
        if (!AlarmPointSyncStatusType.isWarn(auditEvent.getStatus())) {
            return 0;
        }
        
        Map<AlarmPointSyncAuditEventType, Integer> tableCount = this.warnCounts.get(this.currentTableName);
        if (tableCount == null) {
            return 0;
        }

        Integer count = tableCount.get(auditEvent.getSyncAuditEventType());
        if (count == null) { count = 0; }
        tableCount.put(auditEvent.getSyncAuditEventType(), ++count);

        // With warnLimit left at its default of 0, the first warn event of each type already
        // returns 1 and is suppressed.
        return count > this.warnLimit ? count : 0;
    }

    @Override
    public void setMaxErrors(Integer maxErrors) {
        this.maxErrors = maxErrors;
    }

    public void setWarnLimit(int warnLimit) {
        this.warnLimit = warnLimit;
    }

}
