/*
 * Represents one version of a script package: its id, revision, version label, status, notes,
 * owning package and set of scripts. Setters store non-positive ids and revisions as zero, replace
 * a blank version or blank notes with unset markers, and reject a null status or script set.
 * addScript links a script back to this version. Lookups scan the script set by name, type or both
 * and return the first match in the set's iteration order. The owning package is held in a
 * transient field, while its name is kept in a separate plain field.
 */
package com.mitebex.apex.model.scripts.invoqscript;

import com.mitebex.apex.model.exceptions.ModelDataException;
import com.mitebex.apex.model.scripts.Script;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.type.Cacheable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @see com.mitebex.apex.model.scripts.ScriptPackageVersion
 */
public class ScriptPackageVersionImpl extends FoundationObject implements ScriptPackageVersion, Cacheable
{
    private static final long serialVersionUID = 7189168686053274703L;
    
    /** Persistence ID for this version. */
    private long id;
    
    /** Revision for this version. */
    private long revision;
    
    /** Version number for this version. */
    private String version;
    
    /** Current status of this version. */
    private ScriptPackageVersionStatus status;
    
    /** Notes for this version. */
    private String notes;
    
    /** Name of this version's ScriptPackage. */
    private String scriptPackageName;
    
    /** ScriptPackage this version belongs to. */
    private transient ScriptPackage scriptPackage;
    
    /** Set of this ScriptVersion's Scripts. */
    private Set<Script> scripts;
    
    
    
    /**
     * Constructs a ScriptPackageVersion object. Note the ID and
     * revision of the object are set to zero.
     */
    public ScriptPackageVersionImpl()
    {
        // Starts with an empty script set, so addScript works at once, and with no package
        // attached.
        id = 0;
        revision = 0;
        version = UNSET_VERSION;
        status = ScriptPackageVersionStatus.DEVELOPMENT;
        notes = UNSET_NOTES;
        scriptPackage = null;
        scripts = new HashSet<Script>();
    }
    
    
    /**
     * Creates a ScriptPackageVersion clone of source.
     * 
     * @param source ScriptPackageVersion to clone.
     * @param scriptPkgName My script package name.
     */
    public ScriptPackageVersionImpl(ScriptPackageVersion source, String scriptPkgName)
    {
        // Copies the scalar fields but takes the package name from scriptPkgName rather than from
        // the source. The package reference stays null, so only the name travels with the copy.
        this.id = source.getId();
        this.revision = source.getRevision();
        this.version = source.getVersion();
        this.status = source.getStatus();
        this.notes = source.getNotes();
        this.scriptPackageName = scriptPkgName;
        
        // copy script set
        scripts = new HashSet<Script>();
        // The new set holds the same Script objects as the source, so adding to or removing from
        // one set does not change the other, while the scripts themselves are shared.
        for (Script script : source.getScripts())
        {
            scripts.add(script);
        }
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#getId()
     */
    public long getId()
    {
        return id;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#getRevision()
     */
    public long getRevision()
    {
        return revision;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#getVersion()
     */
    public String getVersion()
    {
        return version;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#getStatus()
     */
    public ScriptPackageVersionStatus getStatus()
    {
        return status;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#getNotes()
     */
    public String getNotes()
    {
        return notes;
    }
    
    
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#setId(long)
     */
    public void setId(long id)
    {
        if (id <= 0)
        {
            this.id = 0;
        } else
        {
            this.id = id;
        }
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#setRevision(long)
     */
    public void setRevision(long revision)
    {
        // As in setId, values at or below zero become zero: setRevision(-1) stores 0, and
        // setRevision(4) stores 4.
        if (revision <= 0)
        {
            this.revision = 0;
        } else
        {
            this.revision = revision;
        }
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#setVersion(java.lang.String)
     */
    public void setVersion(String version)
    {
        // Trims first, so " 1.2 " is stored as "1.2". Null, empty or all-space input becomes
        // UNSET_VERSION, so after this call the field is never null or blank.
        if (version != null)
        {
            version = version.trim();
        }
        
        if ((version == null) || (version.length() == 0))
        {
            this.version = UNSET_VERSION;
        } else
        {
            this.version = version;
        }
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#setStatus(com.mitebex.apex.model.scripts.ScriptPackageVersionStatus)
     */
    public void setStatus(ScriptPackageVersionStatus status)
    {
        if (status == null)
        {
            throw new ModelDataException("Attempt to set null version status.");
        }
        this.status = status;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#setNotes(java.lang.String)
     */
    public void setNotes(String notes)
    {
        // Same rule as setVersion: the text is trimmed, and null or blank falls back to
        // UNSET_NOTES.
        if (notes != null)
        {
            notes = notes.trim();
        }
        if ((notes == null) || (notes.length() == 0))
        {
            this.notes = UNSET_NOTES;
        } else
        {
            this.notes = notes;
        }
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#getScriptPackage()
     */
    public ScriptPackage getScriptPackage()
    {
        return scriptPackage;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#setScriptPackage(ScriptPackage)
     */
    public void setScriptPackage(ScriptPackage scriptPackage)
    {
        // The field is transient, so the reference is lost on serialization; scriptPackageName is
        // what remains.
        this.scriptPackage = scriptPackage;
    }
    
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#getScripts()
     */
    public Set<Script> getScripts()
    {
        return scripts;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#setScripts(java.util.Set)
     */
    public void setScripts(Set<Script> scripts)
    {
        if (scripts == null)
        {
            throw new ModelDataException("Attempt to set null version scripts.");
        }
        // Stored by reference, not copied, after null is refused.
        this.scripts = scripts;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#addScript(com.mitebex.apex.model.scripts.Script)
     */
    public boolean addScript(Script script)
    {
        boolean retVal = false;
        
        // The back-link is set only when the set accepts the script. A script the set already
        // holds, judged by its equals and hashCode, keeps its current link, and false is returned.
        if (getScripts().add(script))
        {
            script.setScriptPackageVersion(this);
            
            retVal = true;
        }
        
        return(retVal);
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#getScript(String, ScriptType)
     */
    public Script getScript( String scriptName, ScriptType type )
    {
        // Trims the requested name but not the stored names, and compares ignoring case; a null
        // scriptName throws NullPointerException at trim. Types must be the same object, checked
        // with ==. When several scripts match, the set's iteration order decides which one is
        // returned.
        scriptName = scriptName.trim();
        
        for (Script script : getScripts())
        {
            if(script.getType() == type &&
                    script.getName().equalsIgnoreCase( scriptName ))
            {
                return script;
            }
        }
        
        return null;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#getScript(String)
     */
    public Script getScript( String scriptName )
    {
        // Same match as the two-argument form without the type test, so a name shared by scripts
        // of different types returns whichever script the set yields first.
        scriptName = scriptName.trim();
        
        for (Script script : getScripts())
        {
            if(script.getName().equalsIgnoreCase( scriptName ))
            {
                return script;
            }
        }
        
        return null;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#getScriptsByType(ScriptType)
     */
    public List<Script> getScriptsByType( ScriptType scriptType )
    {
        // Always returns a new list, empty when nothing matches, in the set's iteration order.
        List<Script> scripts = new ArrayList<Script>();
        
        for ( Script script : getScripts() )
        {
            if ( script.getType() == scriptType )
            {
                scripts.add( script );
            }
        }
        
        return scripts;
    }
    
    
    /**
     * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#getMainScript()
     */
    public Script getMainScript()
    {
        Script script = null;
        
        // The main script is the first PROCESS script the set yields, or null when there is none.
        // With several PROCESS scripts, the choice follows the set's iteration order.
        List<Script> processScripts = getScriptsByType( ScriptType.PROCESS );
        
        if ( processScripts != null && processScripts.size() != 0 )
        {
            script = processScripts.get( 0 );
        }
        
        return script;
    }




	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#getScriptPackageName()
	 */
	public String getScriptPackageName()
	{
		return scriptPackageName;
	}




	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.scripts.ScriptPackageVersion#setScriptPackageName(java.lang.String)
	 */
	public void setScriptPackageName(String scriptPackageName)
	{
		// Plain field, independent of scriptPackage: setting one does not change the other.
		this.scriptPackageName = scriptPackageName;
	}
}
