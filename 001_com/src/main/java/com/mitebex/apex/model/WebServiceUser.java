package com.mitebex.apex.model;

import com.mitebex.apex.access.AdministrativeGroup;

import java.util.Set;

/**
 * User Model
 */
public interface WebServiceUser extends Recipient {

	/**
	 * The plain password and salt accessors are deprecated. The bcrypt cred accessors below hold
	 * the encoded password instead.
	 */
	@Deprecated
	public void setPassword(String password);
	@Deprecated
	public String getPassword();
	@Deprecated
	public void setPasswordSalt(String passwordSalt);
	@Deprecated
	public String getPasswordSalt();
	@Deprecated
	public void setSaltBytes(byte[] saltBytes);
	@Deprecated
	public byte[] getSaltBytes();


    /**
     * @param bcryptCred The bcrypt encoded form of the password to store for this web service user.
     */
    public void setBcryptCred(String bcryptCred);

    /**
     * Sets the cred from a raw, not yet encoded password.
     * 
     * @param unencryptedCred the raw value of the password.
     */
    public void setBcryptCredFromUnencrypted(String unencryptedCred);

    /**
     * @return The bcrypt (encoded) password.
     */
    public String getBcryptCred();


	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description);

	/**
	 * @return Returns the description.
	 */
	public String getDescription();

	/**
	 * @return the disabledWebServices
	 */
	public Set<String> getDeniedWebServices();

	/**
	 * @param disabledWebServices the disabledWebServices to set
	 */
	public void setDeniedWebServices(Set<String> disabledWebServices);
    
    /**
     * @param group An administrative group that this user is a part of.
     */
    public void addAdministrativeGroup(AdministrativeGroup group);

    /**
     * @param groups all of the groups to be made known to this user.
     */
    public void setAdministrativeGroups(Set<AdministrativeGroup> groups);
    
    /**
     * @return 0 or more groups that this user is a part of.
     */
    public Set<AdministrativeGroup> getAdministrativeGroups();

    /**
     * @return true if the given request is denied
     */
    public boolean isWebserviceDenied(String name);    
	
}
