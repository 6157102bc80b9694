/*
 * A condition action that holds two ordered branches of child actions, with its condition
 * expression stored as its Condition variable. Adding a child makes this action the child's parent
 * and container, so the child's getNextAction comes back here. getNextAction then walks the
 * child's branch. At the end of a branch it either returns this action when isLoop is set or hands
 * over to this action's own container.
 */
package com.mitebex.apex.model.scripts.actions;

import com.mitebex.apex.model.scripts.actions.variables.ActionStringVariable;
import com.mitebex.foundation.exceptions.FoundationRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A condition that is tested, then one of two sets of actions is executed.
 */
public class ConditionalAction extends Action implements ActionContainer
{

	private static final long serialVersionUID = 6807806197158015629L;

	private static final String NAME_CONDITION = "Condition";

	private List<Action> trueActions;
	private List<Action> falseActions;
	private boolean isLoop =false;

	public ConditionalAction( ActionTemplate actionTemplate )
	{
		super( actionTemplate );
		// Added after the template variables are copied, so it replaces any template variable
		// named Condition; a new condition starts as "$condition == TRUE". The getter and setter
		// below cast this entry to ActionStringVariable.
		ActionStringVariable conditionVar = new ActionStringVariable( ConditionalAction.NAME_CONDITION, "$condition == TRUE" );
		this.getVariables().put( ConditionalAction.NAME_CONDITION, conditionVar );
	}

	public String getConditionExpression()
	{
		return ( (ActionStringVariable)this.getVariables().get( ConditionalAction.NAME_CONDITION ) ).getValue();
	}

	public void setConditionExpression( String conditionExpression )
	{
		( (ActionStringVariable)this.getVariables().get( ConditionalAction.NAME_CONDITION ) ).setValue( conditionExpression );
	}

	private List<Action> getFalseActions()
	{
		if ( this.falseActions == null )
		{ this.falseActions = new ArrayList<Action>(); }
		return this.falseActions;
	}

	public Iterator<Action> getFalseActionIterator()
	{
		return this.getFalseActions().iterator();
	}

	public void clearFalseActions()
	{
		this.getFalseActions().clear();
	}

	public boolean isLoop()
	{
		return this.isLoop;
	}

	/**
	 * Protected, so only subclasses can switch on looping.
	 */
	protected void setLoop( boolean isLoop )
	{
		this.isLoop = isLoop;
	}

	private List<Action> getTrueActions()
	{
		if ( this.trueActions == null )
		{ this.trueActions = new ArrayList<Action>(); }
		return this.trueActions;
	}

	public Iterator<Action> getTrueActionIterator()
	{
		return this.getTrueActions().iterator();
	}

	public void clearTrueActions()
	{
		this.getTrueActions().clear();
	}

	public boolean isEmptyTrueActions()
	{
		return this.getTrueActions().isEmpty();
	}

	/**
	 * Setting the container before adding makes the child's navigation route back to this action.
	 */
	public void addTrueAction( Action action )
	{
		action.setParentAction( this );
		action.setActionContainer( this );
		this.getTrueActions().add( action );
	}

	public void addTrueAction( Action action, int atIndex )
	{
		action.setParentAction( this );
		action.setActionContainer( this );
		this.getTrueActions().add( atIndex, action );
	}

	public void addFalseAction( Action action )
	{
		action.setParentAction( this );
		action.setActionContainer( this );
		this.getFalseActions().add( action );
	}

	public boolean isEmptyFalseActions()
	{
		return this.getFalseActions().isEmpty();
	}

	public void addFalseAction( Action action, int atIndex )
	{
		action.setParentAction( this );
		action.setActionContainer( this );
		this.getFalseActions().add( atIndex, action );
	}

	/**
	 * Example with true branch [A, B]: next(A) is B, and next(B) is this action when looping, so
	 * the condition is tested again, or otherwise the action after this one in its own container.
	 * The false branch never loops. lastIndexOf places a repeated action at its last occurrence.
	 * An action in neither list raises FoundationRuntimeException, and one found in both is
	 * treated as part of the true branch.
	 */
	public Action getNextAction( Action currentAction )
	{
		Action retAction = null;
		if ( this.getTrueActions().contains( currentAction ) )
		{
			if ( this.isLoop() )
			{
				int index = this.getTrueActions().lastIndexOf( currentAction );
				if ( index >= this.getTrueActions().size() - 1 )
				{
					retAction = this;
				}
				else
				{
					retAction = this.getTrueActions().get( index + 1 );
				}
			}
			else
			{
				int index = this.getTrueActions().lastIndexOf( currentAction );
				if ( index >= this.getTrueActions().size() - 1 )
				{
					// The inherited getNextAction asks this action's own container, so leaving a
					// nested branch climbs one level at a time.
					retAction = this.getNextAction();
				}
				else
				{
					retAction = this.getTrueActions().get( index + 1 );
				}
			}
		}
		else if ( this.getFalseActions().contains( currentAction ) )
		{
			int index = this.getFalseActions().lastIndexOf( currentAction );
			if ( index >= this.getFalseActions().size() - 1 )
			{
				retAction = this.getNextAction();
			}
			else
			{
				retAction = this.getFalseActions().get( index + 1 );
			}
		}
		else
		{
			throw new FoundationRuntimeException( "Container doesn't contain action:" + currentAction );
		}
		return retAction;
	}

}
