package com.mitebex.apex.model.scripts;

import java.util.List;
import java.util.Set;

/**
 * An ordered collection of Scripts and Associated meta-data
 * This object provides for the decoupling of a process definition from the META data,
 * as well as providing a useful grouping construct for releases
 * i.e. all components necessary to declare a version of a process
 * Note: Invoq these objects must be delivered as a single atomic candidate
 */
public interface ScriptPackageVersion extends ScriptPackageVersionMetaData
{
	public void setId( long id );

	public void setRevision( long revision );

	public void setVersion( String version );

	public void setStatus( ScriptPackageVersionStatus status );

	public void setNotes( String notes );

	public ScriptPackage getScriptPackage();

	public void setScriptPackage( ScriptPackage scriptPackage );

	/**
	 * Held as a set; an order is kept only by how callers sort it.
	 */
	public Set<Script> getScripts();
	
	public String getScriptPackageName();
	public void setScriptPackageName(String scriptPackageName);
	
	public void setScripts(Set<Script> scripts);

	public boolean addScript(Script script);

	/**
	 * Looks a script up by both name and type, so two scripts of different types may share a name.
	 */
	public Script getScript(String name, ScriptType scriptType);

	public Script getScript(String name);

	public List<Script> getScriptsByType(ScriptType scriptType);

	/**
	 * Returns the main script if this package has one.
	 */
	public Script getMainScript();

}
