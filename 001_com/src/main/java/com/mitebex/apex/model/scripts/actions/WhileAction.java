/*
 * Produces the WHILE/ENDWHILE script for a loop step whose body is the true-branch actions of its
 * ConditionalAction base. The condition expression and the children's joined, indented scripts are
 * put into the template with String.replace. The "#----ACTION ID:… NAME:…----#" header is added
 * only when verbose output is asked for. It shares LoopAction's template text, but it sets a
 * diamond shape and does not call setName itself.
 */
package com.mitebex.apex.model.scripts.actions;

import bsh.Interpreter;

import java.util.Iterator;

public class WhileAction extends ConditionalAction {

	private static final long serialVersionUID = -1637625736076449384L;
	
	public static final String CONDITIONAL_EXPRESSION = "%%" + "CONDITIONAL_EXPRESSION" + "%%";
	public static final String TRUE_ACTIONS = "%%" + "TRUE_ACTIONS" + "%%";	
	/**
	 * With condition "i < 3" and one child yielding "i++\n", the output is "WHILE ( i < 3 ) \n
	 * i++\n   \nENDWHILE\n".
	 */
	public static final String WHILE_SCRIPT_TEMPLATE = "WHILE ( " + CONDITIONAL_EXPRESSION + " ) \n" + "  " + TRUE_ACTIONS + "\n" + "ENDWHILE\n";
		
	public static final String actionName = "WHILE";
	
	public WhileAction() {
		super(createWhileTemplate());		
		// setLoop(true) flags the action as a loop in the Action base.
		setLoop(true);
	}
			
	private static ActionTemplate createWhileTemplate() {
		ActionTemplate template = new ActionTemplate();
		template.setCode(WHILE_SCRIPT_TEMPLATE);
		template.setName(actionName);
		template.setShape(ActionShape.DIAMOND);		
		return template;
	}
	
	@Override
	public String generateInvoqScript(Interpreter interpreter, boolean isVerbose) {
			
		StringBuffer actionBuffer = new StringBuffer();
		
		//comments
		if (isVerbose) {
			actionBuffer.append(createActionHeaderComments());
		}
		
		//merge in the code and replace variables with there generated code
		String actionCode = mergeConditionalExpression(WHILE_SCRIPT_TEMPLATE);		
		// The condition is merged before the body; a null condition makes the earlier replace
		// throw NullPointerException.
		actionCode = mergeTrueActions(interpreter, isVerbose, actionCode);
						
		actionBuffer.append(actionCode);
		
		return actionBuffer.toString();
	}

	private String mergeConditionalExpression(String unmergedAction) {
		String conditional = getConditionExpression();
		String mergedAction = unmergedAction.replace(CONDITIONAL_EXPRESSION, conditional);
		return mergedAction;		
	}
	
	private String mergeTrueActions(Interpreter interpreter, boolean isVerbose, String unmergedAction) {
		String mergedAction = unmergedAction.replace(TRUE_ACTIONS, generateTrueActionScript(interpreter, isVerbose));
		return mergedAction;
	}
		
	private String generateTrueActionScript(Interpreter interpreter, boolean isVerbose) {		
		StringBuffer trueActionsScript = new StringBuffer();		
		Iterator<Action> actionIterator = getTrueActionIterator();
		while (actionIterator.hasNext()) {
			Action action = actionIterator.next();			
			String generatedActionScript = action.generateInvoqScript(interpreter, isVerbose);
			generatedActionScript = indentScript(generatedActionScript);
			trueActionsScript.append(generatedActionScript);
		}		
		return trueActionsScript.toString();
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
	
	/**
	 * Padding follows each line break only, so the template's two spaces indent a child's first
	 * line and each later line gets three.
	 */
	private String indentScript(String code) {
		String indentedScript = code.replace("\n", "\n   ");		
		return indentedScript;
	}
		
	/**
	 * Copies the name, notes and condition onto a fresh instance; body actions are not carried
	 * over.
	 */
	@Override
	public WhileAction clone() {
		WhileAction clone = new WhileAction();
		clone.setName(getName());
		clone.setNotes(getNotes());
		clone.setConditionExpression(getConditionExpression());
				
		return clone;
	}
}
