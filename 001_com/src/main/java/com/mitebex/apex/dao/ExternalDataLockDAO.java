package com.mitebex.apex.dao;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.datalock.ExternalDataLock;
import com.mitebex.apex.model.location.Organization;

import java.util.List;

/**
 * Data access for organization-wide external data locks. Saving a lock does not update any
 * per-user configuration.
 */
public interface ExternalDataLockDAO {

	/************************************************
	 * 
	 * 				GET Methods
	 * 
	 ************************************************/
	
	/**
	 * Returns ExternalDataLock by the given name
	 * 
	 * @param name
	 * @param org
	 * @return ExternalDataLock with the name provided, otherwise null
	 */
	public ExternalDataLock getPersistedLockByName(Organization org, String name);
	
	
	/**
	 * Returns all persisted ExternalDataLocks for the given org.
	 * 
	 * @param org - organization to retrieve lock values
	 * @return List<ExternalDataLock> - Return all ExternalDataLocks in the given org
	 */
	public List<ExternalDataLock> getAllPersistedLocksForOrg(Organization org);
	
	
	/************************************************
	 * 
	 * 				SAVE Methods
	 * 
	 ************************************************/
	
	/**
	 * Persists the organization lock to the database. This does not update the UserNotificationConfiguration
	 * in each user.
	 * 
	 * @param lock ExternalDataLock to be persisted
	 */
	public void saveOrUpdateLock(ExternalDataLock lock);
	
	
	/************************************************
	 * 
	 * 				DELETE Methods
	 * 
	 ************************************************/
	
	/**
	 * Remove the organization-wide lock from the database.
	 * 
	 * @param lock ExternalDataLock to be removed
	 */
	public void removeLock(ExternalDataLock lock);
	
	
	/************************************************
	 * 
	 * 				Other Methods
	 * 
	 ************************************************/
	
	
	/**
	 * Call to determine whether a person has an override for the lock
	 * 
	 * @param lock
	 * @param override
	 * @return true if the person has an override for the lock; false otherwise
	 */
	public boolean isPersonHasOverride(ExternalDataLock lock, Person override);
	
}
