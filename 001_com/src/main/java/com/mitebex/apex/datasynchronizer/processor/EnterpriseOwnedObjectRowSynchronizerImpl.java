/*
 * Row synchronizer for objects saved by owner key. An update copies staging fields onto the
 * partner, validates it, stamps sync metadata and saves it through DataSyncOwnedObjectService. The
 * save uses the owner field's staging value, converted to model type, as the key. ownerField names
 * the field synchronizer that holds the key, so it must be set before any row is processed.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointNoExternalKeySpecifiedException;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.ModelTypeMapper;
import com.mitebex.apex.datasynchronizer.services.DataSyncOwnedObjectService;
import com.mitebex.foundation.utility.StringUtility;

public class EnterpriseOwnedObjectRowSynchronizerImpl extends EnterpriseRowSynchronizerImpl implements
        EnterpriseOwnedObjectRowSynchronizer {

    private String ownerField;

    public EnterpriseOwnedObjectRowSynchronizerImpl() {
        super();
    }

    @Override
    protected void processUpdateAction() {
        // Fields must be copied onto the partner before commitResultsByOwner validates and saves
        // it.
        updateFields();
        commitResultsByOwner();
    }

    @Override
    public void commitResultsByOwner() {

        // The local variable shadows the ownerField member and holds the field synchronizer
        // itself, not its name.
        FieldSynchronizer ownerField = getFieldSynchronizers().get(getOwnerField());
        String value = ownerField.getStageFieldValue();

        // Validate the partner before persisting it.
        performRowValidation(getPartner());
        // Validation runs before this check, so a row with a blank owner key is still validated,
        // then saves a NO_OWNER_KEY failure event and aborts with an exception.
        if (StringUtility.isEmptyString(value)) {
            getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory
                    .getAuditEvent(AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.NO_OWNER_KEY,
                            AlarmPointSyncStatusType.FAILURE));
            throw new AlarmPointNoExternalKeySpecifiedException("No Owner Key field specified for table: "
                    + this.getTableName());
        }

        DataSyncOwnedObjectService syncService = (DataSyncOwnedObjectService) getDataSynchronizationService();
        Object modelObject = getPartner();

        // The sync date and the externally owned flag are stamped on the partner before the save.
        syncService.setLastSyncDate(modelObject, getProcessTimestamp());
        syncService.setExternallyOwned(modelObject, getIsExternallyOwned());

        ModelTypeMapper mapper = ownerField.getModelTypeMapper();

        // The mapper converts the raw staging string into the key's model type, for example a
        // number for a numeric owner key.
        syncService.saveOrUpdateByOwner(mapper.toModelObject(value));
    }

    @Override
    public String getOwnerField() {
        return ownerField;
    }

    @Override
    public void setOwnerField(final String ownerField) {
        this.ownerField = ownerField;
    }

}
