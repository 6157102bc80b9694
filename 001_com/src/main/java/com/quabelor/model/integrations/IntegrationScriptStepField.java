/*
 * Shared base for a script step's input and output fields: each field has a UUID, a name, a
 * position within its step and a link back to the owning IntegrationScriptStep. Subclasses supply
 * the validation field id, so validation messages can point at the right form field. The
 * webUpdated timestamp is kept for auditing.
 */
package com.quabelor.model.integrations;

import com.mitebex.apex.model.AuditableModelObject;
import com.quabelor.reb.helper.AbstractModelWithId;

import java.util.UUID;

public abstract class IntegrationScriptStepField extends AbstractModelWithId
	implements AuditableModelObject
{
	private static final long serialVersionUID = 7778261639437715194L;

	private UUID uuid;
	private IntegrationScriptStep scriptStep;
	private String name;
	/**
	 * Order of the field within its step; a boxed Integer, so it may be null until assigned.
	 */
	private Integer position;
	private Long webUpdated;

	/**
	 * Each concrete field type returns the form field id used when reporting validation errors.
	 */
	public abstract String getValidationFieldNameId();

	public UUID getUuid()
	{
		return uuid;
	}

	public void setUuid(UUID uuid)
	{
		this.uuid = uuid;
	}

	public IntegrationScriptStep getScriptStep()
	{
		return scriptStep;
	}

	public void setScriptStep(IntegrationScriptStep scriptStep)
	{
		this.scriptStep = scriptStep;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Integer getPosition()
	{
		return position;
	}

	public void setPosition(Integer position)
	{
		this.position = position;
	}

	@Override
	public Long getWebUpdated()
	{
		return this.webUpdated;
	}

	@Override
	public void setWebUpdated(Long webUpdated)
	{
		this.webUpdated = webUpdated;
	}
}
