package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.validator.PreCommitRowValidator;
import com.mitebex.apex.datasynchronizer.services.AuditSyncService;
import com.mitebex.apex.datasynchronizer.services.DataSynchronizationService;

import java.sql.Timestamp;
import java.util.Map;

/**
 * Specifies a class which synchronizes one entity, such as a source database row, with one model object sync target.
 */
public interface RowSynchronizer {
	//	CHECKSTYLE:OFF
	String EXTERNALLY_OWNED_FIELD = "is_externally_owned";
	String LAST_SYNC_DATE_FIELD = "last_sync_date";
	//	CHECKSTYLE:ON

	/**
	 * Allow Spring to inject a data synchronization service.
	 * @param dataSynchronizationService The service to inject
	 */
	void setDataSynchronizationService(DataSynchronizationService dataSynchronizationService);

	/**
	 * Allow access to the data synchronization service.
	 * @return The service to return
	 */
	DataSynchronizationService getDataSynchronizationService();

	/**
	 * Allow Spring to inject a list of FieldSynchronizers for this synchronizer.
	 * @param fieldSynchronizers the field synchronizers to inject
	 */
	void setFieldSynchronizers(Map<String, FieldSynchronizer> fieldSynchronizers);

	/**
	 * Allow access to the list of FieldSynchronizers for this synchronizer instance.
	 * @return the FieldSynchronizers for this RowSynchronizer
	 */
	Map<String, FieldSynchronizer> getFieldSynchronizers();

	/**
	 * Sets the organization id being processed.
	 * @param orgId the ID to be set
	 */
	void setOrgId(long orgId);

	/**
	 * Returns the organization id being processed.
	 * @return the ID to return
	 */
	long getOrgId();

	/**
	 * Sets the name of the source staging table.
	 * @param tableName the name of the table to be set
	 */
	void setTableName(String tableName);

	/**
	 * Returns the name of the source staging table.
	 * @return the name to return
	 */
	String getTableName();

	/**
	 * Sets the change date for this execution's processor.
	 * @param processTimestamp the timestamp to be set
	 */
	void setProcessTimestamp(Timestamp processTimestamp);

	/**
	 * Returns the change date for this execution's processor.
	 * @return the timestamp to returned
	 */
	Timestamp getProcessTimestamp();

	/**
	 * Returns the AFTER_CHANGE externalKey value, which should ideally be the rowKey of the database table.
	 * It should be unique within the database table.
	 * @return the externalKey to return */
	String getExternalKey();

	/**
	 * Returns the number of failures which have occurred during the synchronizing of this table.
	 * @return the number to return
	 */
	long getFailureCount();

	/**
	 * Increments the failure count.
	 * @param relatedThrowable the root cause
	 */
	void incrementFailureCount(Throwable relatedThrowable);

	/**
	 * Sets the limit allowed on errors for when data synchronization processes the rows.
	 * @param limit the limit to be set
	 */
	void setFailureLimit(long limit);

	/**
	 *
	 * @return the auditService
	 */
	AuditSyncService getAuditSyncService();

	/**
	 *
	 * @param auditSyncService the auditService to set
	 */
	void setAuditSyncService(AuditSyncService auditSyncService);

	/**
	 *
	 * @return the preCommitRowValidator
	 */
	PreCommitRowValidator getPreCommitRowValidator();

	/**
	 *
	 * @param preCommitRowValidator the preCommitRowValidator to set
	 */
	void setPreCommitRowValidator(PreCommitRowValidator preCommitRowValidator);

}
