/*
 * Keeps an ordered list of other action variables under one name, reported as type LIST, with
 * lookup by exact name. Entries may be of any ActionVariable type, including nested lists, and add
 * does not check for repeated names.
 */
package com.mitebex.apex.model.scripts.actions.variables;

import com.mitebex.foundation.FoundationObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActionListVariable extends FoundationObject  implements ActionVariable, Serializable {

	private static final long serialVersionUID = -9202731006265388975L;
	
	private String name = "";
	private List<ActionVariable> list = new ArrayList<ActionVariable>();
	
	public ActionListVariable(String name) {
		setName(name);
	}
	
	public boolean hasName() {
		if (getName().trim().equals("")) {
			return false;
		}
		return true;
	}
	
	@Override
	public void setName(String name) {
		if (name != null) {
			this.name = name;
		}		
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	/**
	 * Shorthand that wraps the pair in an ActionStringVariable before appending it.
	 */
	public void add(String name, String value) {
		add(new ActionStringVariable(name, value));
	}
	
	public void add(ActionVariable var) {
		getList().add(var);
	}
	
	/**
	 * List.remove(Object) drops only the first element equal to var, if there is one.
	 */
	public void remove(ActionVariable var) {
		getList().remove(var);
	}
	
	public int getVariableCount() {
		return getList().size();
	}
	
	public Iterator<ActionVariable> getVariables() {
		return getList().iterator();
	}
	
	/**
	 * Matches by exact, case-sensitive name; String.compareTo throws NullPointerException when
	 * variableName is null.
	 */
	public boolean hasVariable(String variableName) {
		for (ActionVariable var : getList()) {
			if (var.getName().compareTo(variableName) == 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With duplicate names the first one in list order wins, and null means no match.
	 */
	public ActionVariable getVariable(String variableName) {
		ActionVariable retVar = null;
		for (ActionVariable var : getList()) {
			if (var.getName().compareTo(variableName) == 0) {
				retVar = var;
				break;
			}
		}
		return retVar;
	}
	
	/**
	 * Returns the live list, so changes made through it alter this variable.
	 */
	public List<ActionVariable> getList() {
		return list;
	}
	
	public int size() {
		return getList().size();
	}

	/**
	 * Each entry is copied through its own clone, so nested lists are copied entry by entry.
	 */
	@Override
	public ActionListVariable clone() {
		ActionListVariable clone = new ActionListVariable(getName());
		for (ActionVariable var : getList()) {
			clone.add(var.clone());
		}
		
		return clone;
	}

	@Override
	public ActionVariableType getType() {
		return ActionVariableType.LIST;
	}
	
	/**
	 * Entries are reset in place and stay in the list, so size() is unchanged.
	 */
	@Override
	public void clear() {
		for (ActionVariable var : list) {
			var.clear();
		}		
	}
}
