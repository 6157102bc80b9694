package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.datasynchronizer.services.DataSynchronizationService;
import com.mitebex.apex.datasynchronizer.services.SimpleDataSynchronizationService;

/**
 * Mapper class used to store the reference key for a model object when stored in staging table.<br><br> Extension here is to cover cases of mapping reference
 * keys<br> for mapping objects needing to be probed for existing object reference values.
 */
public class ModelReferenceKeyTypeMapperImpl extends AbstractModelTypeMapper implements ModelReferenceKeyTypeMapper {

    private SimpleDataSynchronizationService dataSynchronizationService;

    @Override
    public void setDataSynchronizationService(final SimpleDataSynchronizationService dataSynchronizationService) {
        this.dataSynchronizationService = dataSynchronizationService;
    }

    @Override
    public SimpleDataSynchronizationService getDataSynchronizationService() {
        return dataSynchronizationService;
    }

    @Override
    public Class<?> getModelClass() {
        // Delegates to the service, so a service must be set before this is called.
        return getDataSynchronizationService().getModelObjectClass();
    }

    @Override
    public void setOrgId(final long orgId) {
        // The org id is held by the service, not by this mapper, so it affects every user of that
        // service.
        getDataSynchronizationService().setOrgId(orgId);
    }

    @Override
    public Object toModelObject(final String value) {
        // Null and "nil" in any letter case both mean no reference, and no lookup is made.
        if (null == value || NIL_VALUE.equalsIgnoreCase(value)) {
            return null;
        }

        // A key that matches no stored object yields null after a warning, so callers cannot tell
        // it from an explicit nil.
        Object modelObject = getDataSynchronizationService().getModelObjectByReferenceKey(value);
        if (null == modelObject) {
            warnMissingReferenceEvent(value);
        }

        return modelObject;
    }

    @Override
    public String toStringValue(final Object modelObject) {
        if (modelObject != null) {
            // Don't know if the model object has been saved or not;
            // so get the reference key or generate one, if available
            String key = getDataSynchronizationService().getExternalKey(modelObject);
            // if key is null check if dataSynchronizationService implementation supports generateExternalKey
            if ((key == null || key.length() == 0) && getDataSynchronizationService() instanceof com.mitebex.apex.datasynchronizer.services.DataSynchronizationService) {
                DataSynchronizationService ds = (com.mitebex.apex.datasynchronizer.services.DataSynchronizationService) getDataSynchronizationService();
                key = ds.generateExternalKey(modelObject);
            }

            return key;
        } else {
            return null;
        }
    }
}
