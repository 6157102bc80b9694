/*
 * Holds a report result: its rows, a total row count stored apart from the list, a command UUID
 * and a cancelled flag. Every public constructor leads into the private four-argument one. Only
 * the single-argument UUID constructor sets the flag to cancelled, and it does so with no rows and
 * a count of zero.
 */
package com.quabelor.reb.client.reporting.b2cnotifications.rows;

import com.quabelor.reb.client.reporting.NotificationsReportDTO;

import java.util.Collections;
import java.util.List;

public class B2CNotificationsReportDTOImpl implements B2CNotificationsReportDTO {
    private static final long serialVersionUID = 6721959353744272860L;
    private int rowCount;
    private List<? extends NotificationsReportDTO.Row> rows;
    private String cmdUUID;
    private boolean isCancelled;
    
    public B2CNotificationsReportDTOImpl() {
        this(null, 0, Collections.<Row>emptyList());
    }
    
    /**
     * The count is taken from rows.size(), so a null list throws NullPointerException.
     */
    public B2CNotificationsReportDTOImpl(List<Row> rows) {
        this(null, rows.size(), rows);
    }
    
    /**
     * rowCount is stored as given and is not checked against rows.size(), so it can describe a
     * larger total than the rows held.
     */
    public B2CNotificationsReportDTOImpl(String cmdUUID, int rowCount, List<Row> rows) {
        this(cmdUUID, rowCount, rows, false);
    }
    
    public B2CNotificationsReportDTOImpl(String cmdUUID) {
        this(cmdUUID, 0, Collections.<Row>emptyList(), true);
    }
    
    private B2CNotificationsReportDTOImpl(String cmdUUID, int rowCount, List<Row> rows, boolean isCancelled) {
        this.cmdUUID = cmdUUID;
        this.rowCount = rowCount;
        this.rows = rows;
        this.isCancelled = isCancelled;
    }
    
    @Override
    public int getTotalRowCount() {
        return rowCount;
    }

    @Override
    public List<NotificationsReportDTO.Row> getRows() {
        // Returns a read-only view rather than a copy, so any later change to the list that was
        // passed in still shows through.
        return Collections.unmodifiableList(rows);
    }

    @Override
    public String getCmdUUID() {
        return cmdUUID;
    }
    
    @Override
    public boolean isCancelled() {
        return isCancelled;
    }
}
