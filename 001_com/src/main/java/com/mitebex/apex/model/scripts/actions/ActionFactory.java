/*
 * Loads action templates and builds actions from them. On the first getInstance call, the
 * constructor takes the files FileUtilities.listFiles returns for a pattern matching names ending
 * in .xml, in assets/resources/actionTemplates/ relative to the working directory. It reads each
 * file as UTF-8 XML, turns it into an ActionTemplate through one shared XStream, and stores it by
 * name. createAction then builds IF and WHILE actions directly and all others from a stored
 * template, giving each a random UUID id. Read failures surface as ModelDataException.
 */
package com.mitebex.apex.model.scripts.actions;

import com.mitebex.apex.model.exceptions.ModelDataException;
import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.model.scripts.ScriptType;
import com.mitebex.apex.model.scripts.actions.variables.ActionBooleanVariable;
import com.mitebex.apex.model.scripts.actions.variables.ActionDateTimeVariable;
import com.mitebex.apex.model.scripts.actions.variables.ActionDropDownVariable;
import com.mitebex.apex.model.scripts.actions.variables.ActionFloatVariable;
import com.mitebex.apex.model.scripts.actions.variables.ActionIntegerVariable;
import com.mitebex.apex.model.scripts.actions.variables.ActionListVariable;
import com.mitebex.apex.model.scripts.actions.variables.ActionScriptVariable;
import com.mitebex.apex.model.scripts.actions.variables.ActionStringVariable;
import com.mitebex.apex.model.scripts.actions.variables.ActionVariableType;
import com.mitebex.apex.model.scripts.invoqscript.ScriptImpl;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageImpl;
import com.mitebex.apex.model.scripts.invoqscript.ScriptPackageVersionImpl;
import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.component.variables.ListVariable;
import com.mitebex.foundation.component.variables.StringVariable;
import com.mitebex.foundation.utility.FileUtilities;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ActionFactory extends FoundationObject
{
	/**
	 * These strings are the XML element names that configureAliases maps to classes, so template
	 * and script XML uses them instead of full class names.
	 */
	public static final String ACTION = "action";
	public static final String ACTION_CONDITION = "actionCondition";
	public static final String ACTION_TEMPLATE = "actionTemplate";
	public static final String SCRIPT = "script";
	public static final String SCRIPT_PACKAGE = "scriptPackage";
	public static final String SCRIPT_PACKAGE_TYPE = "scriptPackageType";
	public static final String SCRIPT_PACKAGE_VERSION = "scriptPackageVersion";
	public static final String SCRIPT_PACKAGE_VERSION_STATUS = "scriptPackageVersionStatus";
	public static final String SCRIPT_TYPE = "scriptType";
	public static final String STRING_VARIABLE = "variable";
	public static final String LIST_VARIABLE = "variableList";
	public static final String ACTION_STRING_VARIABLE = "actionStringVariable";
	public static final String ACTION_BOOLEAN_VARIABLE = "actionBooleanVariable";
	public static final String ACTION_INTEGER_VARIABLE = "actionIntegerVariable";
	public static final String ACTION_FLOAT_VARIABLE = "actionFloatVariable";
	public static final String ACTION_DATE_TIME_VARIABLE = "actionDateTimeVariable";
	public static final String ACTION_DROP_DOWN_VARIABLE = "actionDropDownVariable";
	public static final String ACTION_SCRIPT_VARIABLE = "actionScriptVariable";
	public static final String ACTION_LIST_VARIABLE = "actionVariableList";
	public static final String ACTION_VARIABLE_TYPE = "actionVariableType";
	
	/**
	 * Keyed by template name; a later template with the same name replaces an earlier one because
	 * put overwrites. Created lazily by getActionTemplates.
	 */
	private Map<String, ActionTemplate> actionTemplates;
	/**
	 * Static and shared by every caller of getXstream; it is built once with its security rules
	 * and aliases.
	 */
	private static XStream xstream;

	/**
	 * Set by the first getInstance call that completes; later calls return the same object, so
	 * templates are loaded only once.
	 */
	private static ActionFactory instance = null;
    
	protected ActionFactory()
	{
		File path = new File("assets/resources/actionTemplates/");
		// Empty default that is always replaced by the listing unless the constructor throws
		// first.
		File[] templateFiles = new File[0];
        try
        {
            templateFiles = FileUtilities.listFiles(path, ".*\\.xml");
        }
        catch (IOException e)
        {
            // ModelDataException can leave the constructor without a throws clause, so getInstance
            // fails, instance stays null and the next call retries the load.
            throw new ModelDataException(e);
        }
		for(File file : templateFiles)
		{
			addActionTemplate(file);
		}
	}

	public static ActionFactory getInstance()
	{
		if (instance == null)
		{
			instance = new ActionFactory();
		}
		return instance;
	}
	
	/**
	 * Each alias ties an XML element name to a class; for example an <actionTemplate> element is
	 * read as ActionTemplate and <scriptPackage> as ScriptPackageImpl. Renaming a constant changes
	 * which XML can be read.
	 */
	private static void configureAliases(XStream xstream)
	{
		xstream.alias(ACTION, Action.class); 
		xstream.alias(ACTION_TEMPLATE, ActionTemplate.class); 
		xstream.alias(SCRIPT, ScriptImpl.class); 
		xstream.alias(SCRIPT_PACKAGE, ScriptPackageImpl.class); 
		xstream.alias(SCRIPT_PACKAGE_TYPE, ScriptPackageType.class); 
		xstream.alias(SCRIPT_PACKAGE_VERSION, ScriptPackageVersionImpl.class); 
		xstream.alias(SCRIPT_PACKAGE_VERSION_STATUS, ScriptPackageVersionStatus.class); 
		xstream.alias(SCRIPT_TYPE, ScriptType.class); 
		xstream.alias(STRING_VARIABLE, StringVariable.class); 
		xstream.alias(LIST_VARIABLE, ListVariable.class); 
		xstream.alias(ACTION_STRING_VARIABLE, ActionStringVariable.class); 
		xstream.alias(ACTION_INTEGER_VARIABLE, ActionIntegerVariable.class); 
		xstream.alias(ACTION_BOOLEAN_VARIABLE, ActionBooleanVariable.class); 
		xstream.alias(ACTION_DATE_TIME_VARIABLE, ActionDateTimeVariable.class); 
		xstream.alias(ACTION_DROP_DOWN_VARIABLE, ActionDropDownVariable.class); 
		xstream.alias(ACTION_FLOAT_VARIABLE, ActionFloatVariable.class);
		xstream.alias(ACTION_SCRIPT_VARIABLE, ActionScriptVariable.class);
		xstream.alias(ACTION_LIST_VARIABLE, ActionListVariable.class);
		xstream.alias(ACTION_VARIABLE_TYPE, ActionVariableType.class);
	}

    /**
     * An iterator over all ActionTemplates
     */
	public Iterator<ActionTemplate> getActionTemplatesIterator()
	{
		return getActionTemplates().values().iterator();
	}
	
	private Map<String, ActionTemplate> getActionTemplates()
	{
		if(actionTemplates == null)
			actionTemplates = new HashMap<String, ActionTemplate>();
		return actionTemplates;
	}
	
	public void addActionTemplate(ActionTemplate template)
	{
		getActionTemplates().put(template.getName(), template);
	}
	
	public void addActionTemplate(String templateString)
	{
		// The cast requires the XML root to map to ActionTemplate; any other root type raises
		// ClassCastException. The template is stored under the name inside the XML, not under the
		// file name.
		ActionTemplate template = createActionTemplateFromXML(templateString);
		getActionTemplates().put(template.getName(), template);
	}
	
	public void addActionTemplate(File path)
	{
		String templateString = "";
        try
        {
            // The whole file is read into one string before parsing; a read error is wrapped in
            // ModelDataException.
            templateString = FileUtilities.read(path, "UTF-8");
        }
        catch (IOException e)
        {
            throw new ModelDataException(e);
        }   
		addActionTemplate(templateString);
	}
	
	/**
	 * "IF" and "WHILE" are matched in any case and checked first, so they build IfAction or
	 * WhileAction without a template. Any other name must match a stored template name exactly,
	 * case included, and an unknown name returns null. For example, "if" gives an IfAction, while
	 * "MyTemplate" does not find a template stored as "myTemplate".
	 */
	public Action createAction(String actionTemplateName)
	{
		Action retAction = null;
		String id = UUID.randomUUID().toString();
		if(actionTemplateName.equalsIgnoreCase("IF"))
		{
			IfAction ifAction = new IfAction();
			ifAction.setId(id);
			retAction = ifAction;
		}else if(actionTemplateName.equalsIgnoreCase("WHILE")){
			WhileAction whileAction = new WhileAction();
			whileAction.setId(id);
			retAction = whileAction;
		}else if (getActionTemplates().containsKey(actionTemplateName))
		{
			ActionTemplate template = getActionTemplates().get(actionTemplateName);
			// The Action constructor copies name, code, shape and cloned variables from the
			// template.
			retAction = new Action(template);
			retAction.setId(id);
		}
		return retAction;
	}

	public static XStream getXstream()
	{
		// Built on first use; configureAliases must run on the same instance that parses
		// templates.
		if(xstream == null)
		{
			xstream = new XStream();
			// Applies XStream's default security and then allows only com.mitebex types, so
			// XML naming any other class is rejected.
			XStream.setupDefaultSecurity(xstream);
			xstream.allowTypesByWildcard(new String[] { "com.mitebex.**" });
			configureAliases(xstream);
		}
		return xstream;
	}
	
	private ActionTemplate createActionTemplateFromXML(String xmlString)
	{
		return (ActionTemplate)getXstream().fromXML(xmlString);
	}

}
