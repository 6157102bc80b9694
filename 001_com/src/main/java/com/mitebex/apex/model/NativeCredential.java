package com.mitebex.apex.model;

import java.util.Set;

/**
 * Represents the actual non-LDAP credential which a user can have.
 * 
 */
public interface NativeCredential extends WebCredential {

	/**
	 * Past password hashes kept for this non-LDAP credential.
	 */
	public Set<HistoricalCredential> getHistoricalCredentials();
	
	public void setHistoricalCredentials(Set<HistoricalCredential> historicalCredentials);
	
}
