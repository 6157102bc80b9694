package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointInvalidActionException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointMissingRequiredFieldException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointNoExternalKeySpecifiedException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointProxyException;
import com.mitebex.apex.datasynchronizer.processor.field.EnterpriseCollectionFieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.ModelBooleanTypeMapper;
import com.mitebex.apex.datasynchronizer.services.AbstractDeviceDataSynchronizationService;
import com.mitebex.apex.datasynchronizer.services.DataSynchronizationService;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.epic.EpicJobMonitor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Contains the logic to process the staging rows on table, 
 * including checks for missing fields, modifying fields, calling
 * the DataSynchronizer, etc.
 */
public class EnterpriseRowSynchronizerImpl extends AbstractRowSynchronizer implements EnterpriseRowSynchronizer {

    private Object partner;
    private String externalKey;
    private boolean newObject;

    /**
     * Finds the partner for this row and sets it as the current partner.
     * 
     * @param orgId OrgKey for the AlarmPoint target system
     * @param externalKey ExternalKey of the partner object we wish to find in AlarmPoint
     */
    public void findPartner(long orgId, String externalKey) {
        // The orgId argument is not used; lookup is by external key alone.
        setPartner(getDataSynchronizationService().getModelObjectByReferenceKey(externalKey));
    }

    /**
     * Commit the staging values to the target system.
     */
    public void commitResults() {
        DataSynchronizationService syncService = getDataSynchronizationService();
        Object modelObject = getPartner();

        // Set last update info on target model
        syncService.setLastSyncDate(modelObject, getProcessTimestamp());
        // Audit fields are set before validation, but if validation rejects the row nothing is
        // saved, so these changes are not persisted either.
        syncService.setExternallyOwned(modelObject, getIsExternallyOwned());
        
        //// Do some extra validation to prevent certain data from being stored
        SynchronizerAuditEvent ae = performRowValidation(modelObject);

        // A WARNING or FAILURE audit event stops the save; a null event means validation found
        // nothing.
        if (!shouldPersistAfterValidation(ae)) {
            return; // dont store record anywhere
        }

        // nothing major found, so store this record
        try {
            syncService.saveOrUpdate(modelObject);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            // Proxy exceptions carry their own audit event, which is logged before the exception
            // is rethrown unchanged.
            if (ex instanceof AlarmPointProxyException) {
                AlarmPointProxyException proxyEx = (AlarmPointProxyException) ex;
                    getAuditSyncService().logErrorAuditEvent(proxyEx.getAuditEvent(), ex);
            } 
            throw ex;
        }
    }

    protected boolean shouldPersistAfterValidation(SynchronizerAuditEvent ae) {
        if (ae != null && ae.getStatus() == AlarmPointSyncStatusType.WARNING) {
            // don't store this record anywhere - even with the last sync date updated            
            return false;
        } else if (ae != null && ae.getStatus() == AlarmPointSyncStatusType.FAILURE) {
            // don't store this record anywhere - even with the last sync date updated            
            return false;
        }
        return true;
    }
    
    /**
     * Return the field synchronizer that controls the key usually used in a merge
     * 
     * @return FieldSynchronizer for the external key field
     */
    protected FieldSynchronizer retrieveExternalField() {
        return getFieldSynchronizers().get(EXTERNAL_KEY);
    }
    
    /**
     * Return the value of the external key from the current record
     */
    protected String retrieveExternalKey(FieldSynchronizer fs, ResultSet rs) throws SQLException {
        StringBuilder sb = new StringBuilder();
        
        if (fs == null) {
            sb.append("No ");
            sb.append("External Key");
            sb.append(" field specified for table: ");
            sb.append(getTableName());
            // This call is expected to throw; if it returned, the next line would fail with a
            // NullPointerException on the null field.
            getAuditSyncService().throwAndLogNoExternalKeySpecifiedException(sb.toString());
        }

        SynchronizerAuditEventFactory.setFieldName(fs.getStageFieldName());
        String externalKey = rs.getString(fs.getStageFieldName());

        // The key is stored on its synchronizer before the empty check, so the field holds the raw
        // value even when the row is rejected.
        fs.setStageFieldValue(externalKey);

        if (StringUtility.isEmptyString(externalKey)) {
            sb.setLength(0);
            sb.append("No external key specified for row # ").append(rs.getRow());
            logNoExternalKey(rs.getRow(), sb.toString());
            throw new AlarmPointNoExternalKeySpecifiedException(sb.toString());
        }
        
        return externalKey;
    }

    /** {@inheritDoc} */
    public void processRow(ResultSet rs) throws SQLException {
        if (EpicJobMonitor.checkIfJobAborted()) {
        	// Moving the cursor past the last row makes the row loop end, so an aborted job skips
        	// every remaining row.
        	rs.afterLast();
        	return;
        }
        
        // Clears values left over from the previous row, because one synchronizer instance handles
        // all rows.
        resetFieldSynchronizer();

        FieldSynchronizer externalKeyField = retrieveExternalField();
        setExternalKey(retrieveExternalKey(externalKeyField, rs));

        // The device name is read early because device lookups in findDevicePartner need it before
        // the partner exists.
        if (getFieldSynchronizers().containsKey ("device_name")) {
            FieldSynchronizer fs = getFieldSynchronizers().get("device_name");
            fs.setModelObject(getPartner());    // manual set so device strategy can have a copy of stage row
            fs.extractStagingValue(rs);         // get staging data through synchronizers
        }

        // Add these to the AuditEvent error information
        SynchronizerAuditEventFactory.setRowKey(getExternalKey());

        String action = rs.getString(ACTION_FIELD);

        //Cut out early if it's a delete
        if (RowAction.REMOVE_ACTION.isAction(action)) {
            findPartner();
            SynchronizerAuditEventFactory.setPartnerType(getPartnerType());
            SynchronizerAuditEventFactory.setPartnerDescription(getPartnerDescription());
            processRemoveAction();
        } else if (RowAction.UPDATE_ACTION.isAction(action)) {
            if (getDataSynchronizationService() instanceof AbstractDeviceDataSynchronizationService) {
                findDevicePartner(rs);
            } else {
                findPartner();
            }
            SynchronizerAuditEventFactory.setPartnerType(getPartnerType());
            String owned = rs.getString("is_externally_owned");
            // NULL is rejected here, but a value the mapper returns as null further down is
            // treated as true.
            if (owned == null) {
                SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.INVALID_VALUE);
                sae.setAuditMessage("IS_EXTERNALLY_OWNED is set to NULL. Valid values are {Y,N}");
                sae.setStatus(AlarmPointSyncStatusType.FAILURE);
                getAuditSyncService().saveOrUpdateAuditEvent(sae);
                
                throw new AlarmPointMissingRequiredFieldException("IS_EXTERNALLY_OWNED cannot be null.");    
            }
            String value = rs.getString("is_externally_owned");
            SynchronizerAuditEventFactory.setFieldName("is_externally_owned");
            SynchronizerAuditEventFactory.setFieldValue(value);
            
            ModelBooleanTypeMapper mapper = new ModelBooleanTypeMapper();
            mapper.setAuditSyncService(getAuditSyncService());
            Boolean isExternal = (Boolean) mapper.toModelObject(value);
            
            isExternal = isExternal == null ? true : isExternal.booleanValue();
            setIsExternallyOwned(isExternal);

            // Every field is bound to the partner found above, so the partner lookup must come
            // first.
            for (FieldSynchronizer fieldSynchronizer : getFieldSynchronizers().values()) {
                SynchronizerAuditEventFactory.setFieldName(fieldSynchronizer.getStageFieldName());
                fieldSynchronizer.setModelObject(getPartner());    // manual set so strategy can have a copy of stage row
                fieldSynchronizer.extractStagingValue(rs);         // get staging data through synchronizers
            }
            
            SynchronizerAuditEventFactory.setPartnerDescription(getPartnerDescription());
            processUpdateAction();
        } else {
            //log error to databasestaging
            SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.BAD_ACTION, AlarmPointSyncStatusType.FAILURE);
            getAuditSyncService().saveOrUpdateAuditEvent(sae);
            
            // Uses the field set by retrieveExternalKey on this row, so the message shows the
            // current row's key.
            throw new AlarmPointInvalidActionException("The table " + getTableName() + " record with external key " + externalKey + "has an invalid action '" + action + "'");
        }
        // Runs only for rows that finish without an exception, which keeps the session from
        // growing across rows.
        getDataSynchronizationService().cleanSession();
    }
    
    protected void logNoExternalKey(int rowNum, String message) {
        StringBuilder sb = new StringBuilder();
        sb.append("Row # ").append(rowNum);
        // Without an external key, the row number becomes the audit row key, for example "Row #
        // 7".
        SynchronizerAuditEventFactory.setRowKey(sb.toString());
        SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.NO_EXTERNAL_KEY, AlarmPointSyncStatusType.FAILURE);
        sae.setAuditMessage(message);
        getAuditSyncService().logErrorAuditEvent(sae);
    }

    protected void processUpdateAction() {
        updateFields();
        commitResults();
    }

    /**
     * Update model object fields with staging data
     */
    protected void updateFields() {
        // Attempt to copy staging field values to the model object.
        for (FieldSynchronizer fieldSynchronizer : getFieldSynchronizers().values()) {
            SynchronizerAuditEventFactory.setFieldName(fieldSynchronizer.getStageFieldName());
            SynchronizerAuditEventFactory.setFieldValue(fieldSynchronizer.getStageFieldValue());
            
            // Collection fields need the data service to look up related objects, so it is set
            // before each copy.
            if (fieldSynchronizer instanceof EnterpriseCollectionFieldSynchronizer) { // if needed, set up new collection field
                EnterpriseCollectionFieldSynchronizer cf = (EnterpriseCollectionFieldSynchronizer) fieldSynchronizer;
                cf.setDataSynchronizationService(getDataSynchronizationService());
            }
            
            fieldSynchronizer.copyStagingToModel();
        }
    }

    /**
     * Process remove actions that remove objects from the system
     */
    protected void processRemoveAction() {
        // Removing a key that is not in the target only logs a warning; the row is not a failure.
        if (isNewObject()) {
            SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.REMOVE_MISSING_RECORD);
            sae.setAuditMessage("Could not remove already missing record for " + getExternalKey());
            getAuditSyncService().logWarnAuditEvent(sae);
        } else {
            String failedToDeleteMessage = getDataSynchronizationService().getDeletableMessage(getPartner());
            // An empty message from getDeletableMessage means the object may be removed; otherwise
            // the message becomes the exception text.
            if(StringUtility.isEmptyString(failedToDeleteMessage)) {
                try {
                    getDataSynchronizationService().removeModelObject(getPartner());
                } catch (AlarmPointCouldNotRemoveException ex) {
                    SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.CANNOT_REMOVE_OBJECT, AlarmPointSyncStatusType.FAILURE);
                    sae.setAuditMessage(ex.getMessage());
                    getAuditSyncService().logErrorAuditEvent(sae, ex);
                    
                    throw ex;
                }
            } else {
                throw new AlarmPointCouldNotRemoveException(failedToDeleteMessage);
            }
        }
    }

    private void findPartner() {
        Object modelObject ;

        modelObject = getDataSynchronizationService().getModelObjectByReferenceKey(getExternalKey());
        createNewObjectIfNeeded(modelObject);
    }

    private void findDevicePartner(ResultSet resultSet) throws SQLException {

        // Extract the device name.
        FieldSynchronizer deviceNameSynchronizer = getFieldSynchronizers().get("device_name");
        deviceNameSynchronizer.extractStagingValue(resultSet);
        String deviceName = deviceNameSynchronizer.getStageFieldValue();

        // Find the provider object.
        AbstractDeviceDataSynchronizationService deviceDataSynchronizationService = (AbstractDeviceDataSynchronizationService) getDataSynchronizationService();
        Object modelObject = deviceDataSynchronizationService.getModelObjectByReferenceKey(getExternalKey(), deviceName);

        createNewObjectIfNeeded(modelObject);
    }

    /**
     * Sets the newObject flag, which later decides between a description taken from staging and
     * one taken from the model, and between warning and deleting on remove.
     */
    private void createNewObjectIfNeeded(Object modelObject) {
        if (modelObject == null) {
            modelObject = getDataSynchronizationService().getNewModelObject();
            setNewObject(true);
        } else {
            setNewObject(false);
        }
        setPartner(modelObject);
    }

    protected String getPartnerDescription() {
        return "";
    }
    
    protected String getPartnerType() {
        return "";
    }

    protected String getStageFieldValueForModelPropertyName(String modelPropertyName) {
        String description = null;
        for (FieldSynchronizer fieldSynchronizer : getFieldSynchronizers().values()) {
            // The first synchronizer with a matching model property wins; null is returned if none
            // matches.
            if (fieldSynchronizer.getModelPropertyName().equals(modelPropertyName)) {
                description = fieldSynchronizer.getStageFieldValue();
                break;
            }
        }
        return description;
    }
    
    public String getExternalKey() {
        return externalKey;
    }
    
    private void setExternalKey (String externalKey) {
        this.externalKey = externalKey;
    }
    
    public Object getPartner() {
        return partner;
    }

    public void setPartner(Object partner) {
        this.partner = partner;
    }
    
    protected boolean isNewObject() {
        return newObject;
    }

    protected void setNewObject(boolean newObject) {
        this.newObject = newObject;
    }
}
