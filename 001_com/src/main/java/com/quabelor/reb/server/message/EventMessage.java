package com.quabelor.reb.server.message;

import java.io.Serializable;
import java.util.UUID;

/**
 * A message generated for an event, stored under its own uuid. Each subclass is one kind of
 * message and reports its {@link MessageType}.
 */
public abstract class EventMessage implements Serializable
{
    private static final long serialVersionUID = 1L;

    private UUID uuid;

    private UUID eventUuid;

    private UUID orgUuid;

    private String language;

    public abstract MessageType getType();

    public void setUuid(UUID uuid)
    {
        this.uuid = uuid;
    }

    public void setEventUuid(UUID eventUuid)
    {
        this.eventUuid = eventUuid;
    }

    public void setOrgUuid(UUID orgUuid)
    {
        this.orgUuid = orgUuid;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    @Override
    public String toString()
    {
        return "EventMessage{" +
               "type=" + getType() +
               ", uuid=" + uuid +
               ", eventUuid=" + eventUuid +
               ", orgUuid=" + orgUuid +
               ", language='" + language + '\'' +
               '}';
    }
}
