/*
 * Lets an action ask whatever holds it for the action that follows.
 */
package com.mitebex.apex.model.scripts.actions;

public interface ActionContainer
{
	public Action getNextAction(Action currentAction);
}
