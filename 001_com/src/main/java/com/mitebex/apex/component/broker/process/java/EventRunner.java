package com.mitebex.apex.component.broker.process.java;

import com.mitebex.apex.component.communication.messages.GenerateNotificationsMessage;
import com.mitebex.apex.model.event.Event;

import java.util.List;

/**
 * Runs an application message event.
 */
public interface EventRunner {

    /**
     * Runs the event. Returns list of notifications sent to the bus as a result.
     *
     * @param event the event, an application message
     * @return the messages posted to the bus
     */
    List<GenerateNotificationsMessage> run(Event event);
}
