/*
 * Collects report rows of any row subtype, together with a total row count that is set separately
 * and never derived from the list.
 */
package com.quabelor.reb.client.reporting.livenotifications;

import com.quabelor.reb.client.reporting.NotificationsReportDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveNotificationsReportDTOImpl implements LiveNotificationsReportDTO {

    private static final long serialVersionUID = 8472945776412624759L;
    private int totalRowCount;
    private List<NotificationsReportDTO.Row> rows = new ArrayList<NotificationsReportDTO.Row>();

    public LiveNotificationsReportDTOImpl() {
    }

    /**
     * The count is stored as given and is not checked against the rows added later.
     */
    public LiveNotificationsReportDTOImpl(int totalRowCount) {
        this.totalRowCount = totalRowCount;
    }

    /**
     * Appends in the given order and keeps earlier rows; a null list would throw when addAll is
     * called on it.
     */
    public void addRows(List<? extends NotificationsReportDTO.Row> row) {
        rows.addAll(row);
    }

    public void setTotalRowCount(int totalRowCount) {
        this.totalRowCount = totalRowCount;
    }

    @Override
    public int getTotalRowCount() {
        return totalRowCount;
    }

    @Override
    public List<NotificationsReportDTO.Row> getRows() {
        // Returns a read-only view of the live list, so rows added after this call still show up
        // in it.
        return Collections.unmodifiableList(rows);
    }

}
