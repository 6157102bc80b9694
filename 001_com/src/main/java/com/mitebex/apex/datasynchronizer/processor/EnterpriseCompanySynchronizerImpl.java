/*
 * Runs one organization's sync: it saves organization START and COMPLETE audit events around the
 * run and passes every table synchronizer through two passes. Removals run first in reverse list
 * order, then inserts and updates in list order. The first pass sets each table's successful flag,
 * and that flag decides whether the second pass runs the table. A shared failure limit shrinks
 * after every table action by the failures that action added. The audit event factory holds the
 * current organization and table name, so they are set before events are built.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointNoTablesSpecifiedException;
import com.mitebex.apex.datasynchronizer.reporting.ProcessLevel;
import com.mitebex.apex.datasynchronizer.services.DataSyncPersonServiceImpl;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.quabelor.epic.EpicJobMonitor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is synchronizer implementation which will run if the target system is
 * Enterprise.
 */
public class EnterpriseCompanySynchronizerImpl extends
        AbstractCompanySynchronizerImpl {

	/**
	 * Constructor of this class.
	 */
	public EnterpriseCompanySynchronizerImpl() {
		super();
	}

	/**
	 * This is the main synchronizing method.
	 */
	@Override
	public void process(Timestamp processTimestamp) {
		// Paired with endProcess in the finally block, so the report's company level closes even
		// when the run fails.
		getReportKeeper().startProcess(ProcessLevel.COMPANY);

		// Registering the organization on the factory first makes every later event built in this
		// run carry it.
		Long orgId = getCompanyService().getOrgIdByName(getCompanyName());
		SynchronizerAuditEventFactory.setOrganization(getCompanyName(),
				orgId);
		SynchronizerAuditEvent auditEvent = SynchronizerAuditEventFactory
				.getAuditEvent(AlarmPointSyncLevelType.ORGANIZATION,
						AlarmPointSyncAuditEventType.START);
		// Saved before the try block, so a failure up to here produces no COMPLETE event.
		getAuditSyncService().saveOrUpdateAuditEvent(auditEvent);

		try {
			List<TableSynchronizer> tableSynchronizers = getTableSynchronizers();
			// A null or empty list is a configuration failure: a NO_SYNC_TABLES event is logged
			// and the run ends with an exception.
			if (tableSynchronizers == null || tableSynchronizers.isEmpty()) {
				auditEvent = SynchronizerAuditEventFactory.getAuditEvent(
						AlarmPointSyncLevelType.ORGANIZATION,
						AlarmPointSyncAuditEventType.NO_SYNC_TABLES,
						AlarmPointSyncStatusType.FAILURE);
				getAuditSyncService().logErrorAuditEvent(auditEvent);
				throw new AlarmPointNoTablesSpecifiedException(
						LogMessages.NO_SYNCH_TABLES.toString());
			}
			synchronizeTables(processTimestamp, tableSynchronizers);
			auditEvent = SynchronizerAuditEventFactory.getAuditEvent(
					AlarmPointSyncLevelType.ORGANIZATION,
					AlarmPointSyncAuditEventType.COMPLETE,
					AlarmPointSyncStatusType.SUCCESS);
			getAuditSyncService().saveOrUpdateAuditEvent(auditEvent);
		} catch (RuntimeException e) {
			auditEvent = SynchronizerAuditEventFactory.getAuditEvent(
					AlarmPointSyncLevelType.ORGANIZATION,
					AlarmPointSyncAuditEventType.COMPLETE,
					AlarmPointSyncStatusType.FAILURE);
			getAuditSyncService().saveOrUpdateAuditEvent(auditEvent);
			// Rethrows the same exception after the failure event is saved, so the caller still
			// sees it.
			throw e;
		} finally {
			// Resources are released here only outside one-DB mode.
			if (!this.isOneDB()) {
				releaseResources();
			}
			getReportKeeper().endProcess(ProcessLevel.COMPANY);
		}
	}

	private void synchronizeTables(final Timestamp processTimestamp,
			final List<TableSynchronizer> tableSynchronizers) {

		// The custom value query is set only on a table named "user" (any case), and only when
		// custom_field and user_custom_value tables both appear somewhere in the list; with
		// duplicates the last match wins. The user table's data service must be a
		// DataSyncPersonServiceImpl for the cast to succeed.
		for (TableSynchronizer tableSynchronizer : tableSynchronizers) {
			if ("user".equalsIgnoreCase(tableSynchronizer.getName())) {
				String customFieldStageTableName = null;
				String userCustomValueStageTableName = null;
				String userStageTableName = tableSynchronizer
						.getStagingTableName();

				for (TableSynchronizer t : tableSynchronizers) {
					if ("custom_field".equalsIgnoreCase(t.getName())) {
						customFieldStageTableName = t.getStagingTableName();
					} else if ("user_custom_value".equalsIgnoreCase(t.getName())) {
						userCustomValueStageTableName = t.getStagingTableName();
					}
				}

				if (customFieldStageTableName != null
						&& userCustomValueStageTableName != null) {
					// set custom value query
					DataSyncPersonServiceImpl service = (DataSyncPersonServiceImpl) tableSynchronizer
							.getRowSynchronizer().getDataSynchronizationService();

					service.setCustomValueQuery(userStageTableName,
							customFieldStageTableName,
							userCustomValueStageTableName);
				}
			}
		}

		// Now process all the delete operations.
		List<TableSynchronizer> reverse = new ArrayList<TableSynchronizer>(
				tableSynchronizers);
		// Works on a copy so the original order stays for the update pass; for a list [A, B, C],
		// removes run C, B, A and updates run A, B, C.
		Collections.reverse(reverse);
		for (TableSynchronizer tableSynchronizer : reverse) {
			// Checked before each table; on abort the remaining tables of this pass are skipped,
			// and the update pass checks again.
			if (EpicJobMonitor.checkIfJobAborted()) {
				releaseResources();
				break;
			}
			// The timestamp is set only in this pass, so the update pass relies on it being set
			// here.
			tableSynchronizer.setProcessTimestamp(processTimestamp);

			SynchronizerAuditEvent auditEvent = SynchronizerAuditEventFactory
					.getAuditEvent(AlarmPointSyncLevelType.TABLE,
							AlarmPointSyncAuditEventType.START);
			getAuditSyncService().saveOrUpdateAuditEvent(auditEvent);

			runSynchronizationAction(tableSynchronizer,
					RowAction.REMOVE_ACTION);
		}
		// Then process all the insert or update operations.
		for (TableSynchronizer tableSynchronizer : tableSynchronizers) {
			if (EpicJobMonitor.checkIfJobAborted()) {
				releaseResources();
				break;
			}

			runSynchronizationAction(tableSynchronizer,
					RowAction.UPDATE_ACTION);
			// A flag of false suppresses the success event; null counts as not failed.
			if (tableSynchronizer.isSuccessful() != null
					&& tableSynchronizer.isSuccessful() == false) {
				continue;
			}
			SynchronizerAuditEvent auditEvent = SynchronizerAuditEventFactory
					.getAuditEvent(AlarmPointSyncLevelType.TABLE,
							AlarmPointSyncAuditEventType.COMPLETE,
							AlarmPointSyncStatusType.SUCCESS);
			getAuditSyncService().saveOrUpdateAuditEvent(auditEvent);
		}

	}

	/**
	 * Every table synchronizer must be an EnterpriseTableSynchronizerImpl for the cast, and the
	 * row action filter picks which rows the run handles.
	 */
	private void runSynchronizationAction(
			final TableSynchronizer tableSynchronizer,
			final RowAction rowAction) {
		SynchronizerAuditEventFactory.setTableName(tableSynchronizer
				.getStagingTableName());
		EnterpriseTableSynchronizerImpl ent = (EnterpriseTableSynchronizerImpl) tableSynchronizer;
		ent.setRowActionFilter(rowAction);

		final long failureCountAtStart = tableSynchronizer.getFailureCount();
		try {
			// Skips the table once an earlier action set the flag to false, so a table that fails
			// its remove pass is not updated.
			if (tableSynchronizer.isSuccessful() == null
					|| tableSynchronizer.isSuccessful()) {
				tableSynchronizer.setFailureLimit(getFailureLimit());
				tableSynchronizer.process();
				tableSynchronizer.setSuccessful(true);
			}
		} catch (AlarmPointRuntimeException ex) {
			// Only AlarmPointRuntimeException is caught; other runtime exceptions skip the limit
			// update below and reach the catch in process.
			tableSynchronizer.setSuccessful(false);
			SynchronizerAuditEvent sae = SynchronizerAuditEventFactory
					.getAuditEvent(AlarmPointSyncLevelType.TABLE,
							AlarmPointSyncAuditEventType.COMPLETE,
							AlarmPointSyncStatusType.FAILURE);
			sae.setAuditMessage(ex.getMessage());
			getAuditSyncService().logErrorAuditEvent(sae, ex);
			stopProcessIfNeeded(ex);
		}

		// If the limit is 10, the count is 3 at start and 5 afterwards, then 2 new failures leave
		// a limit of 8.
		final long newFailures = tableSynchronizer.getFailureCount()
				- failureCountAtStart;
		// Decrement the failure limit by the number of observed failures.
		setFailureLimit(getFailureLimit() - newFailures);
	}

}
