/*
 * Builds the script text for an if/else step by filling a fixed IF/ELSE/ENDIF template.
 * generateInvoqScript can prepend a header line. It then substitutes the condition expression,
 * followed by the joined and indented scripts of the true and false child actions. Each child
 * produces its own text through the same generateInvoqScript call. The placeholders are plain
 * marker strings swapped in with String.replace, so the template constants and the merge methods
 * must use the same markers.
 */
package com.mitebex.apex.model.scripts.actions;

import bsh.Interpreter;

import java.util.Iterator;

public class IfAction extends ConditionalAction {

	private static final long serialVersionUID = 2360860089427690540L;

	public static final String CONDITIONAL_EXPRESSION = "%%" + "CONDITIONAL_EXPRESSION" + "%%";
	public static final String TRUE_ACTIONS = "%%" + "TRUE_ACTIONS" + "%%";
	public static final String FALSE_ACTIONS = "%%" + "FALSE_ACTIONS" + "%%";
	/**
	 * With condition "x > 1", one true child that yields "a=1\n" and no false children, the result
	 * is "IF ( x > 1 ) \n  a=1\n   \nELSE\n  \nENDIF\n".
	 */
	public static final String IF_SCRIPT_TEMPLATE = "IF ( " + CONDITIONAL_EXPRESSION + " ) \n" + "  " + TRUE_ACTIONS + "\n" + "ELSE\n" + "  " + FALSE_ACTIONS + "\n" + "ENDIF\n";
		
	public static final String actionName = "IF";
	
	public IfAction() {
		super(createIfTemplate());		
	}
			
	private static ActionTemplate createIfTemplate() {
		ActionTemplate template = new ActionTemplate();
		template.setCode(IF_SCRIPT_TEMPLATE);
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
		String actionCode = mergeConditionalExpression(IF_SCRIPT_TEMPLATE);		
		// Merging runs the condition first, then the true branch, then the false branch, and each
		// replace swaps every occurrence of its marker in the text built so far. A null condition
		// makes the earlier replace throw NullPointerException.
		actionCode = mergeTrueActions(interpreter, isVerbose, actionCode);
		actionCode = mergeFalseActions(interpreter, isVerbose, actionCode);
						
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
	
	private String mergeFalseActions(Interpreter interpreter, boolean isVerbose, String unmergedAction) {
		String mergedAction = unmergedAction.replace(FALSE_ACTIONS, generateFalseActionScript(interpreter, isVerbose));
		return mergedAction;
	}
	
	/**
	 * Children are rendered in iterator order and joined with no separator, so each child's own
	 * trailing newline divides them; an empty branch yields "".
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
	
	private String generateFalseActionScript(Interpreter interpreter, boolean isVerbose) {
		StringBuffer falseActionsScript = new StringBuffer();
		Iterator<Action> actionIterator = getFalseActionIterator();
		while (actionIterator.hasNext()) {
			Action action = actionIterator.next();
			String generatedActionScript = action.generateInvoqScript(interpreter, isVerbose);
			generatedActionScript = indentScript(generatedActionScript);
			falseActionsScript.append(generatedActionScript);
		}		
		return falseActionsScript.toString();
	}
		
			
	/**
	 * For id "A7" and name "IF" this gives "#----ACTION ID:A7 NAME:IF----#\n".
	 */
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
	 * Only line breaks get padding: "a=1\nb=2\n" becomes "a=1\n   b=2\n   ". The first line
	 * therefore relies on the template's two-space prefix, and the three spaces after the last
	 * break come before the next child's text.
	 */
	private String indentScript(String code) {
		String indentedScript = code.replace("\n", "\n   ");		
		return indentedScript;
	}
		
	/**
	 * The copy starts from a fresh template and takes only the name, notes and condition
	 * expression; the branch actions are not carried over.
	 */
	@Override
	public IfAction clone() {
		IfAction clone = new IfAction();
		clone.setName(getName());
		clone.setNotes(getNotes());
		clone.setConditionExpression(getConditionExpression());
				
		return clone;
	}
}
