package com.mitebex.apex.model.scripts.actions;

import com.mitebex.apex.model.scripts.actions.variables.ActionVariable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The pattern an action is built from (see {@link ActionFactory}): its name, the script code it evaluates, the
 * shape it is drawn with, and the variables each new action gets a copy of.
 */
public class ActionTemplate implements Serializable {

	private static final long serialVersionUID = -3419863315467204481L;

	private String name;
	private String code;
	private ActionShape shape;
	private List<ActionVariable> variables = new ArrayList<ActionVariable>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ActionShape getShape() {
		return shape;
	}

	public void setShape(ActionShape shape) {
		this.shape = shape;
	}

	public List<ActionVariable> getVariables() {
		if (variables == null) {
			variables = new ArrayList<ActionVariable>();
		}
		return variables;
	}

	public void setVariables(List<ActionVariable> variables) {
		this.variables = variables;
	}
}
