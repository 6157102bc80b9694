/*
 * Renders a WHILE/ENDWHILE loop step by putting the condition expression and the indented scripts
 * of the true-branch children into a fixed template with String.replace. Unlike the other
 * conditional actions here, it always prepends the "#----ACTION ID:… NAME:…----#" header whatever
 * isVerbose says. The flag is only passed on to the children.
 */
package com.mitebex.apex.model.scripts.actions;

import bsh.Interpreter;

import java.util.Iterator;

public class LoopAction extends ConditionalAction {

	private static final long serialVersionUID = -4878736343488324287L;
	public static final String CONDITIONAL_EXPRESSION = "%%" + "CONDITIONAL_EXPRESSION" + "%%";
	public static final String TRUE_ACTIONS = "%%" + "TRUE_ACTIONS" + "%%";
	public static final String LOOP_SCRIPT_TEMPLATE = "WHILE ( " + CONDITIONAL_EXPRESSION + " ) \n" + "  " + TRUE_ACTIONS + "\n" + "ENDWHILE\n";
	
	/**
	 * The instance is named "LOOP" and flagged as a loop, while the template's name keeps a
	 * trailing space, "LOOP ", and the template sets no shape.
	 */
	public LoopAction() {
		super(createLoopTemplate());
		setName("LOOP");
		setLoop(true);
	}
			
	private static ActionTemplate createLoopTemplate() {
		ActionTemplate template = new ActionTemplate();
		template.setCode(LOOP_SCRIPT_TEMPLATE);
		template.setName("LOOP ");
		
		return template;
	}
	
	@Override
	public String generateInvoqScript(Interpreter interpreter, boolean isVerbose) {
			
		StringBuffer actionBuffer = new StringBuffer();
		
		//comments
		actionBuffer.append(createActionHeaderComments());
		
		//merge in the code and replace variables with there generated code
		String actionCode = mergeConditionalExpression(LOOP_SCRIPT_TEMPLATE);		
		// The condition has already been merged before the body is; a null condition makes that
		// replace throw NullPointerException.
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
	
	/**
	 * Each child's text is indented and appended in iterator order; with no children the body line
	 * is just two spaces.
	 */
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
	 * "x\ny\n" becomes "x\n   y\n   ", so the first line keeps only the template's two-space
	 * prefix.
	 */
	private String indentScript(String code) {
		String indentedScript = code.replace("\n", "\n   ");		
		return indentedScript;
	}
}
