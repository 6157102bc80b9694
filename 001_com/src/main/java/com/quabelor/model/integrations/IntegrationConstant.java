package com.quabelor.model.integrations;

import com.mitebex.apex.model.AuditableModelObject;
import com.quabelor.reb.helper.AbstractModelWithId;

/**
 * A named value of an integration application, given to its scripts as "constants"; name,
 * description and value lengths are checked by IntegrationValidator.
 */
public class IntegrationConstant extends AbstractModelWithId
    implements AuditableModelObject
{
	private static final long serialVersionUID = 3305920954416870187L;

	private long applicationId;
	private String name;
	private String description;
	private String value;
	private Long webUpdated;

	public long getApplicationId()
	{
		return applicationId;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String getValue()
	{
		return value;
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
