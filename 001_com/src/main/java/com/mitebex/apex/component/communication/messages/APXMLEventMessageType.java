package com.mitebex.apex.component.communication.messages;

/**
 * <p>DO NOT USE THIS! LOOK AT EventMessageType.java</p>
 * Enumeration of the types of event messages.
 */
public enum APXMLEventMessageType
{
    /**
     * Constants used only by callers of this deprecated enum; EventMessageType is the one to
     * extend.
     */
    ADD, DELETE_EVENT, DELETE_INCIDENT;
}
