package com.mitebex.apex.model.datalock;

import java.util.List;

/**
 * Represents a set of ExternalDataLockPolicies grouped by their external object type (ex: Location, User, etc)
 *
 */
public class ExternalDataGroup {

	private List<ExternalDataLockPolicy> locks;
	private String objectType;
	
	public ExternalDataGroup(String objectType, List<ExternalDataLockPolicy> locks) {
		super();
		setObjecType(objectType);
		setLocks(locks);
	}

	public List<ExternalDataLockPolicy> getLocks() {
		return locks;
	}

	public void setLocks(List<ExternalDataLockPolicy> locks) {
		this.locks = locks;
	}

	public String getObjecType() {
		return objectType;
	}

	/**
	 * The setter name is misspelled; callers must use it as written.
	 */
	public void setObjecType(String objecType) {
		this.objectType = objecType;
	}
	
}
