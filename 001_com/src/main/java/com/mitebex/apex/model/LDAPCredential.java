package com.mitebex.apex.model;

import com.mitebex.apex.model.location.OrgLDAP;

/**
 * LDAPCredential interface.
 */
public interface LDAPCredential  extends WebCredential
{
	/**
     * Retrieves the orgLDAP
     * @return the orgLDAP value
     */
	public OrgLDAP getOrgLDAP();
	
	/**
	 * Sets the value of orgLDAP
     * @param orgLDAP the orgLDAP to set.
	 */
	public void setOrgLDAP(OrgLDAP orgLDAP);

}
