/*
 * Resolves a staging reference key to a model object through an injected
 * SimpleDataSynchronizationService and turns model objects back into external keys. The same
 * service also supplies the model class and receives the org id, so it must be set before any
 * other method is called.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.datasynchronizer.services.SimpleDataSynchronizationService;

public class ModelDeviceNameTypeMapper extends AbstractModelTypeMapper implements ModelReferenceKeyTypeMapper
{
	SimpleDataSynchronizationService dataSynchronizationService;
	
    @Override public Object toModelObject(String referenceKey)
    {
        Object deviceName = this.dataSynchronizationService.getModelObjectByReferenceKey(referenceKey);

        // A key that resolves to nothing is reported as a missing reference and maps to null
        // instead of throwing.
        if (deviceName == null)
        {
            warnMissingReferenceEvent(referenceKey);
            return null;
        }

        return deviceName;
    }

    @Override public String toStringValue(Object modelObject)
    {
        return this.dataSynchronizationService.getExternalKey(modelObject);
    }

    @Override public Class<?> getModelClass()
    {
        return this.dataSynchronizationService.getModelObjectClass();
    }

    @Override public void setOrgId(long orgId)
    {
        this.dataSynchronizationService.setOrgId(orgId);
    }

	@Override
	public void setDataSynchronizationService(SimpleDataSynchronizationService dataSynchronization)
	{
		this.dataSynchronizationService = dataSynchronization;		
	}

	@Override
	public SimpleDataSynchronizationService getDataSynchronizationService()
	{
		return dataSynchronizationService;
	}
}
