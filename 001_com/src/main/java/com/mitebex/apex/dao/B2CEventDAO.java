/*
 * Declares storage and lookup of b2c events: saving one returns a long id, and events can be
 * fetched by id or UUID, listed a page at a time, or searched for property names.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.b2c.B2CEvent;
import com.quabelor.reb.client.common.SuggestionResult;
import com.quabelor.reb.client.event.B2CEventAttribute;
import com.quabelor.reb.client.event.EventsFilter;
import com.quabelor.reb.client.reporting.BufferedResults;

public interface B2CEventDAO {
    long saveEvent(B2CEvent event) throws Exception;

    /**
     * pageNumber and pageSize choose the page, orderBy with sortAsc set its order, and options
     * filters it; orgId is a Long and so may be passed as null.
     */
    BufferedResults<B2CEvent> getEvents(Long orgId, int pageNumber, int pageSize, B2CEventAttribute orderBy, boolean sortAsc, EventsFilter options) throws Exception;

    B2CEvent getEvent(long eventId) throws Exception;

    B2CEvent getEventByUUID(String uuid) throws Exception;

    SuggestionResult<String> findEventPropertyNames(Long orgId, EventsFilter options, String property, int maxResult) throws Exception;
}
