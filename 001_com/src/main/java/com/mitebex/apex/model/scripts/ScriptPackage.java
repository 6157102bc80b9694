package com.mitebex.apex.model.scripts;

import com.mitebex.apex.model.location.Organization;

import java.util.Set;

/**
 * A malleable collection of process meta-data
 * and script code, including versions
 */
public interface ScriptPackage extends ScriptPackageMetaData
{
    
	/**
	 * UNSET_ID, which is 0, marks a package that has no id yet.
	 */
	public void setId( long id );

	public void setName( String name );

	public void setType( ScriptPackageType type );

	public void setDescription( String description );

	/**
	 * Held as a set, so a package does not keep an order among its versions.
	 */
	public Set<ScriptPackageVersion> getVersions();

	public void setVersions( Set<ScriptPackageVersion> scriptPackageVersions );
	
	/**
	 * Gets the organization.
	 */
    public Organization getOrganization();

    /**
     * Sets the organization.
     */
    public void setOrganization( Organization organization );
}
