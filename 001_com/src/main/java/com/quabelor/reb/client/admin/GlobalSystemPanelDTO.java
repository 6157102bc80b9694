/*
 * Holds the settings of one global system message panel for the admin pages: id, name,
 * description, message type and presentation. All five are written through setters only, and the
 * object is Serializable so it can be sent as a whole.
 */
package com.quabelor.reb.client.admin;

import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.system.GlobalSystemMessageType;

import java.io.Serializable;

/**
 * A global system message panel as the admin pages show it.
 */
public class GlobalSystemPanelDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 until setId is called, since a primitive long cannot be null.
     */
    private long id;
    private String name;
    private String description;
    private GlobalSystemMessageType globalSystemMessageType;
    private Presentation presentation;

    public void setId(long id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setGlobalSystemMessageType(GlobalSystemMessageType globalSystemMessageType)
    {
        this.globalSystemMessageType = globalSystemMessageType;
    }

    public void setPresentation(Presentation presentation)
    {
        this.presentation = presentation;
    }
}
