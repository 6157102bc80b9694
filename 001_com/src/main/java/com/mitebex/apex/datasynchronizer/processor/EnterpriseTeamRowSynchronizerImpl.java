/*
 * Checks a team row before the shared field update. It reads the staged sub-target name and group
 * key and asks the team service whether that name is taken, passing the team's id as well; if it
 * is taken, the row is rejected. Otherwise it runs the parent updateFields and turns
 * AlarmPointInvalidArgumentException into an invalid-value error.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.services.DataSyncTeamServiceImpl;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.Team;

public class EnterpriseTeamRowSynchronizerImpl extends EnterpriseRowSynchronizerImpl 
{
	private static final String SUB_TARGET_FIELD = "sub_target_name";
	private static final String GROUP_KEY_FIELD = "group_key";

	@Override
    protected void updateFields() 
	{		
        Team team = (Team)getPartner();
        FieldSynchronizer subTargetField = getFieldSynchronizers().get(SUB_TARGET_FIELD);
        String attemptedSubTargetName = subTargetField.getStageFieldValue();
        FieldSynchronizer groupKeyField = getFieldSynchronizers().get(GROUP_KEY_FIELD);
        String groupExternalKey = groupKeyField.getStageFieldValue(); 
        // The audit field name and value are set before the check, so a name-taken error is
        // recorded against the sub-target field.
        SynchronizerAuditEventFactory.setFieldName(subTargetField.getModelPropertyName());
        SynchronizerAuditEventFactory.setFieldValue(attemptedSubTargetName);
        // This cast needs the configured synchronization service to be a DataSyncTeamServiceImpl;
        // any other implementation fails here with ClassCastException.
        DataSyncTeamServiceImpl dsts = (DataSyncTeamServiceImpl)this.getDataSynchronizationService();
        
        if (dsts.checkIfSubTargetNameIsTaken(attemptedSubTargetName, groupExternalKey, team.getId()))
        {
        	throw buildTargetNameTakenException(attemptedSubTargetName);
        }
        try
        {
        			
        	super.updateFields();
        }
        catch (AlarmPointInvalidArgumentException ex)
        {
        	// Only AlarmPointInvalidArgumentException is converted. Its message is kept in the
        	// logged invalid-value error, and other exceptions pass through unchanged.
        	throw logAndBuildInvalidValue(ex.getMessage());
        }
    }
	
}
