/*
 * Base entity for a named, typed property value owned by either an event or an event template.
 * Subclasses call the protected constructor, then setType, setName and setIntegrated, and supply
 * getValue and getValueAsString. The base type is kept as an Integer database code and turned back
 * into a PropertyBaseType on read, while unsaved equality and hashing rest on the name alone.
 */
package com.quabelor.reb.client.properties.event;

import com.mitebex.apex.model.AlarmPointModelEntity;
import com.mitebex.apex.model.event.AbstractEvent;
import com.mitebex.apex.model.event.EventTemplate;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.helper.NullUtil;

import java.util.Date;

import javax.persistence.Transient;

public abstract class EventPropertyValue extends AlarmPointModelEntity
{
	private static final long serialVersionUID = 5052681569435623983L;

	/** The property's AbstractEvent */
	private AbstractEvent				event;

	/** The property's EventTemplate */
	private EventTemplate				eventTemplate;

	/** The property's name */
	private String						name;

	/** The property's base type. */
	private Integer						baseType;

	/** The entity's creation date. */
	private Date						whenCreated;

	private boolean integrated = false;
	
	protected EventPropertyValue() { }

	protected EventPropertyValue( final AbstractEvent event )
	{
		NullUtil.assertNotNull( event, "event" );

		// Only one owner field is set: a template goes into eventTemplate and leaves event null,
		// so getEvent returns null for template-owned values.
		if( event instanceof EventTemplate )
		{
			this.eventTemplate = (EventTemplate) event;
		}
		else
		{
			this.event = event;
		}
	}
	
	public abstract Object getValue();
	public abstract String getValueAsString();

	public AbstractEvent getEvent()
	{
		return event;
	}

	public String getName()
	{
		return name;
	}

	public EventTemplate getEventTemplate()
	{
		return eventTemplate;
	}
	
	public void setEventTemplate( final EventTemplate eventTemplate )
	{
		this.eventTemplate = eventTemplate;
	}

	protected Integer getBaseType()
	{
		return baseType;
	}

	protected void setBaseType( final Integer baseType )
	{
		this.baseType = baseType;
	}

	public final void setName( final String name )
	{
		this.name = name;
	}

	@Transient
	public PropertyBaseType getType()
	{
		PropertyBaseType dbValue = null;
		// A null code yields a null type instead of a lookup.
		if( baseType != null )
		{
			dbValue = PropertyBaseType.createFromDbValue( baseType );
		}

		return dbValue;
	}

	@Transient
	public final void setType( final PropertyBaseType type )
	{
		// type must be non-null, since its database code is read directly.
		baseType = type.getDbValue();
	}

	@Override
	protected boolean unsavedEquals( final AlarmPointModelEntity that )
	{
		if( this == that )
		{
			return true;
		}

		if( !( that instanceof EventPropertyValue ) )
		{
			return false;
		}

		final EventPropertyValue o = ( EventPropertyValue ) that;

		// Only names are compared; value, type and owner are ignored, and two nameless values
		// count as equal.
		if( getName() == null && o.getName() == null )
		{
			return true;
		}

		if( getName() == null || o.getName() == null )
		{
			return false;
		}

		return getName().equals( o.getName() );
	}

	public boolean isIntegrated()
	{
		return integrated;
	}

	public void setIntegrated( final boolean integrated )
	{
		this.integrated = integrated;
	}

	@Override
	protected int unsavedHashCode()
	{
		// Uses the name alone so it agrees with unsavedEquals; e.g. name "a" hashes to 97, giving
		// 3589.
		return 37 * getName().hashCode();
	}

	public Date getWhenCreated()
	{
		return whenCreated;
	}
	
	public void setWhenCreated( final Date whenCreated )
	{
		this.whenCreated = whenCreated;
	}
	
	protected String getCommodityPrefix()
	{
		return isIntegrated() ? "xAppExtProp_" : "xAppProp_";
	}
	
	public String getCommodityName()
	{
		// E.g. name "Site", not integrated: "xAppProp_Site" lowercased to "xappprop_site";
		// integrated gives "xappextprop_site".
		return ( getCommodityPrefix() + getName() ).toLowerCase();
	}
}
