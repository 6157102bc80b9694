/*
 * A plain data holder for one script step of an application's integrations. It carries the step's
 * name, description, script code, endpoint label and auth type, plus its ordered input and output
 * field lists. It takes part in auditing through the webUpdated timestamp required by
 * AuditableModelObject.
 */
package com.quabelor.model.integrations;

import com.mitebex.apex.model.AuditableModelObject;
import com.quabelor.reb.helper.AbstractModelWithId;

import java.util.List;
import java.util.UUID;

public class IntegrationScriptStep extends AbstractModelWithId
    implements AuditableModelObject
{
	private static final long serialVersionUID = -7533064110857016943L;

	/**
	 * Form field id that IntegrationValidator.validateName(IntegrationScriptStep) attaches its
	 * result to.
	 */
	public static final String NAME_FIELD_ID = "scriptStepName";
	/**
	 * Upper bound on name length; validateName reports EXCEEDED_MAX_CHARS_LENGTH with this value
	 * when a name is longer.
	 */
	public static final int NAME_MAX_CHARS = 2000;

	/**
	 * A boxed Long, so it can be null before the step is tied to an application, unlike
	 * IntegrationSharedFunction's primitive long.
	 */
	private Long applicationId;
	private String name;
	private String description;
	private String scriptCode;
	private Long webUpdated;
	private UUID uuid;
	private String builtInType;
	/**
	 * New steps start as "PLAN" unless a caller sets another type.
	 */
	private String stepType = "PLAN";
	private String icon;
	private String endpointLabel;
	/**
	 * Kept with endpointLabel so the step records which endpoint and auth scheme it expects.
	 */
	private AuthenticationType endpointAuthType;
	/**
	 * Each IntegrationScriptStepField can hold a back-reference to its owning step, so these lists
	 * and those references should be kept consistent by callers.
	 */
	private List<IntegrationScriptStepInput> inputs;
	private List<IntegrationScriptStepOutput> outputs;

	public Long getApplicationId()
	{
		return applicationId;
	}

	public void setApplicationId(Long applicationId)
	{
		this.applicationId = applicationId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getScriptCode()
	{
		return scriptCode;
	}

	public void setScriptCode(String script_code)
	{
		this.scriptCode = script_code;
	}

	public UUID getUuid()
	{
		return uuid;
	}

	public void setUuid(UUID uuid)
	{
		this.uuid = uuid;
	}

	public String getBuiltInType()
	{
		return builtInType;
	}

	public void setBuiltInType(String builtInType)
	{
		this.builtInType = builtInType;
	}

	public String getStepType()
	{
		return stepType;
	}

	public void setStepType(String stepType)
	{
		this.stepType = stepType;
	}

	public String getIcon()
	{
		return icon;
	}

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public String getEndpointLabel()
	{
		return endpointLabel;
	}

	public void setEndpointLabel(String endpointLabel)
	{
		this.endpointLabel = endpointLabel;
	}

	public AuthenticationType getEndpointAuthType()
	{
		return endpointAuthType;
	}

	public void setEndpointAuthType(AuthenticationType endpointAuthType)
	{
		this.endpointAuthType = endpointAuthType;
	}

	public List<IntegrationScriptStepInput> getInputs()
	{
		return inputs;
	}

	public void setInputs(List<IntegrationScriptStepInput> inputs)
	{
		this.inputs = inputs;
	}

	public List<IntegrationScriptStepOutput> getOutputs()
	{
		return outputs;
	}

	public void setOutputs(List<IntegrationScriptStepOutput> outputs)
	{
		this.outputs = outputs;
	}

	/**
	 * Last-update timestamp required by AuditableModelObject; this class only stores it and never
	 * sets it itself.
	 */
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
