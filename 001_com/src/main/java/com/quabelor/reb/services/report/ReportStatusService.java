/*
 * Declares the operations for fetching report status records for an organization over a reporting
 * date range, reading two insert-order values and storing callback counts per recipient.
 */
package com.quabelor.reb.services.report;

import com.quabelor.webservices.HttpReportStatusDTO;

import java.util.List;
import java.util.Map;

public interface ReportStatusService {

    List<HttpReportStatusDTO> retrieveReportStatus(long organizationId, int reportingDateRange);

    Long retrieveLastDeliveredInsertOrder();

    Long retrieveMaxInsertOrder();

    void updateNumOfCallbacksSent(final Map<Long, Long> recipientNumOfCallbacksSentMap);
}
