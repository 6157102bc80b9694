/*
 * A fixed end-marker action built from its own in-code template instead of ActionFactory; its id
 * and name are both END, its code is ##### and its shape is CIRCLE.
 */
package com.mitebex.apex.model.scripts.actions;

import bsh.Interpreter;

public class EndAction extends Action
{

	private static final long serialVersionUID = -1382284737924032898L;

	public static final String END_ACTION_CODE = "#####";
	public static final String END_ACTION_NAME = "END";
	
	public EndAction()
	{
		super(EndAction.createEndActionTemplate());
		this.setId(Action.END_ACTION_ID);
		this.setName(EndAction.END_ACTION_NAME);
	}
	
	private static ActionTemplate createEndActionTemplate()
	{
		ActionTemplate endActionTemplate = new ActionTemplate();
		endActionTemplate.setCode(EndAction.END_ACTION_CODE);
		endActionTemplate.setName(EndAction.END_ACTION_NAME);
		endActionTemplate.setShape(ActionShape.CIRCLE);
		return endActionTemplate;
	}
	
	/**
	 * Ignores the interpreter and the verbose flag and always returns the same marker line.
	 */
	@Override
	public String generateInvoqScript(Interpreter interpreter, boolean useVerbose)
	{
		StringBuffer actionBuffer = new StringBuffer();
		actionBuffer.append("#----END----#\n");
		return actionBuffer.toString();
	}

	/**
	 * Returns a new EndAction; this one's notes and variable values are not copied.
	 */
	public EndAction clone()
	{
		EndAction endAction = new EndAction();
		return endAction;
	}
}
