/*
 * Runs one synchronization pass over every configured company synchronizer. process() takes a
 * single UTC timestamp, publishes it to SynchronizerAuditEventFactory and passes it to each
 * company, so all audit events and staging updates in a run share one process date. Before each
 * company runs, its report keeper gets that company's staging table names and failure limit. Start
 * and completion audit events bracket the whole run.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.DataSynchronizerLogManager;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.datasynchronizer.services.AuditSyncService;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class SynchronizerImpl extends AlarmPointObject implements Synchronizer
{
    //
    //  CompanySynchronizer(s)
    //
    Map<String, CompanySynchronizer> companySynchronizers;

    // ReportKeeper(s)
    private Set<ReportKeeper> reportKeepers;

    // The SynchronizerLog
    private DataSynchronizerLogManager dataSynchronizerLogManager;

    //audit log
    private AuditSyncService auditSyncService;

    public void process()
    {
    	//set single process date for all synchronizers
    	Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    	// Taken once, before any company runs, so every company sees the same process date.
    	Timestamp processDate = new Timestamp(now.getTimeInMillis());
    	// Static setter on the factory: every audit event created later in the run carries this
    	// date.
    	SynchronizerAuditEventFactory.setProcessDate(processDate);
    	
    	// Log synchronizer as started
    	getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.SYNCHRONIZER, AlarmPointSyncAuditEventType.START));
    	
    	// A RuntimeException from any company ends the loop, so later companies do not run.
    	try {
    		for (CompanySynchronizer companySynchronizer : this.getCompanySynchronizers().values()) {            
                companySynchronizer.logDataSources();
                
                // Table names are passed in the same order as the company's table synchronizer
                // list.
                companySynchronizer.getReportKeeper().setTableNames(buildTableNamesList(companySynchronizer.getTableSynchronizers()));
                
                // Every company synchronizer in the map must be an
                // EnterpriseCompanySynchronizerImpl, or this cast throws ClassCastException and
                // the run ends as a failure.
                Long failureLimit = ((EnterpriseCompanySynchronizerImpl)companySynchronizer).getFailureLimit();
                companySynchronizer.getReportKeeper().setMaxErrors(failureLimit.intValue());
        		
                // run the company synchronizer
                companySynchronizer.process(processDate);
    		}
        	// Reached only after every company has finished without a RuntimeException.
        	getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.SYNCHRONIZER, AlarmPointSyncAuditEventType.COMPLETE, AlarmPointSyncStatusType.SUCCESS));
    	} catch (RuntimeException e) {
        	getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.SYNCHRONIZER, AlarmPointSyncAuditEventType.COMPLETE, AlarmPointSyncStatusType.FAILURE));
    		// Rethrown after the failure audit event is saved, so the caller still sees the error.
    		throw e;
    	} 
    }
    
    /**
     * Returns one staging table name per table synchronizer, in list order; an empty input list
     * gives an empty list.
     */
    private LinkedList<String> buildTableNamesList(List<TableSynchronizer> tableSynchronizerList) {
    	LinkedList<String> tableNames = new LinkedList<String>();
    	for(TableSynchronizer ts : tableSynchronizerList) {
    		tableNames.add(ts.getStagingTableName());
    	}
    	
    	return(tableNames);
    }

    public Map<String, CompanySynchronizer> getCompanySynchronizers()
    {
        return companySynchronizers;
    }

    public void setCompanySynchronizers(Map<String, CompanySynchronizer> companySynchronizers)
    {
        this.companySynchronizers = companySynchronizers;
    }

    public Set<ReportKeeper> getReportKeepers()
    {
        // Created lazily, so this getter never returns null, even after setReportKeepers(null).
        if (this.reportKeepers == null) {
            this.reportKeepers = new HashSet<ReportKeeper>();
        }
        return this.reportKeepers;
    }

    public void setReportKeepers(Set<ReportKeeper> reportKeepers)
    {
        this.reportKeepers = reportKeepers;
    }

    public DataSynchronizerLogManager getDataSynchronizerLogManager() {
        return dataSynchronizerLogManager;
    }

    public void setDataSynchronizerLogManager(DataSynchronizerLogManager dataSynchronizerLogManager) {
        this.dataSynchronizerLogManager = dataSynchronizerLogManager;
    }

	public AuditSyncService getAuditSyncService() {
		return auditSyncService;
	}

	public void setAuditSyncService(AuditSyncService auditSyncService) {
		this.auditSyncService = auditSyncService;
	}
}
