/*
 * Kinds of value an action variable can report through getType.
 */
package com.mitebex.apex.model.scripts.actions.variables;

public enum ActionVariableType {
	SCRIPT,
	BOOLEAN,
	DROP_DOWN,
	DATE_TIME,
	FLOAT,
	INTEGER,
	LIST,
	STRING;

}
