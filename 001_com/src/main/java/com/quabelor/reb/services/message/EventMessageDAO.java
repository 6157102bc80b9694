/*
 * Persistence contract for event messages: save one, fetch one by UUID either generally or as the
 * email or text subtype, and list an event's messages.
 */
package com.quabelor.reb.services.message;

import com.quabelor.reb.server.message.EmailMessage;
import com.quabelor.reb.server.message.EventMessage;
import com.quabelor.reb.server.message.TextMessage;

import java.util.List;
import java.util.UUID;

public interface EventMessageDAO {

    void save(EventMessage eventMessage);

    EventMessage getEventMessage(UUID uuid);

    EmailMessage getEmailMessage(UUID uuid);

    TextMessage getTextMessage(UUID uuid);

    List<EventMessage> getEventMessages(UUID eventUuid);

}
