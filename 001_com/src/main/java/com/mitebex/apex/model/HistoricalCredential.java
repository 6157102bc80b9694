package com.mitebex.apex.model;

import com.mitebex.foundation.type.Cacheable;

import java.util.Date;

/**
 * This represents the HistoricalCredential model object which is a DB stored
 * representation of an (non-LDAP) users past hashed passwords. 
 * 
 */
public interface HistoricalCredential extends Cacheable {

	/**
	 * @return - The HistoricalCredential ID
	 */
	public long getId();
	
	/**
	 * @param id - The new HistoricalCredential ID
	 */
	public void setId(long id);
	
	/**
	 * @return - The ID of the credential which this HistoricalCredential record
	 * is derived from
	 */
	public long getCredentialId();
	
	/**
	 * @param credentialId - The new ID of the credential which this 
	 * HistoricalCredential record is derived from
	 */
	public void setCredentialId(long credentialId);
	
	/**
	 * @return - The hashed, historical user credentials
	 * @deprecated - Replaced by getBcryptCred().
	 */
	@Deprecated
	public String getCredential();
	
	/**
	 * @param credential - The new, hashed (historical) user credential.
	 * @deprecated - Replaced by setBcryptCred(String).
	 */
	@Deprecated
	public void setCredential(String credential);
	
	/**
	 * @return The BCrypt hashed credentials.
	 */
	public String getBcryptCred();
	
	/**
	 * @param bCryptCred The new BCrypt hashed credentials.
	 */
	public void setBcryptCred(String bCryptCred);
	
	/**
	 * @return - The time at which the DB was updated with this historical record.
	 */
	public Date getTimeStamp();
	
	/**
	 * @param timeStamp - The time at which the DB was updated with this 
	 * historical record.
	 */
	public void setTimeStamp(Date timeStamp);
}
