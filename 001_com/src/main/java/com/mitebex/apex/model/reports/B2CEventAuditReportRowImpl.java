/*
 * Immutable audit row whose four values are fixed by the constructor and returned unchanged by the
 * getters. The formatted date comes from the caller alongside the Date and is never checked
 * against it. getCreationDate hands back the same Date reference that was passed in.
 */
package com.mitebex.apex.model.reports;

import java.util.Date;

public class B2CEventAuditReportRowImpl implements B2CEventAuditReportRow
{
    private final long eventId;
    private final Date creationDate;
    private final String message;
    private final String formattedCreationDate;

    /**
     * The formatted date comes before the message in the arguments; both are Strings, so swapping
     * them still compiles.
     */
    public B2CEventAuditReportRowImpl(long eventId, Date creationDate, String formattedCreationDate, String message)
    {
        this.creationDate = creationDate;
        this.message = message;
        this.formattedCreationDate = formattedCreationDate;
        this.eventId = eventId;
    }

    @Override
    public long getEventId()
    {
        return eventId;
    }

    @Override
    public Date getCreationDate()
    {
        return creationDate;
    }

    @Override
    public String getMessage()
    {
        return message;
    }

    @Override
    public String getFormattedCreationDate()
    {
        return formattedCreationDate;
    }
}
