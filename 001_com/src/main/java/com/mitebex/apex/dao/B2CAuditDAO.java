package com.mitebex.apex.dao;

import com.mitebex.apex.audit.B2CAudit;
import com.mitebex.apex.web.reports.B2CAuditReportRow;

import java.util.List;

/**
 * Audit DAO for b2c events.
 */
public interface B2CAuditDAO {
    /**
     * Audit a new b2c event. This audit will be contained entirely in the b2c audit database.
     *
     * @param audit the audit object to persist
     */
    void audit(B2CAudit audit);

    /**
     * The total row count for an event, used for paging through getAuditRows.
     */
    int getTotalAuditRows(long eventId);

    /**
     * When latestOnly is true, only the latest rows are returned.
     */
    List<B2CAuditReportRow> getAuditRows(long eventId, boolean latestOnly);

    /**
     * Returns the most recent report row for the event.
     */
    B2CAuditReportRow getLatestEventLogReportRow(long eventId);
}
