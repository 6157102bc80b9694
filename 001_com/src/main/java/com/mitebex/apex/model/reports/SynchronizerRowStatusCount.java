/*
 * Holds the number of rows that have one status for one organization and table, and writes that
 * number into the matching counter of a SynchronizerTableAuditRow. A caller matches rows with
 * sameAs, then calls setTableValue.
 */
package com.mitebex.apex.model.reports;

import com.mitebex.apex.audit.AlarmPointSyncStatusType;

public class SynchronizerRowStatusCount {
    
    String organization;
    String tableName;
    AlarmPointSyncStatusType status;
    Integer count;
    
    
    public SynchronizerRowStatusCount(String organization, String tableName, AlarmPointSyncStatusType status, Long count) {
        this.organization = organization;
        this.tableName = tableName;
        this.status = status;
        // The Long is narrowed with intValue, so a count outside the int range wraps, and the
        // count must not be null.
        this.count = count.intValue();
    }

    /**
     * Matching uses case-sensitive equals on organization and table name, and the status is
     * ignored.
     */
    public boolean sameAs(SynchronizerTableAuditRow table) {
        return getOrganization().equals(table.getOrganization()) && getTableName().equals(table.getTableName()); 
    }
    
    public void setTableValue(SynchronizerTableAuditRow table) {
        // Only FAILURE, PARTIAL_FAILURE and SUCCESS set a counter. Any other status leaves the
        // table row unchanged.
        switch (getStatus()) {
        case FAILURE:
            table.setFailureCount(getCount());
            break;
        case PARTIAL_FAILURE:
            table.setPartialFailureCount(getCount());
            break;
        case SUCCESS:
            table.setSuccessCount(getCount());
            break;
        default:
            break;
        }
    }
    
    public Integer getCount() {
        return count;
    }

    public String getOrganization() {
        return organization;
    }

    public AlarmPointSyncStatusType getStatus() {
        return status;
    }

    public String getTableName() {
        return tableName;
    }

    
}
