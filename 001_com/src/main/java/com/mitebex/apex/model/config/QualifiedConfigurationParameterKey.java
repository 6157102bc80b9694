/*
 * Pairs a configuration parameter key with optional qualifiers (a node id, a host and a component
 * type) that narrow where it applies. Unset qualifiers stay null, and the has methods report
 * presence with a plain null test.
 */
package com.mitebex.apex.model.config;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.ComponentType;

import java.util.List;

public class QualifiedConfigurationParameterKey extends AlarmPointObject
{
	private ConfigurationParameterKey parameterKey;
	private Long nodeId;
	private String host;
	private ComponentType componentType;

	public ComponentType getComponentType()
	{
		return componentType;
	}

	public void setComponentType(ComponentType componentType)
	{
		this.componentType = componentType;
	}

	public boolean hasComponentType()
	{
		return getComponentType() != null;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public ConfigurationParameterKey getParameterKey()
	{
		return parameterKey;
	}

	public void setParameterKey(ConfigurationParameterKey parameterKey)
	{
		this.parameterKey = parameterKey;
	}

	public Long getNodeId()
	{
		return this.nodeId;
	}

	public void setNodeId(Long nodeId)
	{
		this.nodeId = nodeId;
	}

	public boolean hasNodeId()
	{
		return this.getNodeId() != null;
	}

	/**
	 * Passes the parameter key and all three qualifiers, in that order, to createEquatesList; a
	 * qualifier that is unset goes in as null rather than being left out.
	 */
	public List<Object> registerMyEquates()
	{
		return createEquatesList(new Object[] { getParameterKey(), getNodeId(),
				getHost(), getComponentType() });
	}
}
