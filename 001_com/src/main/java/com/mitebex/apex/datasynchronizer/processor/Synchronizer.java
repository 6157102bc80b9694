/*
 * Defines the top-level synchronization run: process() carries out the run, and the setters supply
 * the per-company synchronizers, report keepers, log manager and audit service it works with, so
 * they are expected to be set before process() is called.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.DataSynchronizerLogManager;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.datasynchronizer.services.AuditSyncService;

import java.util.Map;
import java.util.Set;

public interface Synchronizer
{
    public void process();

    /**
     * Map of company synchronizers; the implementation runs every value in the map and ignores the
     * keys.
     */
    public void     setCompanySynchronizers(Map<String, CompanySynchronizer> companySynchronizers);

    public Map<String, CompanySynchronizer> getCompanySynchronizers();

    public Set<ReportKeeper> getReportKeepers();
    public void setReportKeepers(Set<ReportKeeper> reportKeepers);

    public void          setDataSynchronizerLogManager(DataSynchronizerLogManager dataSynchronizerLogManager);

    public AuditSyncService getAuditSyncService();
	public void setAuditSyncService(AuditSyncService auditSyncService);
}
