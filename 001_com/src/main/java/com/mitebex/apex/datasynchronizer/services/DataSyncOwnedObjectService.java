package com.mitebex.apex.datasynchronizer.services;

/**
 * Interface for data synchronization services whose objects
 * are passed to a method that also retrieves or creates
 * an owner of the objects being processed.
 */
public interface DataSyncOwnedObjectService extends DataSynchronizationService
{
	/**
	 * Method to save or update an object that retrieves or creates its own owner.
	 * @param modelObject The object to save.
	 */
	public abstract void saveOrUpdateByOwner(Object modelObject);
}
