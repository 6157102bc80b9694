/*
 * Declares the contract for one LDAP directory setup of an organization. It covers a primary
 * server whose port is a primitive, a secondary server whose port is a nullable Long, bind and
 * search settings, a ranking number, and a check of a user's login against the directory.
 */
package com.mitebex.apex.model.location;

/**
 * An LDAP directory of an organization, used to authenticate its users; the directories of an organization
 * are ordered by their ranking number.
 */
public interface OrgLDAP extends Comparable<OrgLDAP> {

    public long getId();

    public String getPrimaryHost();

    public void setPrimaryHost(String primaryHost);

    public long getPrimaryPort();

    public void setPrimaryPort(long primaryPort);

    public boolean isPrimarySecure();

    public void setPrimarySecure(boolean isPrimarySecure);

    public String getSecondaryHost();

    public void setSecondaryHost(String secondaryHost);

    /**
     * Long, not long, so an implementation can report no secondary port with null.
     */
    public Long getSecondaryPort();

    public void setSecondaryPort(Long secondaryPort);

    public boolean isSecondarySecure();

    public void setSecondarySecure(boolean isSecondarySecure);

    /**
     * Takes the company name, login id and password and answers whether they pass; how the check
     * runs is left to the implementation.
     */
    public boolean validateLDAP(String companyName, String pLoginId, String pPasswd);

    public boolean hasLDAP();

    public String getName();

    public void setName(String newName);

    public String getDescription();

    public void setDescription(String newDesc);

    public LdapType getType();

    public void setType(LdapType newType);

    public String getBaseDn();

    public void setBaseDn(String newBaseDn);

    public String getSearchFilter();

    public void setSearchFilter(String newSearchFilter);

    public String getBindDn();

    public void setBindDn(String newBindDn);

    public String getBindPassword();

    public void setBindPassword(String newBindPwd);

    public Organization getOrganization();

    public void setOrganization(Organization org);

    public int getRankingNumber();

    public void setRankingNumber(int rankingNumber);

}
