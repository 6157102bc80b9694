package com.quabelor.model.integrations;

/**
 * An input field of a script step.
 */
public class IntegrationScriptStepInput extends IntegrationScriptStepField
{
	private static final long serialVersionUID = -2047335012897463107L;

	public static final String NAME_FIELD_ID = "scriptStepInputName";

	@Override
	public String getValidationFieldNameId()
	{
		return NAME_FIELD_ID;
	}
}
