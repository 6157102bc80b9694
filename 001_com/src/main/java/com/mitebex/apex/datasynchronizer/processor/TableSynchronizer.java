package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.datasynchronizer.services.AuditSyncService;
import com.mitebex.apex.datasynchronizer.services.DataSynchronizationService;

import java.sql.Timestamp;

/**
 * Synchronizes one staging table, delegating each row to a RowSynchronizer.
 */
public interface TableSynchronizer {

	/**
	 * Retrieves rows from the staging tables and executes the appropriate updates.
	 */
	public void process();

	/**
	 * This is an overall status for the table.
	 * @return a Boolean success indicator
	 */
	public Boolean isSuccessful();
	public void setSuccessful(boolean successful);

	public long getFailureCount();

	/**
	 * Sets the failure limit
	 * @param failureLimit
	 */
	public void setFailureLimit(long failureLimit);

	/**
	 * Returns the data source where the staging tables live.
	 * @return
	 */
	public AlarmPointDataSource getStagingDataSource();

	/**
	 * Returns the name of the staging table.
	 * @return
	 */
	public String getStagingTableName();

	/**
	 * The DataSynchronizationService is used to retrieve AlarmPoint model objects.
	 * @param dataSynchronizationService
	 */
	public void setDataSynchronizationService(DataSynchronizationService dataSynchronizationService);
	/**
	 * Returns the DataSyncronizationService that is used to retrieve AlarmPoint model objects.
	 * @return
	 */
	public DataSynchronizationService getDataSynchronizationService();

	/**
	 * The rowSynchronizer is used to update AlarmPoint model objects based on staging table data.
	 * @param rowSynchronizer
	 */
	public void setRowSynchronizer(RowSynchronizer rowSynchronizer);
	/**
	 * Returns the RowSynchronizer.
	 * @return
	 */
	public RowSynchronizer getRowSynchronizer();

	/**
	 * Sets the organization the synchronizer is processing for.
	 * @param orgId
	 */
	public void setOrgId(long orgId);
	/**
	 * Returns the current organization id
	 * @return
	 */
	public long getOrgId();

	/**
	 * The timestamp shared by every row written in one run.
	 */
	public void setProcessTimestamp(Timestamp processTimestamp);
	public Timestamp getProcessTimestamp();

	/**
	 * A user friendly name for the table synchronizer
	 * @return
	 */
	public String getName();

	/**
	 * Get the Audit Sync Service
	 */
	public AuditSyncService getAuditSyncService();

	/**
	 * Set the Audit Sync Service
	 * @param auditSyncService
	 */
	public void setAuditSyncService(AuditSyncService auditSyncService);
}
