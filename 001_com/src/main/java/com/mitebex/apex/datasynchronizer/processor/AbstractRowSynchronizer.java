/*
 * Provides shared state and helpers for row-level synchronizers: field synchronizers keyed by
 * name, the organization id, a process timestamp, and a running failure count checked against a
 * limit. Field synchronizers can be disabled. getFieldSynchronizers exposes only the enabled ones,
 * and resetFieldSynchronizer turns all of them back on. Subclasses use the builder helpers to
 * produce audit-logged exceptions for values that are taken or unavailable. They also use
 * performRowValidation to run an optional pre-commit validator. incrementFailureCount throws
 * AlarmPointErrorLimitExceededException once the count passes a non-negative limit, and the
 * company-level stopProcessIfNeeded treats that exception as fatal.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointErrorLimitExceededException;
import com.mitebex.apex.datasynchronizer.exceptions.DataSyncRowValidationException;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.validator.PreCommitRowValidator;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.datasynchronizer.services.AuditSyncService;
import com.mitebex.apex.datasynchronizer.services.DataSynchronizationService;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractRowSynchronizer extends AlarmPointObject implements RowSynchronizer {

	/**
	 * Full map, including disabled entries. getFieldSynchronizers filters it, while
	 * resetFieldSynchronizer walks it directly.
	 */
	private Map<String, FieldSynchronizer> fieldSynchronizers;
	private DataSynchronizationService dataSynchronizationService;
	private long orgId;
	private String tableName;
	private Timestamp processTimestamp;
	/**
	 * Only ever incremented here, so it accumulates across every row this instance handles.
	 */
	private long failureCount = 0;
	/**
	 * A negative value turns off the limit check in incrementFailureCount.
	 */
	private long failureLimit;
	private ReportKeeper reportKeeper;
	private AlarmPointDataSource stagingDataSource;
	private boolean isExternallyOwned;
	private AuditSyncService AuditSyncService;	
	private PreCommitRowValidator preCommitRowValidator;
	
	@Override
	public Map<String,FieldSynchronizer> getFieldSynchronizers() {
		// Builds a new LinkedHashMap on every call, holding only enabled synchronizers in the
		// stored map's iteration order. Adding to or removing from the result leaves the stored
		// map unchanged.
		Map<String,FieldSynchronizer> filteredSynchronizers = new LinkedHashMap<String,FieldSynchronizer>();
		String key;
		FieldSynchronizer fs;
		for(Iterator<String> it = this.fieldSynchronizers.keySet().iterator(); it.hasNext();){
			key = it.next();
			fs = this.fieldSynchronizers.get(key);
			if(fs.isEnabled()){
				filteredSynchronizers.put(key, fs);
			}
		}	
		
		return filteredSynchronizers;
	}

	public void setFieldSynchronizers(Map<String, FieldSynchronizer> fieldSynchronizers) {
		this.fieldSynchronizers = fieldSynchronizers;
	}

	public DataSynchronizationService getDataSynchronizationService() {
		return dataSynchronizationService;
	}

	public void setDataSynchronizationService(DataSynchronizationService dataSynchronizationService) {
		this.dataSynchronizationService = dataSynchronizationService;
	}

	public long getOrgId() {
		return orgId;
	}

	/**
	 * Only synchronizers enabled at this moment receive the id. One that is disabled now keeps its
	 * old id even after resetFieldSynchronizer re-enables it.
	 */
	public void setOrgId(long orgId) {
		this.orgId = orgId;
		
		for(FieldSynchronizer fieldSynchronizer : this.getFieldSynchronizers().values()){
			fieldSynchronizer.setOrgId(orgId);
		}
	}

	/**
	 * Prefixes the staging source's default schema unless isEmptyString reports it empty, so
	 * schema stg and table PERSON give stg.PERSON. The staging data source must be set before this
	 * is called.
	 */
	public String getTableName() {
  		String defaultSchema = this.getStagingDataSource().getConnectionInfo().getDefaultSchema();
		if (StringUtility.isEmptyString(defaultSchema)) {
			return this.tableName;
		}
		return defaultSchema + '.' + this.tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Timestamp getProcessTimestamp() {
		return processTimestamp;
	}

	public void setProcessTimestamp(Timestamp processTimestamp) {
		this.processTimestamp = processTimestamp;
	}
	
	public long getFailureCount(){
		return this.failureCount;
	}
	
	/**
	 * Counts first, then checks. With a limit of 2, the third call raises the count to 3, which
	 * exceeds 2. A TOO_MANY_ERRORS audit event is then saved and the exception is thrown, carrying
	 * ex and the report keeper. The count keeps its new value after the throw.
	 */
	public void incrementFailureCount(Throwable ex){
		this.failureCount++;
		if(this.failureCount > this.failureLimit && this.failureLimit >= 0){
			this.getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.TOO_MANY_ERRORS, AlarmPointSyncStatusType.FAILURE));
			throw new AlarmPointErrorLimitExceededException("Too many errors generated.  Processing halted.", ex, this.getReportKeeper());
		}
	}
	
	/**
	 * The builders form messages as label, value, then suffix, for example "Web Login: jdoe
	 * already in use.". They return the exception instead of throwing it, and the audit event is
	 * logged as soon as the exception is built.
	 */
	protected AlarmPointCouldNotSaveOrUpdateException buildTargetNameTakenException(String targetName){		
		StringBuilder sb = new StringBuilder();
		sb.append("Target Name: ");
		sb.append(targetName);
		sb.append(" already in use.");	
		
		return logAndBuildInvalidValue(sb.toString());		
	}	
	
	protected AlarmPointCouldNotSaveOrUpdateException buildNoServiceProviderException(String providerName){		
		StringBuilder sb = new StringBuilder();
		sb.append("Service Provider Name: ");
		sb.append(providerName);
		sb.append(" is not available.");	
		
		return logAndBuildInvalidValue(sb.toString());		
	}	
	
	protected AlarmPointCouldNotSaveOrUpdateException buildWebLoginTakenException(String webLogin){
		StringBuilder sb = new StringBuilder();
		sb.append("Web Login: ");
		sb.append(webLogin);
		sb.append(" already in use.");	
		
		return logAndBuildInvalidValue(sb.toString());		
	}

	protected AlarmPointCouldNotSaveOrUpdateException buildPhoneLoginTakenException(String phoneLogin){
		StringBuilder sb = new StringBuilder();
		sb.append("Phone Login: ");
		sb.append(phoneLogin);
		sb.append(" already in use.");	
		
		return logAndBuildInvalidValue(sb.toString());		
	}
	
	/**
	 * Logs a field-level INVALID_VALUE failure event with the message immediately, then returns a
	 * new exception carrying the same message. The event is logged even if the caller never throws
	 * the result.
	 */
	protected AlarmPointCouldNotSaveOrUpdateException logAndBuildInvalidValue(String message){
		SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.INVALID_VALUE, AlarmPointSyncStatusType.FAILURE);
		sae.setAuditMessage(message);
		
		this.getAuditSyncService().logErrorAuditEvent(sae);
		return new AlarmPointCouldNotSaveOrUpdateException(message);
	}
	
	/**
	 * Returns null when no validator is set or the validator returns nothing. A FAILURE result is
	 * thrown as DataSyncRowValidationException. A WARNING result is logged and returned, and any
	 * other status is returned without logging. The validator sees only enabled field
	 * synchronizers.
	 */
	protected SynchronizerAuditEvent performRowValidation(Object modelObject){
		SynchronizerAuditEvent rowValidationEvent = null;
		
		if(this.getPreCommitRowValidator() != null){
			rowValidationEvent = this.getPreCommitRowValidator().validate(modelObject, this.getOrgId(), this.getFieldSynchronizers());
			if(rowValidationEvent != null){
				if(rowValidationEvent.getStatus() == AlarmPointSyncStatusType.FAILURE){
					throw new DataSyncRowValidationException(rowValidationEvent);
				} else if(rowValidationEvent.getStatus() == AlarmPointSyncStatusType.WARNING){
					this.getAuditSyncService().logWarnAuditEvent(rowValidationEvent);
				}				
			}
		}
		return rowValidationEvent;
	}	
	
	public void setFailureLimit(long failureLimit) {
		this.failureLimit = failureLimit;
	}

	public ReportKeeper getReportKeeper() {
		return reportKeeper;
	}

	public void setReportKeeper(ReportKeeper reportKeeper) {
		this.reportKeeper = reportKeeper;
	}

	public AlarmPointDataSource getStagingDataSource() {
		return stagingDataSource;
	}

	public void setStagingDataSource(AlarmPointDataSource stagingDataSource) {
		this.stagingDataSource = stagingDataSource;
	}

	public boolean getIsExternallyOwned(){
		return this.isExternallyOwned;
	}
	
	public void setIsExternallyOwned(boolean isExternallyOwned){
		this.isExternallyOwned = isExternallyOwned;
	}

	public AuditSyncService getAuditSyncService() {
		return AuditSyncService;
	}

	public void setAuditSyncService(AuditSyncService AuditSyncService) {
		this.AuditSyncService = AuditSyncService;
	}
	
	/**
	 * Walks the full map, so every synchronizer disabled earlier becomes enabled again.
	 */
	public void resetFieldSynchronizer(){
		for(FieldSynchronizer fs : this.fieldSynchronizers.values()){
			fs.setEnabled(true);
		}		
	}

	@Override
	public PreCommitRowValidator getPreCommitRowValidator() {
		return preCommitRowValidator;
	}

	@Override
	public void setPreCommitRowValidator(PreCommitRowValidator preCommitRowValidator) {
		this.preCommitRowValidator = preCommitRowValidator;
	}
}
