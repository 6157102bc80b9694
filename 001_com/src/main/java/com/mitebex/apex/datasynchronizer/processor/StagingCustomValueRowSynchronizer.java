package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.services.DataSyncCustomValueService;
import com.mitebex.apex.model.Person;

/**
 * Handles synchronizing data for a custom_value_staging table.
 */
public interface StagingCustomValueRowSynchronizer extends StagingRowSynchronizer {

	/**
	 * Access the Person populated by this row.
	 * @return the person to return
	 */
	Person getTargetPerson();

	/**
	 * Set the target person for this custom value service.
	 * @param targetPerson target person to set
	 */
	void setTargetPerson(Person targetPerson);

	/**
	 * Get the data sync custom value service being used for this run.
	 * @return the data sync custom value service to return
	 */
	DataSyncCustomValueService getDataSyncCustomValueService();

	/**
	 * Set the data sync custom value service for this row synchronizer.
	 * @param dataSyncCustomValueService new service to set
	 */
	void setDataSyncCustomValueService(DataSyncCustomValueService dataSyncCustomValueService);

}
