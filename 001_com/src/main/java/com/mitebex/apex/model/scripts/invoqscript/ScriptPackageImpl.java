/*
 * Holds a script package's id, organization, name, type, description and set of versions. The
 * setters for id, name, type and versions normalize or reject bad input, and packages are ordered
 * by name.
 */
package com.mitebex.apex.model.scripts.invoqscript;

import com.mitebex.apex.model.exceptions.ModelDataException;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.type.Cacheable;

import java.util.HashSet;
import java.util.Set;

/**
 * @see com.mitebex.apex.model.scripts.ScriptPackage
 */
public class ScriptPackageImpl extends FoundationObject implements ScriptPackage, Comparable<ScriptPackage>, Cacheable
{
    private static final long      serialVersionUID           = 642680763821862022L;


	/** Persistence ID of this ScriptPackage. */
    private long                   id                         = 0;
    
    /** Organization of this ScriptPackage. */
    private Organization organization;
    
    /** Name of this ScriptPackage. */
    private String                 name                       = "";
    
    /** Type of this ScriptPackage. */
    private ScriptPackageType      type                       = ScriptPackageType.BUSINESS;
    
    /** This ScriptPackage's description. */
    private String                 description                = UNSET_DESCRIPTION;
    
    /** The Script package versions, must be unique. */
    private Set<ScriptPackageVersion> versions                   = new HashSet<ScriptPackageVersion>();
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackage#getId()
     */
    public long getId()
    {
        return id;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackage#getName()
     */
    public String getName()
    {
        return name;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackage#getType()
     */
    public ScriptPackageType getType()
    {
        return type;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackage#getDescription()
     */
    public String getDescription()
    {
        return description;
    }
    
    
    
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackage#setId(long)
     */
    public void setId(long id)
    {
        // Any id of zero or below is stored as zero: setId(-5) leaves id at 0, while setId(12)
        // stores 12.
        if (id <= 0)
        {
            this.id = 0;
        } else
        {
            this.id = id;
        }
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackage#setName(java.lang.String)
     */
    public void setName(String name)
    {
        if (name == null)
        {
            // Null is rejected with ModelDataException; otherwise surrounding whitespace is
            // removed, so "  Orders " is stored as "Orders".
            throw new ModelDataException("Attempt to set null package name.");
        }
        this.name = name.trim();
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackage#setType(ScriptPackageType)
     */
    public void setType(ScriptPackageType type)
    {
        // A null type is rejected, so the field keeps BUSINESS or a later non-null value.
        if (type == null)
        {
            throw new ModelDataException("Attempt to set null package type.");
        }
        this.type = type;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackage#setDescription(java.lang.String)
     */
    public void setDescription(String description)
    {
        // Unlike name and type, the description is stored exactly as given, including null and
        // surrounding whitespace.
        this.description = description;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackage#getVersions()
     */
    public Set<ScriptPackageVersion> getVersions()
    {
        // Returns the field itself, so changes a caller makes to this set alter this package's
        // versions directly.
        return versions;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackage#setVersions(java.util.Set)
     */
    public void setVersions(final Set<ScriptPackageVersion> versions)
    {
        if (versions == null)
        {
            throw new ModelDataException("Attempt to set null package versions.");
        }
        
        // The given set is kept by reference rather than copied; only null is refused.
        this.versions = versions;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackage#getOrganization()
     */
    public Organization getOrganization()
    {
        return organization;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackage#setOrganization(Organization)
     */
    public void setOrganization(final Organization organization)
    {
        this.organization = organization;
    }



	public int compareTo(ScriptPackage compareObject)
	{
		// Orders by name with String.compareTo, which is case-sensitive, so "Zeta" sorts before
		// "alpha". The other package's name must not be null.
		return this.getName().compareTo(compareObject.getName());
	}
    
    
}
