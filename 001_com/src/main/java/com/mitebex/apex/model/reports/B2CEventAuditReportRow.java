package com.mitebex.apex.model.reports;

import java.util.Date;

/**
 * A "row" in a B2C Event Audit Report.
 */
public interface B2CEventAuditReportRow
{

    public long getEventId();

    public Date getCreationDate();

    public String getMessage();

    public String getFormattedCreationDate();

}
