/*
 * Sets up and supports a synchronizer for one company, looked up by name. Once Spring has injected
 * the properties, initialization finds the organization and passes its id to every table
 * synchronizer. It then loads the sync user in that organization and registers that user as the
 * logged-in user. Subclasses must supply process. This base also writes the staging and main
 * database targets as audit events, and closes the staging source when a run has to stop.
 * stopProcessIfNeeded ends a run only on a lost JDBC connection or an exceeded error limit; on any
 * other runtime error it returns, so the caller can go on.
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
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.datasynchronizer.services.AuditSyncService;
import com.mitebex.apex.datasynchronizer.services.DataSyncPersonServiceImpl;
import com.mitebex.apex.exceptions.AlarmPointRuntimeException;
import com.mitebex.apex.exceptions.AlarmPointUserDoesNotExistException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.registry.CurrentLoggedInUser;
import com.mitebex.apex.model.registry.LoggedInUserRegistry;
import com.mitebex.apex.services.view.OrganizationService;

import java.util.List;

import org.springframework.jdbc.CannotGetJdbcConnectionException;

public abstract class AbstractCompanySynchronizerImpl extends AlarmPointObject implements CompanySynchronizer {
	
	private List<TableSynchronizer> tableSynchronizers;
	private OrganizationService companyService;
	private DataSyncPersonServiceImpl personService;
	private String companyName;
	/**
	 * Remaining failure budget. setFailureLimit replaces it, and decrementFailureLimit lowers it
	 * by one on each call with no lower bound, so it can go negative.
	 */
	private long failureLimit;
	private AlarmPointDataSource stagingDataSource;
	private ReportKeeper reportKeeper;
	private AuditSyncService auditSyncService;
	/**
	 * When true, logDataSources reports the main data source's user and URL for the staging event
	 * as well.
	 */
	private boolean oneDB;	
	private AlarmPointDataSource alarmpointDataSource;
	/**
	 * Name of the user that afterPropertiesSet looks up inside the resolved organization.
	 */
	private String syncUser;
	/**
	 * Receives the sync user as the current logged-in user; it is set only through setRegistry and
	 * has no getter.
	 */
	private LoggedInUserRegistry registry;
	
	/**
	 * Closes only the staging data source and skips it when unset. Any exception from close is
	 * wrapped in AlarmPointRuntimeException, with the original as the cause.
	 */
	public void releaseResources() throws AlarmPointRuntimeException {
		AlarmPointDataSource stagingSource = getStagingDataSource();
		
		try {		
			if(stagingSource != null){
				stagingSource.close();
			}
		} catch (Exception e){
			throw new AlarmPointRuntimeException("Failed to release resources.", e);
		}
	}
	
	/**
	 * Saves two synchronizer-level audit events in this order: STAGING_DB_DEFINED, then
	 * ALARMPOINT_DB_DEFINED, each with a username@url message. Both strings are built before oneDB
	 * is checked, so both data sources must be set even when oneDB is true.
	 */
	@Override
	public void logDataSources() {
	
		SynchronizerAuditEvent stagingDBEvent = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.SYNCHRONIZER, AlarmPointSyncAuditEventType.STAGING_DB_DEFINED);		
		StringBuilder alarmpointPrettyURL = new StringBuilder(); 
		alarmpointPrettyURL.append(getAlarmpointDataSource().getUsername());
		alarmpointPrettyURL.append("@");
		alarmpointPrettyURL.append(getAlarmpointDataSource().getUrl());		
		
		StringBuilder stagingPrettyURL = new StringBuilder();
		stagingPrettyURL.append(getStagingDataSource().getUsername());
		stagingPrettyURL.append("@");
		stagingPrettyURL.append(getStagingDataSource().getUrl());		
		
		// With oneDB true, a main source with username app and URL jdbc:db gives app@jdbc:db in
		// both events, and the staging source's own details are ignored.
		String stagingURL = this.isOneDB() ? alarmpointPrettyURL.toString() : stagingPrettyURL.toString();
		
		stagingDBEvent.setAuditMessage(stagingURL);	
		this.getAuditSyncService().saveOrUpdateAuditEvent(stagingDBEvent);
		
		SynchronizerAuditEvent alarmpointDBEvent = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.SYNCHRONIZER, AlarmPointSyncAuditEventType.ALARMPOINT_DB_DEFINED);
		alarmpointDBEvent.setAuditMessage(alarmpointPrettyURL.toString());
		this.getAuditSyncService().saveOrUpdateAuditEvent(alarmpointDBEvent);		
	}

	/**
	 * Closes the staging source and rethrows ex when its direct cause is
	 * CannotGetJdbcConnectionException or ex itself is AlarmPointErrorLimitExceededException.
	 * Deeper causes are not examined. In every other case it returns without doing anything.
	 */
	protected void stopProcessIfNeeded(AlarmPointRuntimeException ex) {
		Throwable th = ex.getCause();
		if ((th != null && th instanceof CannotGetJdbcConnectionException) || 
			ex instanceof AlarmPointErrorLimitExceededException) {
			
			releaseResources();
			throw ex;
		} 
	}
	
	public void setTableSynchronizers(List<TableSynchronizer> tableSynchronizers) {
		this.tableSynchronizers = tableSynchronizers;
	}

	public List<TableSynchronizer> getTableSynchronizers() {
		return this.tableSynchronizers;
	}
	
	public String getCompanyName() {
		return this.companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	
	/**
	 * Spring calls this through InitializingBean after injection. companyService, companyName,
	 * tableSynchronizers, personService, syncUser, auditSyncService and registry must all be set
	 * by then.
	 */
	public void afterPropertiesSet() {
		Organization org = this.getCompanyService().getOrganizationByName(this.getCompanyName());
		long orgId = org.getId();
		
		// Each table synchronizer passes the id on to its row synchronizer and data service, so
		// this has to happen before any processing.
		for(TableSynchronizer tableSynchronizer : this.getTableSynchronizers()){
			tableSynchronizer.setOrgId(orgId);
		}	
		
		Person p = (Person) this.getPersonService().getSyncUser(this.getSyncUser(), orgId);
		
		// A missing sync user is fatal. The organization is first set on the audit event factory,
		// then a FAIL_TO_LOAD_SYNC_USER failure event is built and logged.
		// AlarmPointUserDoesNotExistException then aborts initialization, and the registry is left
		// untouched.
		if(p == null){
			String message = String.format("Unable to retrieve user <%s> to use for data synchronization; User does not exist in the company <%s>.",this.getSyncUser()	,this.getCompanyName());
			SynchronizerAuditEventFactory.setOrganization(this.getCompanyName(), orgId);
			SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ORGANIZATION, AlarmPointSyncAuditEventType.FAIL_TO_LOAD_SYNC_USER, AlarmPointSyncStatusType.FAILURE);
			sae.setAuditMessage(message);		
			this.getAuditSyncService().logErrorAuditEvent(sae);
			throw new AlarmPointUserDoesNotExistException(message);
		}
		
		// The logged-in user combines the person's id and UUID with the organization's customer
		// id.
		registry.setLoggedInUser(new CurrentLoggedInUser(p.getId(), p.getUUID(), org.getCustomerId()));
	}

	protected OrganizationService getCompanyService() {
		return companyService;
	}

	public void setCompanyService(OrganizationService service) {
		this.companyService = service;
	}

	public void setFailureLimit(long failureLimit) {
		this.failureLimit = failureLimit;	
	}
	
	public long getFailureLimit(){
		return this.failureLimit;
	}
	
	public void decrementFailureLimit(){
		this.failureLimit--;
	}
	
	public AlarmPointDataSource getStagingDataSource() {
		return stagingDataSource;
	}

	public void setStagingDataSource(AlarmPointDataSource stagingDataSource) {
		this.stagingDataSource = stagingDataSource;
	}
	
	public ReportKeeper getReportKeeper() {
		return reportKeeper;
	}

	public void setReportKeeper(ReportKeeper reportKeeper) {
		this.reportKeeper = reportKeeper;
	}

	public AuditSyncService getAuditSyncService() {
		return auditSyncService;
	}

	public void setAuditSyncService(AuditSyncService auditSyncService) {
		this.auditSyncService = auditSyncService;
	}
	
	public boolean isOneDB() {
		return oneDB;
	}

	public void setOneDB(boolean oneDB) {
		this.oneDB = oneDB;
	}
	
	public AlarmPointDataSource getAlarmpointDataSource() {
		return alarmpointDataSource;
	}

	public void setAlarmpointDataSource(AlarmPointDataSource alarmpointDataSource) {
		this.alarmpointDataSource = alarmpointDataSource;
	}

	public String getSyncUser(){
		return this.syncUser;
	}
	
	public void setSyncUser(String syncUser){
		this.syncUser = syncUser;
	}
	
	public DataSyncPersonServiceImpl getPersonService(){
		return this.personService;
	}
	
	public void setPersonService(DataSyncPersonServiceImpl personService){
		this.personService = personService;
	}
	
	public void setRegistry(LoggedInUserRegistry registry) {
		this.registry = registry;
	}
}
