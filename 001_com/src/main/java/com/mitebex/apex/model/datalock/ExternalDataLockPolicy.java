/*
 * Combines the fixed description of a lock with an organization's optional persisted lock into one
 * view. The constructor copies name, object type and display property from the description, then
 * takes the limitation and override permission from the persisted lock when one exists, or
 * otherwise from the description's defaults. The locked flag records which source was used. Name,
 * object type, limitation and override permission have no setters, so they keep their constructor
 * values.
 */
package com.mitebex.apex.model.datalock;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.location.Organization;

/**
 * This class specifies the policy of an external data lock configuration.
 * It is an aggregation of two objects: data lock description (that
 * is describing the lock non-persistently) and a persistent data
 * lock object.
 * 
 */
public class ExternalDataLockPolicy {
	private Organization organization;

	private String name;

	private String objectType;

	private String displayPropertyName;


	private String limitation;
	private long overridePermission;

	private boolean locked;
	
	private ExternalDataLockDescription description;

	public ExternalDataLockPolicy(Organization organization,
			ExternalDataLock persistedLock,
			ExternalDataLockDescription description) {
		super();
		
		// These two fields are assigned before the null check, but a null description still
		// throws, so no instance is returned.
		this.organization = organization;
		this.description = description;
		
		if (description == null){
			throw new AlarmPointInvalidArgumentException();
		}
		
		this.name = description.getName();
		this.objectType = description.getObjectType();
		this.displayPropertyName = description.getDisplayPropertyName();
		
		// No persisted lock gives locked false with the default values; a persisted lock gives
		// locked true with its own limitation and permission.
		if (persistedLock == null){
			setLocked(false);
			overridePermission = description.getDefaultOverridePermission();
			limitation = description.getDefaultLimitation();
		} else {
			setLocked(true);
			overridePermission = persistedLock.getOverridePermission();
			limitation = persistedLock.getLimitation();
		}
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public String getName() {
		return name;
	}

	public String getObjectType() {
		return objectType;
	}

	public String getDisplayPropertyName() {
		return displayPropertyName;
	}

	/**
	 * The display property can be changed after construction, unlike name and objectType.
	 */
	public void setDisplayPropertyName(String displayPropertyName) {
		this.displayPropertyName = displayPropertyName;
	}

	public String getLimitation() {
		return limitation;
	}

	public long getOverridePermission() {
		return overridePermission;
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Changes only the flag; limitation and override permission keep the values chosen in the
	 * constructor.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public ExternalDataLockDescription getDescription() {
		return description;
	}
	
}
