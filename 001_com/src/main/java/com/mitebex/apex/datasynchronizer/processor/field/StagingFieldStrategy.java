package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.datasynchronizer.services.AuditSyncService;
import com.mitebex.apex.model.SynchronizableModelObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * StagingFieldStrategy class is responsible for the handling of the staging value
 * for One Field on this Bean.
 */
public interface StagingFieldStrategy
{
	/**
	 * Called once per row before copyStagingToModel, which reads the staging value set here.
	 */
	public abstract void extractStagingValue (ResultSet resultSet, FieldSynchronizer fieldSynchronizer)  throws SQLException ;

	void copyStagingToModel(FieldSynchronizer fieldSynchronizer, Object modelObject);
	
	/**
	 * Returns false for strategies that read no column from the staging table.
	 */
	boolean hasDbColumn();

    public abstract AuditSyncService getAuditSyncService();

    public abstract void setAuditSyncService(AuditSyncService aSyncService);

    /**
     * Decides whether this field's staging value must be checked for uniqueness before it is
     * saved.
     */
    boolean shouldPerformUniqueCheck(FieldSynchronizer fieldSynchronizer, SynchronizableModelObject modelObject);
}
