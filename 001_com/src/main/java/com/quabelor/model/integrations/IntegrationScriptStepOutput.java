package com.quabelor.model.integrations;

/**
 * An output field of a script step.
 */
public class IntegrationScriptStepOutput extends IntegrationScriptStepField
{
	private static final long serialVersionUID = 6613980411572304913L;

	public static final String NAME_FIELD_ID = "scriptStepOutputName";

	@Override
	public String getValidationFieldNameId()
	{
		return NAME_FIELD_ID;
	}
}
