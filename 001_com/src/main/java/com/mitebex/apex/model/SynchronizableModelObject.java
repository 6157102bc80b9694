package com.mitebex.apex.model;

import java.sql.Timestamp;

/**
 * <p>
 * Model objects that implement this interface provide the required state and
 * behavior for support in external synchronization or external ownership
 * scenarios. This includes providing a "key" under which the object's existence
 * can be traced in the external (not this) system, and a flag and date
 * indicating if and when the object has been synchronized with the external
 * system.
 */
public interface SynchronizableModelObject {
	/**
	 * The key by which the object is traced in the external system.
	 */
	String getExternalKey();
	void setExternalKey(String key);
	
	boolean isExternallyOwned();
	/**
	 * Marks an object owned by the external system rather than by this one.
	 */
	void setExternallyOwned(boolean isExternallyOwned);
	
	Timestamp getLastSyncDate();
	/**
	 * When the object was last synchronized with the external system.
	 */
	void setLastSyncDate(Timestamp updateDate);
	
	/**
	 * 
	 * @return <code>true</code> if this object has never been synchronized with
	 *         the external source <b>AND</b> is not a synthetic entity (not an
	 *         object that we created but should not push to the external
	 *         system), otherwise <code>false</code>
	 */
	boolean isNew();

}
