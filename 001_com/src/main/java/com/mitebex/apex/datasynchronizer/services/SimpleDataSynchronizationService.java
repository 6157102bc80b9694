/*
 * Contract for synchronizing one model type within an organization, resolving objects by reference
 * key and mapping them to external keys.
 */
package com.mitebex.apex.datasynchronizer.services;

public interface SimpleDataSynchronizationService
{
	void setOrgId(long orgId);
	
	long getOrgId();

	Object getModelObjectByReferenceKey(String referenceKey);

	String getExternalKey(Object modelObject);

	Class<?> getModelObjectClass();

	AuditSyncService getAuditSyncService();

	void setAuditSyncService(AuditSyncService auditSyncService);

	void cleanSession();
}
