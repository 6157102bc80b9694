/*
 * Pairs a qualified key with a list of string values, and most constructors and setters store a
 * single value. The four-argument constructor builds the qualified key from an unqualified key,
 * node id and component type. getUnqualifiedParameter removes that qualification and passes the
 * same values on. getValue reads the first value or the text UNKNOWN, and unsaved equality and
 * hashing use only the key.
 */
package com.mitebex.apex.model.config;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;

import java.util.ArrayList;
import java.util.List;

public class QualifiedConfigurationParameter extends AlarmPointAuditableModelObject
{
	private static final long serialVersionUID = -7520392241604227651L;

	private QualifiedConfigurationParameterKey key;
	private List<String> values;

	public QualifiedConfigurationParameter()
	{
		this.values = new ArrayList<String>();
	}

	public QualifiedConfigurationParameter(QualifiedConfigurationParameterKey key)
	{
		this.key = key;
		this.values = new ArrayList<String>();
	}

	public QualifiedConfigurationParameter(QualifiedConfigurationParameterKey key, String value)
	{
		this.key = key;
		this.values = new ArrayList<String>();
		this.values.add(value);
	}

	/**
	 * Fills a new key through its setters and stores null arguments as given.
	 */
	public QualifiedConfigurationParameter(ConfigurationParameterKey key, Long nodeId, ComponentType componentType, String value)
	{
		QualifiedConfigurationParameterKey qualifiedKey = new QualifiedConfigurationParameterKey();
		qualifiedKey.setParameterKey(key);
		qualifiedKey.setNodeId(nodeId);
		qualifiedKey.setComponentType(componentType);
		this.key = qualifiedKey;
		this.values = new ArrayList<String>();
		this.values.add(value);	
	}

	public ConfigurationParameter getUnqualifiedParameter()
	{
		// If key is null, as after the no-arg constructor, this throws NullPointerException.
		return new ConfigurationParameter(this.getKey().getParameterKey(), this.getValues());
	}
	public QualifiedConfigurationParameterKey getKey()
	{
		return key;
	}

	public List<String> getValues()
	{
		return values;
	}

	public String getValue()
	{
		// A null list, reachable through setValues(null), or an empty list yields "UNKNOWN" rather
		// than null; values after index 0 are ignored.
		if(this.getValues() == null || this.getValues().isEmpty()) 
			return "UNKNOWN";
		
		return this.getValues().get(0);	
	}

	public void setKey(QualifiedConfigurationParameterKey key)
	{
		this.key = key;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show through getValues().
	 */
	public void setValues(List<String> values)
	{
		this.values = values;
	}
	
	/**
	 * Replaces the list instead of clearing it, so a list passed earlier to setValues is left
	 * untouched.
	 */
	public void setValue(String value)
	{
		this.values = new ArrayList<String>();
		this.values.add(value);
	}
	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass()
	{
		return QualifiedConfigurationParameter.class;
	}

	@Override
	protected boolean unsavedEquals(AlarmPointModelObject that) 
	{
		// Another type throws ClassCastException, and a null key here throws NullPointerException,
		// while unsavedHashCode returns 0 for it.
		QualifiedConfigurationParameter other = (QualifiedConfigurationParameter) that;
		return (key.equals(other.key));
	}

	@Override
	protected int unsavedHashCode() 
	{
		// Values take no part in the hash, which matches unsavedEquals.
		return key == null ? 0 : key.hashCode();
	}
}
