package com.mitebex.apex.model.scripts;

import com.mitebex.apex.model.scripts.actions.Action;
import com.mitebex.apex.model.scripts.actions.ActionContainer;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScript;

import java.util.Iterator;
import java.util.List;

/**
 * The interface for a script.
 */
public interface Script extends ActionContainer
{

	/**
	 * Walks the script's top-level actions in order.
	 */
	public Iterator<Action> getActionIterator();

	public String getCode();

	public void setCode( String code );

	public void setActions( List<Action> actions );

	public long getId();

	public void setId( long id );

	public String getName();

	public void setName( String name );

	public String getNotes();

	public void setNotes( String notes );

	public ScriptType getType();

	public void setType( ScriptType scriptType );

	public void addAction( Action action );

	/**
	 * Inserts at the given position in the script's action list.
	 */
	public void addAction( Action action, int atIndex );
	
	/**
	 * Verbose output adds header and end comment lines around each action.
	 */
	public String generateInvoqScript(boolean useVerbose);
	
	/**
	 * Returns the action that follows the given one within this script.
	 */
	public Action getNextAction(Action currentAction);

	public InvoqScript getInvoqScript();

	/**
     * Returns the Script's parent - the ScriptPackageVersion
     * @return parentScriptPackageVersion
     */
    public ScriptPackageVersion getScriptPackageVersion();

    /**
     * Sets the Script's parent - the ScriptPackageVersion
     * @param scriptPackageVersion
     */
    public void setScriptPackageVersion( ScriptPackageVersion scriptPackageVersion );

    /**
     * Optional method to generate any metadata for the process.
     * THis outputs a string in XML format but since there can
     * be multiple metadata objects, it doesn't output an XML file.
     * @return xml representation of the metadata as a string.
     */
    public String generateMetaData();

}
