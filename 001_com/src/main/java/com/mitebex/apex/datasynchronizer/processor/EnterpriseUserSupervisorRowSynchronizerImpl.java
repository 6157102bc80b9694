/*
 * Clears the supervisor list of an existing user when its staging record asks for removal, by
 * staging a marker value and running the normal update path rather than deleting the user. The
 * user is located through the user_external_key field. A record whose user does not exist yields a
 * warning audit event instead of a failure. A user that the data synchronization service reports
 * as not deletable raises AlarmPointCouldNotRemoveException. The description and type methods
 * supply the values the superclass uses when reporting the row.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Iterator;

/**
 * @see com.mitebex.apex.datasynchronizer.processor.EnterpriseRowSynchronizerImpl
 * 
 * this class is responsible for synchronizing a supervisor list into a single user already within the system
 */
public class EnterpriseUserSupervisorRowSynchronizerImpl extends EnterpriseRowSynchronizerImpl {
    
    public static final String USER_EXTERNAL_KEY = "user_external_key";
    public static final String USER_SUPERVISOR_LIST = "person_supervisor_list";
    
    /**
     * this retrieves the external key so the super class (EnterpriseRowSynchronizerImpl) is able to find the Model Object(user).
     * @see com.mitebex.apex.datasynchronizer.processor.EnterpriseRowSynchronizerImpl#retrieveExternalField()
     */
    @Override protected FieldSynchronizer retrieveExternalField() {
        return (FieldSynchronizer)getFieldSynchronizers().get(USER_EXTERNAL_KEY);
    }

    /**
     * @see com.mitebex.apex.datasynchronizer.processor.EnterpriseRowSynchronizerImpl#processRemoveAction()
     */
    @Override protected void processRemoveAction() {
        // No partner user exists for this key, so there is nothing to clear; a warning is logged
        // and the row ends without an exception.
        if (isNewObject()) {
            SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.REMOVE_MISSING_RECORD);
            sae.setAuditMessage("Could not clear Supervisor List for missing User " + getExternalKey());
            getAuditSyncService().logWarnAuditEvent(sae);
        return;
        }
        // An empty message means the partner may be changed; any other text becomes the message of
        // the exception thrown below.
        String failedToDeleteMessage = getDataSynchronizationService().getDeletableMessage(getPartner());
        if (StringUtility.isEmptyString(failedToDeleteMessage)) {
            FieldSynchronizer supervisorListSync = (FieldSynchronizer) getFieldSynchronizers().get(USER_SUPERVISOR_LIST);
            // The list is staged as the literal <<<NONE>>> rather than left blank, and the update
            // below applies whatever this field synchronizer does with that value.
            supervisorListSync.setStageFieldValue("<<<NONE>>>");
    
            // Get all the other Field Synchs and attach to the model object
            Iterator<FieldSynchronizer> fieldSynchronizerIterator = getFieldSynchronizers().values().iterator();
            // Each field synchronizer is pointed at the existing user so that processUpdateAction
            // writes into that user.
            for (FieldSynchronizer fieldSynchronizer = null; fieldSynchronizerIterator.hasNext();) {
                fieldSynchronizer = fieldSynchronizerIterator.next();
                fieldSynchronizer.setModelObject(getPartner());
            }
            processUpdateAction();
        }
        else {
            throw new AlarmPointCouldNotRemoveException(failedToDeleteMessage);
        }
    
    }

    /**
     * Tells whether the partner user is externally owned.
     * @see com.mitebex.apex.datasynchronizer.processor.RowSynchronizer#getIsExternallyOwned()
     */
    @Override
    public boolean getIsExternallyOwned() {
        Person xmPerson = (PersonImpl) getPartner();
        return xmPerson.isExternallyOwned();
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.datasynchronizer.processor.EnterpriseRowSynchronizerImpl#getPartnerDescription()
     */
    @Override protected String getPartnerDescription() {
        String description = null;
        // A new object has no partner yet, so the staged value mapped to targetName is used;
        // otherwise the stored user's target name is used.
        if (isNewObject()) {
            description = getStageFieldValueForModelPropertyName("targetName");
        } else {
            Person xmPerson = (Person) getPartner();
            description = xmPerson.getTargetName();
        }
        return description;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.datasynchronizer.processor.EnterpriseRowSynchronizerImpl#getPartnerType()
     */
    @Override protected String getPartnerType() {
        return "user";
    }
}
