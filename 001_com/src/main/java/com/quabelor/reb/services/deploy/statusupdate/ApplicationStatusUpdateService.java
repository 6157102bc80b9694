/*
 * Supplies the three parts of a status update: the delivery summary by event id, engine and form
 * names by presentation id, and event details.
 */
package com.quabelor.reb.services.deploy.statusupdate;

import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.Event;

public interface ApplicationStatusUpdateService
{
    ApplicationStatusUpdateSummaryData getSummaryData(final long id);

    ApplicationStatusUpdateEngineFormData getEngineFormDataByPresentationId(final long presentationId);

    ApplicationStatusUpdateEventData getEventData(final Event event, final Recipient recipient);
}
