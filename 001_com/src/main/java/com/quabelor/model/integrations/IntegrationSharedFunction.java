/*
 * A named block of script code held by an application, with an audit timestamp. Its name is
 * checked by IntegrationValidator using NAME_FIELD_ID and NAME_MAX_CHARS.
 */
package com.quabelor.model.integrations;

import com.mitebex.apex.model.AuditableModelObject;
import com.quabelor.reb.helper.AbstractModelWithId;

public class IntegrationSharedFunction extends AbstractModelWithId
    implements AuditableModelObject
{
	private static final long serialVersionUID = -8233014110657006921L;

	public static final String NAME_FIELD_ID = "sharedFunctionName";
	public static final int NAME_MAX_CHARS = 2000;

	/**
	 * A primitive long, so an unset application id reads as 0 rather than null.
	 */
	private long applicationId;
	private String name;
	private String scriptCode;
	private Long webUpdated;

	public long getApplicationId()
	{
		return applicationId;
	}

	public void setApplicationId(long applicationId)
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

	public String getScriptCode()
	{
		return scriptCode;
	}

	public void setScriptCode(String script_code)
	{
		this.scriptCode = script_code;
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
