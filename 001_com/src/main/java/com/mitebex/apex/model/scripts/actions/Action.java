/*
 * Builds a script step from an ActionTemplate and turns it into InvoqScript text. The step takes
 * the template's name, code and shape plus a clone of each template variable, then runs its code
 * in a BeanShell interpreter to produce that text. Each action keeps the ActionContainer that
 * holds it, and getNextAction asks that container for the following step, so the container must be
 * set before navigating. clone goes back through ActionFactory, rebuilding the action from its
 * template name.
 */
package com.mitebex.apex.model.scripts.actions;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.mitebex.apex.model.scripts.actions.variables.ActionVariable;
import com.mitebex.foundation.FoundationObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Action extends FoundationObject implements Serializable
{
	private static final long serialVersionUID = 6622624955089681787L;
	
	public static final String START_ACTION_ID = "START";
	public static final String END_ACTION_ID = "END";
	
	private String id;
	private String name;
	private Map<String, ActionVariable> variables;
	private String code;
	private String notes;
	private String templateName;
	private ActionShape shape;
	private Action parentAction;
	private ActionContainer actionContainer;	

	protected Action(ActionTemplate actionTemplate)
	{
		this.setTemplateName(actionTemplate.getName());
		this.setName(actionTemplate.getName());
		this.setCode(actionTemplate.getCode());
		this.setShape(actionTemplate.getShape());
		// The map is freshly created by getVariables, so each template variable is added as its
		// clone, keyed by that variable's own name.
		if(getVariables().isEmpty())
		{
			for(ActionVariable templateVariable : actionTemplate.getVariables())
			{
				ActionVariable newVariable = templateVariable.clone();
				getVariables().put(newVariable.getName(), newVariable);
			}
		}
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public ActionShape getShape()
	{
		return shape;
	}

	public void setShape(ActionShape shape)
	{
		this.shape = shape;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public Action getParentAction()
	{
		return parentAction;
	}
	
	public void setParentAction(Action parentAction)
	{
		this.parentAction = parentAction;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}
	
	public String getNotes()
	{
		return notes;
	}
	
	public void setNotes(String notes)
	{
		this.notes = notes;
	}
		
	public String getTemplateName()
	{
		return templateName;
	}

	public void setTemplateName(String templateName)
	{
		this.templateName = templateName;
	}

	public void setActionContainer(ActionContainer actionContainer)
	{
		this.actionContainer = actionContainer;
	}
	
	private ActionContainer getActionContainer()
	{
		return actionContainer;
	}
	
	public Map<String, ActionVariable> getVariables()
	{
		if(variables == null)
		{
			variables = new HashMap<String,ActionVariable>();
		}
		return variables;
	}
	
	public void setVariables(Map<String, ActionVariable> variables)
	{
		this.variables = variables;
	}

	/**
	 * The interpreter gets this action's variable map under the name "variables", evaluates the
	 * action's code and reads back whatever that code left in "invoqScript". In verbose mode the
	 * result is "#----ACTION ID:<id> NAME:<name>----#", the generated text, then "#----Action
	 * END----#"; otherwise it is the text followed by a blank line.
	 */
	public String generateInvoqScript(Interpreter interpreter, boolean useVerbose)
	{
		StringBuffer actionBuffer = new StringBuffer();
		if(useVerbose)
		{
			actionBuffer.append(createActionHeaderComments());
		}
		// Stays empty if evaluation throws, so a failing action adds only its separators; the
		// error is printed to standard output and not rethrown.
		String invoqScript = "";
		try
		{
			interpreter.set("variables", this.getVariables());
			interpreter.eval(this.getCode());
			invoqScript = (String)interpreter.get("invoqScript");
		}
		catch(TargetError e)
		{
			System.out.println("The script or code called by the script threw an exception: " + e.getTarget());
		}
		catch(EvalError e)
		{
			System.out.println("There was an error in evaluating the script:" + e);
		}
        
		actionBuffer.append(invoqScript);
		
		if(useVerbose)
		{
			actionBuffer.append("\n#----Action END----#\n");
		}
		else
			actionBuffer.append("\n\n");
		return actionBuffer.toString();
	}
	
	private String createActionHeaderComments()
	{
		StringBuffer commentBuffer = new StringBuffer();
		commentBuffer.append("#----");
		commentBuffer.append("ACTION ID:");
		commentBuffer.append(getId());
		commentBuffer.append(" NAME:");
		commentBuffer.append(getName());
		commentBuffer.append("----#\n");
		return commentBuffer.toString();
	}
	
	/**
	 * Requires setActionContainer to have been called first; the container decides which action
	 * follows.
	 */
	public Action getNextAction()
	{
		return getActionContainer().getNextAction(this);
	}
	
	/**
	 * The copy is built by ActionFactory from the template name, so it gets a new UUID id, and its
	 * code and shape come from the template rather than from this action. The factory must know
	 * the template name, or createAction returns null. Name, notes and clones of the current
	 * variables are copied; parent and container are not.
	 */
	public Action clone()
	{
		Action clone = ActionFactory.getInstance().createAction(getTemplateName());
		clone.setName(this.getName());
		
		// put overwrites the template's default variable of the same name with this action's
		// current value.
		for (Map.Entry<String, ActionVariable> entry : this.getVariables().entrySet() )
		{
			ActionVariable var = entry.getValue();
			clone.getVariables().put(var.getName(), var.clone());
		}
		
		clone.setNotes(this.getNotes());
		return clone;
	}
}
