/*
 * Defines the contract for a company-wide synchronizer. Extending InitializingBean makes Spring
 * call afterPropertiesSet after the setters declared here have been applied. process receives the
 * timestamp for a run.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.datasynchronizer.services.AuditSyncService;
import com.mitebex.apex.services.view.OrganizationService;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.beans.factory.InitializingBean;

public interface CompanySynchronizer extends InitializingBean {
	/**
	 * AbstractCompanySynchronizerImpl does not implement this, so each concrete subclass supplies
	 * it.
	 */
	public void process(Timestamp processTimestamp);
	public void setTableSynchronizers(List<TableSynchronizer> tableSynchronizers);
	public List<TableSynchronizer> getTableSynchronizers();
	public void setCompanyName(String companyName);
	public String getCompanyName();
	public void setCompanyService(OrganizationService service);
	public void setFailureLimit(long failureLimit);
	public AuditSyncService getAuditSyncService();
	public void setAuditSyncService(AuditSyncService auditSyncService);
	public boolean isOneDB();
	public void setOneDB(boolean oneDB);
	public AlarmPointDataSource getAlarmpointDataSource();
	public void setAlarmpointDataSource(AlarmPointDataSource alarmpointDataSource);
	/**
	 * Expects both the staging and the main data source to be set, because the base implementation
	 * reads both.
	 */
	public void logDataSources();
	public ReportKeeper getReportKeeper();
}
