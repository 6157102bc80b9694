package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.datasynchronizer.processor.field.validator.FieldValidator;
import com.mitebex.apex.datasynchronizer.services.AuditSyncService;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Provides an interface for Synchronizing a single field between a database and AlarmPoint ModelObject.
 *
 */
public interface FieldSynchronizer
{
    /** Sets the database field name. */
    void setStageFieldName(String stageName);
    /** Gets the database field name. */
    String getStageFieldName();
    /** Sets the ModelObject field name. */
    void setModelPropertyName(String modelName);
    /** Gets the ModelObject field name. */
    String getModelPropertyName();

    /** Sets the field value as read from the database. */
    void setStageFieldValue(String value);
    /** Gets the field value as read from the database. */
    String getStageFieldValue();

    /** Sets the field value as read from the ModelObject. */
    void setModelPropertyValue(String value);
    /** Gets the field value as read from the ModelObject. */
    String getModelPropertyValue();

    /** Enum that defines how this field will be synchronized. */
    void setStagingFieldStrategy(StagingFieldStrategy strategy);
    /** Enum that defines how this field will be synchronized. */
    StagingFieldStrategy getStagingFieldStrategy();

    /**
     * Reads this field's column from the current row of the given result set into the stage value.
     */
    void extractStagingValue(ResultSet reader) throws SQLException;
    /** True if ModelObject does not have field value set. */
    boolean isNew();
    /** True if this field will do Database database update and reads. */
    boolean hasDbColumn();

    /** Copies the staging value into the ModelObject. */
    void copyStagingToModel();

    /** Sets the type mapper that translates ModelPropertyValue to ModelObject field type. */
    void setModelTypeMapper(ModelTypeMapper typeMapper);
    /** Gets the type mapper to translate from database to ModelPropertyValue. */
    ModelTypeMapper getModelTypeMapper();

    /**
     * Checks a value already mapped to the model type before it is copied into the ModelObject.
     */
    public void validateObjectValue(Object modelValue) throws AlarmPointInvalidArgumentException;

    /**
     * Passed on so org-scoped lookups resolve against the right organisation.
     */
    public void setOrgId(long orgId);

    public void setModelObject(Object modelObject);
    public Object getModelObject();

    /**
     * Supplies the value used when the stage value is empty; FieldNoDefaulterImpl leaves it
     * unchanged.
     */
    public void setFieldDefaulter(FieldDefaulter fieldDefaulter);
    public FieldDefaulter getFieldDefaulter();

    public AuditSyncService getAuditSyncService();
    public void setAuditSyncService(AuditSyncService auditSyncService);

    public List<FieldValidator> getValidators();
    public void setValidators(List<FieldValidator> validators);

    /**
     * Tells whether this field takes part in synchronization at all.
     */
    public boolean isEnabled();
    public void setEnabled(boolean enabled);
}
