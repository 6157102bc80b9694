package com.mitebex.apex.model;

/**
 * Interface for PhoneCredentials
 */
public interface PhoneCredential extends Credential {

	/**
	 * Returns the telephone username
	 * 
	 */
	String getName();

	/**
	 * Sets the telephone username
	 * It must be at most 30 characters in length, and be all numbers
	 * 
	 */
	void setName(String name);

	/**
	 * Returns the telephone password
	 * 
	 */
	@Deprecated
	String getCredential();

	/**
	 * Sets the telephone password; a numeric password of at most 10 digits
	 * is salted and encrypted
	 * 
	 */
	@Deprecated
	void setCredential(String credential);

	/**
	 * Returns the value of the bcryptCred
	 */
	String getBcryptCred();

	/**
	 * Sets the bcryptCred
	 * @param bcryptCred
	 */
	void setBcryptCred(String bcryptCred);
}
