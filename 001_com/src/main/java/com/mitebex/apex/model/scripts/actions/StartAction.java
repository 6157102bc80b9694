/*
 * Marks the entry point of a generated script: a circle-shaped action whose id and name are both
 * fixed to "START" and whose template code is the label "main:\n". Its script is an optional
 * header, a "#----START----#" banner line, then the action's code.
 */
package com.mitebex.apex.model.scripts.actions;

import bsh.Interpreter;

public class StartAction extends Action {

	private static final long serialVersionUID = 6121067722726500200L;
	
	public static final String START_ACTION_CODE = "main:\n";
	public static final String START_ACTION_NAME = "START";
	
	public StartAction() {
		super(createStartActionTemplate());
		// Setting the id here gives every start action the same id, "START", which the verbose
		// header then prints.
		setId(START_ACTION_NAME);
		setName(START_ACTION_NAME);
	}
	
	private static ActionTemplate createStartActionTemplate() {
		ActionTemplate startActionTemplate = new ActionTemplate();		
		startActionTemplate.setCode(START_ACTION_CODE);
		startActionTemplate.setName(START_ACTION_NAME);
		startActionTemplate.setShape(ActionShape.CIRCLE);
		return startActionTemplate;
	}
	
	private String createActionHeaderComments() {
		StringBuffer commentBuffer = new StringBuffer();
		commentBuffer.append("#----");
		commentBuffer.append("ACTION ID:");
		commentBuffer.append(getId());
		commentBuffer.append(" NAME:");
		commentBuffer.append(getName());
		commentBuffer.append("----#");
		commentBuffer.append("\n");
		return commentBuffer.toString();
	}

	@Override
	public String generateInvoqScript(Interpreter interpreter, boolean useVerbose) {
		StringBuffer actionBuffer = new StringBuffer();
		
		if (useVerbose) {
			actionBuffer.append(createActionHeaderComments());
		}
					
		actionBuffer.append("#----START----#");
		actionBuffer.append("\n");
		// getCode() comes from the Action base, and no child actions are rendered.
		actionBuffer.append(getCode());		
		return actionBuffer.toString();
	}
	
	/**
	 * A fresh instance already carries the fixed id, name and template, so nothing needs copying.
	 */
	@Override
	public StartAction clone() {
		return new StartAction();
	}

}
