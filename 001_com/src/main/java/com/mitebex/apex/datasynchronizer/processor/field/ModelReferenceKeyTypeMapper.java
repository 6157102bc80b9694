/*
 * Extends the type mapper contract with a setter and getter for the
 * SimpleDataSynchronizationService that implementations use to resolve reference keys and external
 * keys.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.datasynchronizer.services.SimpleDataSynchronizationService;

public interface ModelReferenceKeyTypeMapper extends ModelTypeMapper
{

	public abstract void setDataSynchronizationService(SimpleDataSynchronizationService dataSynchronizationService);
	

	public abstract SimpleDataSynchronizationService getDataSynchronizationService();

}
