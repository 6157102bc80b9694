/*
 * Holds the shared state of a custom property: name, base type, owning application, person
 * profile, texts, flags and a default value. The default is always stored as a string; subclasses
 * give typed access by overriding getDefaultValue and implementing setDefaultValueFromString, and
 * createPropertyValue builds the matching value object. isDefaultValueSet relies on the
 * overridable getDefaultValue, so each subclass decides what counts as set.
 */
package com.quabelor.reb.client.properties;

import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.helper.AbstractModelWithId;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.helper.UuidGeneratorHelper;

/**
 * A custom property
 */
public abstract class Property extends AbstractModelWithId implements PropertyBasicInfo
{
	private static final long	serialVersionUID	= -2404124714974607714L;
	private String				name;
	private PropertyBaseType	baseType;
	private Long				applicationId;
	private GwtFriendlyUuid		personProfileId;
	private String				description;
	private String				helpText;
	private Boolean				validate;
	/**
	 * Kept as text: setDefaultValue turns an object into its toString form, e.g. Long 42 becomes
	 * "42", and a subclass getter parses it back.
	 */
	private String				defaultValue;
	private Boolean				system				= Boolean.FALSE;
	private Boolean				external			= Boolean.FALSE;
	/**
	 * Each new instance takes a value from UuidGeneratorHelper when it is constructed.
	 */
	private String				uuid				= UuidGeneratorHelper.uuid();
	
	
	protected Property()
	{
		super();
	}
	
	
	protected Property(Property property)
	{
		// Keeps the source id and copies only the listed fields; system and external start from
		// their FALSE initializers and uuid comes from its own initializer, not from the source.
		super(property.getId());
		
		this.applicationId = property.applicationId;
		this.personProfileId = property.personProfileId;
		this.baseType = property.baseType;
		this.defaultValue = property.defaultValue;
		this.description = property.description;
		this.helpText = property.helpText;
		this.name = property.name;
		this.validate = property.validate;
	}
	
	
	/**
	 * Both base type and name must be non-null here.
	 */
	protected Property(long appId, PropertyBaseType aBaseType, String aName)
	{
		super();
		NullUtil.assertNotNull(aBaseType, "");
		NullUtil.assertNotNull(aName, "");
		
		this.applicationId = appId;
		this.name = aName;
		this.baseType = aBaseType;
	}
	
	
	/**
	 * Only the base type is checked; name may be null and applicationId stays null until
	 * setApplicationId is called.
	 */
	protected Property(PropertyBaseType aBaseType, String aName)
	{
		super();
		NullUtil.assertNotNull(aBaseType, "");
		this.name = aName;
		this.baseType = aBaseType;
	}
	
	
	@Override
	public PropertyBaseType getBaseType()
	{
		return baseType;
	}
	
	
	public void setBaseType(PropertyBaseType aBaseType)
	{
		this.baseType = aBaseType;
	}
	
	
	private int getBaseTypeDbValue()
	{
		return baseType.getDbValue();
	}
	
	
	private void setBaseTypeDbValue(int aBaseTypeDbValue)
	{
		// Rebuilds the enum from its stored integer through PropertyBaseType.createFromDbValue.
		this.baseType = PropertyBaseType.createFromDbValue(aBaseTypeDbValue);
	}
	
	
	public String getDescription()
	{
		return NullUtil.nullCleanString(description);
	}
	
	
	public void setDescription(String description)
	{
		// Null is rejected by the assertion; setHelpText follows the same rule.
		NullUtil.assertNotNull(description, "");
		this.description = description;
	}
	
	
	public String getHelpText()
	{
		return NullUtil.nullCleanString(helpText);
	}
	
	
	public void setHelpText(String helpText)
	{
		NullUtil.assertNotNull(helpText, "");
		this.helpText = helpText;
	}
	
	
	@Override
	public String getName()
	{
		return NullUtil.nullCleanString(name);
	}
	
	
	public boolean getValidate()
	{
		return NullUtil.falseIfNull(validate); 
	}
	
	
	public void setValidate(boolean aValidate)
	{
		this.validate = aValidate;
	}
	
	
	public long getApplicationId()
	{
		// Auto-unboxing the Long throws NullPointerException when no application id has been set.
		return applicationId; 
	}
	
	
	public GwtFriendlyUuid getPersonProfileId()
	{
		return personProfileId; 
	}
	
	
	public void setPersonProfileId(GwtFriendlyUuid aPersonProfileId)
	{
		this.personProfileId = aPersonProfileId;
	}
	
	
	public Object getDefaultValue()
	{
		return defaultValue; 
	}
	
	
	public String getDefaultValueAsString()
	{
		return defaultValue; 
	}
	
	
	protected void setDefaultValue(Object aDefaultValue)
	{
		// it is responsability of derived class to somme up type of default value member from data-binding point of view
		this.defaultValue = (aDefaultValue == null) ? null : aDefaultValue.toString();
	}
	
	
	/**
	 * It is responsability of final class to somme up type of default value member from data-binding point of view
	 */
	protected abstract void setDefaultValueFromString(String aDefaultValueAsString);
	
	
	/**
	 * @return
	 * 		New property value instance of final class of this property
	 */
	public abstract PropertyValue createPropertyValue(String initialValue);
	
	
	/**
	 * @return
	 * 		true if default value is set on property for case of list-type are checked for at least one selected item SELECTED, false otherwise
	 */
	public boolean isDefaultValueSet()
	{
		// Calls the overridable getter, so a subclass that returns null for its typed default
		// makes this false even when the stored string is not null.
		return getDefaultValue() != null;
	}
	
	
	@Override
	public void setName(String string) {
		this.name = string;
	}
	
	
	public void setApplicationId(Long value) {
		this.applicationId = value;
	}
	
	
	public boolean isSystem()
	{
		return NullUtil.falseIfNull(system);
	}
	
	
	public void setSystem(boolean aSystem)
	{
		this.system = aSystem;
	}
	
	
	public boolean isExternal()
	{
		return NullUtil.falseIfNull(external);
	}
	
	
	public void setExternal(boolean aExternal)
	{
		this.external = aExternal;
	}
	
	
	public String getUuid()
	{
		return uuid;
	}


}
