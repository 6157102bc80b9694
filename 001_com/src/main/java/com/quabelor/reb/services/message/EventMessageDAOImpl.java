/*
 * Hibernate-backed implementation of EventMessageDAO, using GenericDAOImpl for session access,
 * keyed gets and named-parameter HQL queries. Both typed getters share one helper that turns a
 * record of the other subtype into null.
 */
package com.quabelor.reb.services.message;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.quabelor.reb.server.message.EmailMessage;
import com.quabelor.reb.server.message.EventMessage;
import com.quabelor.reb.server.message.TextMessage;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class EventMessageDAOImpl extends GenericDAOImpl implements EventMessageDAO {

    /**
     * This is HQL, so EventMessage and eventUuid are the mapped entity and property names, not
     * table or column names. The :eventUuid parameter is bound in getEventMessages.
     */
    private static final String GET_EVENT_MESSAGES_SUBQUERY = "from EventMessage " +
        "where eventUuid = :eventUuid";

    @Override
    public void save(EventMessage eventMessage) {
        // Hibernate's Session.save assigns the identifier and schedules the insert, which is
        // executed when the session flushes.
        getSession().save(eventMessage);
    }

    @Override
    public EventMessage getEventMessage(UUID uuid) {
        return get(EventMessage.class, uuid);
    }

    @Override
    public EmailMessage getEmailMessage(UUID uuid) {
        return getTypedEventMessage(uuid, EmailMessage.class);
    }

    private <T> T getTypedEventMessage(UUID uuid, Class<T> cls) {
        try {
            return get(cls, uuid);
        } catch (ClassCastException cce) {
            // This exception is thrown if the record retrieved from the table is of the wrong type.
            return null;
        }
    }

    @Override
    public TextMessage getTextMessage(UUID uuid) {
        return getTypedEventMessage(uuid, TextMessage.class);
    }

    @Override
    public List<EventMessage> getEventMessages(UUID eventUuid) {
        // The cast to Object makes singletonMap infer Map<String, Object> to match the params
        // type. The resulting map is immutable.
        Map<String, Object> params = Collections.singletonMap("eventUuid", (Object)eventUuid);
        return findByNamedParams(GET_EVENT_MESSAGES_SUBQUERY, params);
    }
}
