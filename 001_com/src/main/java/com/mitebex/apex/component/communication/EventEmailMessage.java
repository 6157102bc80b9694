package com.mitebex.apex.component.communication;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.event.Event;

import java.io.Serializable;

/**
 * The email subject generated for an event, kept with the event (event.emailMessage) so events
 * can be searched by subject.
 */
public class EventEmailMessage extends AlarmPointObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ID of the event email message.
     */
    private long id;

    private Event event;

    private String messageSubject;

    /**
     * Default constructor.
     */
    public EventEmailMessage() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public String getMessageSubject() {
        return messageSubject;
    }

    public void setMessageSubject(String messageSubject) {
        this.messageSubject = messageSubject;
    }
}
