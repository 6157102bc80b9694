package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.datasynchronizer.services.AuditSyncService;

/**
 * ModelTypeMapper
 * Mapper class used to store objects when stored in staging table
 */
public interface ModelTypeMapper {
	
	// represents null and empty string
	static final String NIL_VALUE = "nil";
	
	public abstract Class<?> getModelClass();
	
	public abstract Object toModelObject(String value);
	
	public abstract String toStringValue(Object modelObject);
	
	/**
	 * Mappers that need no org context implement this as a no-op.
	 */
	public abstract void setOrgId(long orgId);
	
	public abstract AuditSyncService getAuditSyncService();
	
	public abstract void setAuditSyncService(AuditSyncService syncService);
}
