package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.datasynchronizer.services.AuditSyncService;
import com.mitebex.apex.model.SynchronizableModelObject;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Provides standard behavior for all staging field strategies.
 * Gives default method implementations.
 *
 */
public abstract class AbstractStagingFieldStrategy
	extends AlarmPointObject
	implements StagingFieldStrategy {

	//~ Instance fields ////////////////////////////////////////////////////////////////////////////////////////////////

	private AuditSyncService auditSyncService;

	public void extractStagingValue(ResultSet resultSet_p, FieldSynchronizer fs_p) throws SQLException {
		String fieldName = fs_p.getStageFieldName();
		// A SQL NULL column is stored as null.
		fs_p.setStageFieldValue( resultSet_p.getString( fieldName ) );
	}

	public void copyStagingToModel(FieldSynchronizer fs_p, Object modelObject_p) {
		if ( isNeedUpdating( fs_p ) )
		{
			fs_p.setModelPropertyValue(fs_p.getStageFieldValue());			
		}
	}
	
	/**
	 * New objects are always written. Joined-table synchronizers are always written as well,
	 * without being asked whether they are new.
	 */
	protected boolean isNeedUpdating( final FieldSynchronizer fs_p )
	{
		boolean needUpdating = true;
		
		// Existing objects are only updated when the staged value differs from the model value.
		if ( !(fs_p instanceof EnterpriseJoinedTableFieldSynchronizer) && !fs_p.isNew() )
		{	
			String modelValue = fs_p.getModelPropertyValue();
			String value = fs_p.getFieldDefaulter().defaultValue(fs_p.getStageFieldValue());
			// A staged "nil" is compared as null.
			if ( "nil".equals( value ) ) 
			{
				value = null;
			}
			
			needUpdating = isDifferent( modelValue, value );
		}
		return needUpdating;
	}

	public boolean hasDbColumn() {
		return true;
	}

	public boolean shouldPerformUniqueCheck( final FieldSynchronizer fieldSynchronizer_p, final SynchronizableModelObject modelObject_p ) {
		return true;
	}

	public AuditSyncService getAuditSyncService() {
		return this.auditSyncService;
	}

	public void setAuditSyncService( final AuditSyncService auditSyncService_p ) {
		this.auditSyncService = auditSyncService_p;
	}
	
	/**
	 * Null and null are equal; null and any string, including "", are different.
	 */
	protected boolean isDifferent( final String val1_p, final String val2_p )
	{
		// Checks whether both values are the same object (also covers both being null)
		if ( val1_p == val2_p )
		{
			return false;
		}
		
		return ( val1_p == null || val2_p == null || 
				!val1_p.equals( val2_p ) );
	}
}
