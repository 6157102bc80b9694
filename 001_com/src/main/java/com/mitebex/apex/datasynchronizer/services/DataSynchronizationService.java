package com.mitebex.apex.datasynchronizer.services;

import java.sql.Timestamp;
import java.util.Collection;

public interface DataSynchronizationService extends SimpleDataSynchronizationService
{
	/**
	 * Creates a fresh instance of the model object that represents this data
	 * type.
	 * 
	 * @return the new instance
	 */
	Object getNewModelObject();

	/**
	 * Removes a model object from the database.
	 * 
	 * @param model
	 *            the model object (e.g. a person or a device) to remove
	 */
	void removeModelObject(Object model);

	/**
	 * Saves a model object to the database. If the object is already present,
	 * it will be updated.
	 * 
	 * @param model
	 *            the model object (e.g. a person or a device) to store/update
	 */
	void saveOrUpdate(Object model);

	/**
	 * Reattaches a model object to the current session before it is changed.
	 */
	void attachObject(Object modelObject);

	/**
	 * Records when the model object was last synchronized.
	 */
	void setLastSyncDate(Object modelObject, Timestamp now);

	/**
	 * Marks whether the object is owned by an external source.
	 */
	void setExternallyOwned(Object modelObject, boolean b);

	Boolean getExternallyOwned(Object modelObject);

	/**
	 * Stores the external key that later lookups match against.
	 */
	void setExternalKey(Object o, String result);

	/** @return the IDs of all model objects in the given organization. */
	public Collection<Long> getAllModelObjectIDsInOrg(long orgId);

	/** @return the model object with the given id */
	public Object getModelObjectByID(long id);

	/**
	 * Builds an external key for objects that have none.
	 */
	public String generateExternalKey(Object modelObject);

	/**
	 * Returns a message describing whether the object can be deleted.
	 */
	public String getDeletableMessage(Object modelObject);
}
