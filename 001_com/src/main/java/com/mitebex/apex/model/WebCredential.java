/*
 * Contract for a named login credential holding a lower-case copy of the name, plain and bcrypt
 * credential strings, and a type that decides whether it is native or SSO.
 */
package com.mitebex.apex.model;

public interface WebCredential extends Credential {
	String getName();
	void setName(String name);

	String getNameLower();
	void setNameLower(String nameLower);

	@Deprecated
	String getCredential();
	@Deprecated
	void setCredential(String credential);

	String getBcryptCred();
    void setBcryptCred(String bcryptCred);

	CredentialType getType();
	void setType(CredentialType type);
	boolean isNative();
	boolean isSSO();
}
