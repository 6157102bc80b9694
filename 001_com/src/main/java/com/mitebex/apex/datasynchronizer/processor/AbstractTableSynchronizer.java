/*
 * Forms the base for table synchronizers and delegates row-level state to one RowSynchronizer.
 * Organization id, process timestamp, failure count and failure limit are all read and written
 * through it, so a row synchronizer must be set before any of them is used. The class itself keeps
 * the staging source and table name, the report keeper, the audit service and a success flag.
 * setOrgId also passes the id to the data synchronization service when one is set.
 * processDBConnectionError records a staging connection failure and wraps it in an exception
 * naming the staging user and URL.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.datasynchronizer.services.AuditSyncService;
import com.mitebex.apex.datasynchronizer.services.DataSynchronizationService;
import com.mitebex.apex.exceptions.AlarmPointDatabaseAccessException;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.Timestamp;
import java.util.HashMap;

import org.springframework.jdbc.CannotGetJdbcConnectionException;

public abstract class AbstractTableSynchronizer extends AlarmPointObject implements TableSynchronizer {
		
	private RowSynchronizer rowSynchronizer;
	private AlarmPointDataSource stagingDataSource;
	private String stagingTableName;
	private DataSynchronizationService dataSynchronizationService;
	private ReportKeeper reportKeeper;
	private String name;
	/**
	 * Boxed, so isSuccessful returns null until setSuccessful is first called.
	 */
	private Boolean successful;
	private AuditSyncService auditSyncService;
	
	/**
	 * Prefixes the staging source's default schema unless it is empty, so schema stg and table
	 * PERSON_STG give stg.PERSON_STG. The staging data source must already be set.
	 */
	@Override
	public String getStagingTableName() {		
  		String defaultSchema = this.getStagingDataSource().getConnectionInfo().getDefaultSchema();
		if (StringUtility.isEmptyString(defaultSchema)) {
			return this.stagingTableName;
		}
		return defaultSchema + '.' + this.stagingTableName;
	}

	public void setStagingTableName(String stagingTableName) {
		this.stagingTableName = stagingTableName;
	}

	public AlarmPointDataSource getStagingDataSource() {
		return stagingDataSource;
	}

	public void setStagingDataSource(AlarmPointDataSource stagingDataSource) {
		this.stagingDataSource = stagingDataSource;
	}

	public void setRowSynchronizer(RowSynchronizer rowSynchronizer) {
		this.rowSynchronizer = rowSynchronizer;
	}

	public RowSynchronizer getRowSynchronizer() {
		return rowSynchronizer;
	}
	
	public DataSynchronizationService getDataSynchronizationService() {
		return dataSynchronizationService;
	}

	public void setDataSynchronizationService(DataSynchronizationService dataSynchronizationService) {
		this.dataSynchronizationService = dataSynchronizationService;
	}

	public long getOrgId() {
		return this.getRowSynchronizer().getOrgId();
	}

	/**
	 * Updates the row synchronizer first, which also updates its enabled field synchronizers, and
	 * then the data service, which is skipped when null.
	 */
	public void setOrgId(long orgId) {
		this.getRowSynchronizer().setOrgId(orgId);
		
		DataSynchronizationService service = this.getDataSynchronizationService();
		if(service != null) {
			service.setOrgId(orgId);
		}
	}

	public Timestamp getProcessTimestamp() {
		return this.getRowSynchronizer().getProcessTimestamp();
	}

	public void setProcessTimestamp(Timestamp processTimestamp) {
		this.getRowSynchronizer().setProcessTimestamp(processTimestamp);
	}
	
	/**
	 * As a side effect, submits a "Table failed." entry with an empty details map to the report
	 * keeper. It then returns, rather than throws, an exception whose message reads "Failed to
	 * connect to Staging using user@url".
	 */
	protected AlarmPointDatabaseAccessException processDBConnectionError(CannotGetJdbcConnectionException ex) {
		StringBuilder sb = new StringBuilder("Failed to connect to Staging using ");
		sb.append(this.getStagingDataSource().getUsername());
		sb.append("@").append(this.getStagingDataSource().getUrl());
		this.getReportKeeper().submitFailure("Table failed.", new HashMap<>(), ex);
		
		return new AlarmPointDatabaseAccessException(sb.toString(), ex);
	}
	
	public long getFailureCount(){
		return this.getRowSynchronizer().getFailureCount();
	}
	
	/**
	 * The limit is stored only in the row synchronizer; this class keeps no copy.
	 */
	public void setFailureLimit(long failureLimit) {
		this.getRowSynchronizer().setFailureLimit(failureLimit);
	}

	public ReportKeeper getReportKeeper() {
		return this.reportKeeper;
	}

	public void setReportKeeper(ReportKeeper reportKeeper) {
		this.reportKeeper = reportKeeper;
	}
	
	public AuditSyncService getAuditSyncService() {
		return this.auditSyncService;
	}

	public void setAuditSyncService(AuditSyncService auditSyncService) {
		this.auditSyncService = auditSyncService;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}	
	
	public Boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

}
