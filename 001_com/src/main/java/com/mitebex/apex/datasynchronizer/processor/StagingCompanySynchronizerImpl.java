/*
 * Runs an export for one company by processing each of its table synchronizers in list order and
 * writing audit events at the organization and table levels. The constructor sets the audit
 * factory's direction. process sets the factory's organization and, for each table, its table
 * name, so events created afterwards carry these values. An AlarmPointRuntimeException from a
 * table is audited as a table failure, and stopProcessIfNeeded decides whether the run goes on.
 * Any RuntimeException that leaves the loop is audited as an organization failure and rethrown.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointNoTablesSpecifiedException;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.model.location.Organization;

import java.sql.Timestamp;
import java.util.List;

/**
 * Company synchronizer that runs all of its table synchronizers against the staging database.
 */
public class StagingCompanySynchronizerImpl extends AbstractCompanySynchronizerImpl {

	/**
	 * Sets the direction of the SynchronizerAuditEventFactory to EXPORT.
	 */
	public StagingCompanySynchronizerImpl() {
		// The factory is configured through static calls, so building this object sets the
		// direction for every event the factory creates afterwards.
		SynchronizerAuditEventFactory.setDirection(SynchronizerAuditEventFactory.SynchronizerDirection.EXPORT);
	}

	/**
	 * Processes every table synchronizer of the company and audits the results.
	 *
	 * @param processTimestamp the timestamp of when this is running.
	 */
	@Override
	public void process(Timestamp processTimestamp) {

		String companyName = getCompanyName();

		// The organization is looked up by name; its id is handed to the factory together with the
		// name.
		Organization org = getCompanyService().getOrganizationByName(companyName);
		//set the organization on the factory.
		SynchronizerAuditEventFactory.setOrganization(companyName, org.getId());

		SynchronizerAuditEvent ev = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ORGANIZATION,
			AlarmPointSyncAuditEventType.START);
		getAuditSyncService().saveOrUpdateAuditEvent(ev);
		try {

			List<TableSynchronizer> tableSynchronizers = getTableSynchronizers();
			// A null or empty list is audited as NO_SYNC_TABLES and thrown; the outer catch then
			// also records an organization failure.
			if (tableSynchronizers == null || tableSynchronizers.isEmpty()) {
				getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(
					AlarmPointSyncLevelType.ORGANIZATION, AlarmPointSyncAuditEventType.NO_SYNC_TABLES, AlarmPointSyncStatusType.FAILURE));
				logError(LogMessages.NO_SYNCH_TABLES);

				throw new AlarmPointNoTablesSpecifiedException(LogMessages.NO_SYNCH_TABLES.toString());
			}
			for (TableSynchronizer table : tableSynchronizers) {
				// The table name must be set before the table's events are created, so they are
				// tagged with this table.
				SynchronizerAuditEventFactory.setTableName(table.getStagingTableName());
				SynchronizerAuditEvent tableStart = SynchronizerAuditEventFactory.getAuditEvent(
					AlarmPointSyncLevelType.TABLE, AlarmPointSyncAuditEventType.START);
				getAuditSyncService().saveOrUpdateAuditEvent(tableStart);
				try {
					// Each table gets only what is left of the shared failure budget.
					table.setFailureLimit(getFailureLimit());
					table.setProcessTimestamp(processTimestamp);
					table.process();

					SynchronizerAuditEvent tableSuccess = SynchronizerAuditEventFactory.getAuditEvent(
						AlarmPointSyncLevelType.TABLE, AlarmPointSyncAuditEventType.COMPLETE, AlarmPointSyncStatusType.SUCCESS);
					getAuditSyncService().saveOrUpdateAuditEvent(tableSuccess);
				} catch (AlarmPointRuntimeException ex) {
					// record the table failure and go on with the next table unless the process has to stop
					SynchronizerAuditEvent tableFailure = SynchronizerAuditEventFactory.getAuditEvent(
						AlarmPointSyncLevelType.TABLE, AlarmPointSyncAuditEventType.COMPLETE, AlarmPointSyncStatusType.FAILURE);
					tableFailure.setAuditMessage(ex.getMessage());
					getAuditSyncService().logErrorAuditEvent(tableFailure, ex);
					stopProcessIfNeeded(ex);
				}
				// Also runs after a table failure that did not stop the run. For example, a limit
				// of 10 and 3 failures in the first table leave 7 for the next.
				setFailureLimit(getFailureLimit() - table.getFailureCount());
			}
			SynchronizerAuditEvent orgSuccess = SynchronizerAuditEventFactory.getAuditEvent(
				AlarmPointSyncLevelType.ORGANIZATION, AlarmPointSyncAuditEventType.COMPLETE, AlarmPointSyncStatusType.SUCCESS);
			getAuditSyncService().saveOrUpdateAuditEvent(orgSuccess);
		} catch (RuntimeException e) {
			SynchronizerAuditEvent orgFailure = SynchronizerAuditEventFactory.getAuditEvent(
				AlarmPointSyncLevelType.ORGANIZATION, AlarmPointSyncAuditEventType.COMPLETE, AlarmPointSyncStatusType.FAILURE);
			getAuditSyncService().saveOrUpdateAuditEvent(orgFailure);
			throw e;
		} finally {
			// Runs on success and on failure; resources are released only when isOneDB is false.
			if (!isOneDB()) {
				releaseResources();
			}
		}
	}

}
