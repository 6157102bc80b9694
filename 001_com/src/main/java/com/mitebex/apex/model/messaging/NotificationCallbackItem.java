package com.mitebex.apex.model.messaging;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Simple object to represent callbacks that could be requested when a device is added to the queue
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class NotificationCallbackItem {

    /**
     * Enum to represent the different callbacks that could be requested by a device
     */
    public enum TYPE {RESPONSE, STATUS, DELIVERYSTATUS}

    /**
     * The url to send the callback to
     */
    String url;

    /**
     * The type of callback this represents
     */
    String type;

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the type
     */
    public TYPE getType() {
        return TYPE.valueOf(type.toUpperCase());
    }
}
