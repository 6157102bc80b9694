/*
 * Web credential whose type is LDAP, linked to the organization LDAP configuration it is checked
 * against.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.location.OrgLDAP;

public class LDAPCredentialImpl extends WebCredentialImpl implements LDAPCredential
{
    private static final long serialVersionUID = 2326022739022003312L;

    public LDAPCredentialImpl()
    {
    }

    public LDAPCredentialImpl(Person pUser)
    {
        super(pUser);
    }

    public LDAPCredentialImpl(WebCredential sourceCredential)
    {
        super(sourceCredential);
    }


    @Override
    public CredentialType getType()
    {
        return CredentialType.LDAP;
    }


    
    @Override
    public OrgLDAP getOrgLDAP()
    {
        return this.orgLDAP;
    }

    @Override
    public void setOrgLDAP(OrgLDAP ldap)
    {
        this.orgLDAP = ldap;
    }

    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass()
    {
        // Reports this class rather than the parent's, so the base model code treats these
        // credentials as their own kind.
        return LDAPCredentialImpl.class;
    }

    private OrgLDAP orgLDAP;
}
