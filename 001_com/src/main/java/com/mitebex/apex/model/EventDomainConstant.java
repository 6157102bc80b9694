/*
 * Declares the accessors of a constant kept by an event domain: its id, name, string value,
 * description and owning domain.
 */
package com.mitebex.apex.model;

/**
 * Exposes the properties of an {@link EventDomain} Constant.
 */
public interface EventDomainConstant
{
    long getId();

    void setId(long id);

    String getName();

    void setName(String name);

    String getValue();

    void setValue(String value);

    String getDescription();

    void setDescription(String desc);

    EventDomain getEventDomain();

    void setEventDomain(EventDomain eventDomain);
}
