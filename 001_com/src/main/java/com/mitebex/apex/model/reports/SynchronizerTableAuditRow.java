/*
 * Holds a per-table summary of one synchronizer run and sorts arrays of these summaries. A summary
 * covers the synchronizer, direction, organization, process date, table and status, plus counts of
 * successful, failed and partially failed rows. A row is built either with a status, leaving the
 * counts at zero, or with counts given as strings, leaving the status null. Counts can also be
 * filled in afterwards through the setters, for example by
 * SynchronizerRowStatusCount.setTableValue. The static sort method defaults to Organization in
 * Ascending order and sorts the caller's array in place.
 */
package com.mitebex.apex.model.reports;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.quabelor.reb.helper.NumberUtil;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class SynchronizerTableAuditRow extends AlarmPointObject {
    
    public enum SortType {
        Name, Organization, ProcessDate, TableName, TableStatus, SuccessCount, FailureCount, PartialFailureCount
    }
    
    public enum SortOrder {
        Ascending, Descending
    }
    
    
    /**
     * Compares two rows on one column. The multiplier of -1 turns every result around for
     * Descending order, and sort() always supplies non-null settings.
     */
    private static class SortComparator implements Comparator<SynchronizerTableAuditRow> {
        private SortType sortType = SortType.Organization;
        private SortOrder sortOrder = SortOrder.Ascending;
        
        public SortComparator(SortType sortType, SortOrder sortOrder) {
            this.sortType = sortType;
            this.sortOrder = sortOrder;
        }
        
        public int compare(SynchronizerTableAuditRow n1, SynchronizerTableAuditRow n2) {
            int orderMultiplier = (sortOrder == SortOrder.Ascending) ? 1 : -1;
            
            if (sortType == SortType.Name) {
                // Name, organization, process date and table name are read without null checks, so
                // rows sorted by these columns must have them set.
                return n1.getSynchronizerName().compareToIgnoreCase(n2.getSynchronizerName())*orderMultiplier;
            } else if (sortType == SortType.Organization) {
                return n1.getOrganization().compareToIgnoreCase(n2.getOrganization())*orderMultiplier;
            } else if (sortType == SortType.ProcessDate) {
                return n1.getProcessDate().compareTo(n2.getProcessDate())*orderMultiplier;
            } else if (sortType == SortType.TableName) {
                return n1.getTableName().compareToIgnoreCase(n2.getTableName())*orderMultiplier;
            } else if (sortType == SortType.TableStatus) {
                // A null table status becomes an empty string, which sorts before any named status
                // in Ascending order.
                String status1 = n1.getTableStatus() == null ? "" : n1.getTableStatus().toString();
                String status2 = n2.getTableStatus() == null ? "" : n2.getTableStatus().toString();
                return status1.compareToIgnoreCase(status2)*orderMultiplier;
            } else if (sortType == SortType.SuccessCount) {
                // The counts are compared as decimal text, not as numbers. For example, 10 sorts
                // before 9 because "1" precedes "9", and -1 sorts before 0.
                return String.valueOf(n1.getSuccessCount()).compareToIgnoreCase(String.valueOf(n2.getSuccessCount()))*orderMultiplier;
            } else if (sortType == SortType.FailureCount) {
                return String.valueOf(n1.getFailureCount()).compareToIgnoreCase(String.valueOf(n2.getFailureCount()))*orderMultiplier;
            } else if (sortType == SortType.PartialFailureCount) {
                return String.valueOf(n1.getPartialFailureCount()).compareToIgnoreCase(String.valueOf(n2.getPartialFailureCount()))*orderMultiplier;
            }
            // Every SortType constant is handled above, so this is reached only with a null
            // sortType, which sort() prevents.
            return 0;
        }
    }
    
    
    
    
    private String synchronizerName;
    
    /**
     * The direction is stored and exposed, but neither the comparator nor sort reads it.
     */
    private String direction;
    
    private String organization;
    private Date processDate;
    private String tableName;
    private AlarmPointSyncStatusType tableStatus;
    
    /**
     * Each count starts at 0 until a constructor or setter assigns it.
     */
    private int successCount;
    private int failureCount;
    private int partialFailureCount;
    
    /**
     * The public no-argument constructor allows an empty row that is filled later through the
     * setters.
     */
    public SynchronizerTableAuditRow() {
    }
    
    /**
     * The three counts stay at 0 with this constructor.
     */
    public SynchronizerTableAuditRow(String synchronizerName, String direction, String organization, Date processDate, String tableName, AlarmPointSyncStatusType tableStatus) {
        this();
        setSynchronizerName(synchronizerName);
        setDirection(direction);
        setOrganization(organization);
        setProcessDate(processDate);
        setTableName(tableName);
        setTableStatus(tableStatus);
    }
    
    /**
     * Each count string is turned into a Long by NumberUtil and then narrowed with intValue. The
     * table status stays null, and the TableStatus sort treats null as an empty string.
     */
    public SynchronizerTableAuditRow(String synchronizerName, String direction, String organization, Date processDate, String tableName, String successCount, String failureCount, String partialFailureCount) {
        this();
        setSynchronizerName(synchronizerName);
        setDirection(direction);
        setOrganization(organization);
        setProcessDate(processDate);
        setTableName(tableName);
        setSuccessCount(NumberUtil.getLongAsObjectFromString(successCount).intValue());
        setFailureCount(NumberUtil.getLongAsObjectFromString(failureCount).intValue());
        setPartialFailureCount(NumberUtil.getLongAsObjectFromString(partialFailureCount).intValue());
    }

    public String getSynchronizerName() {
        return synchronizerName;
    }

    public void setSynchronizerName(String synchronizerName) {
        this.synchronizerName = synchronizerName;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public int getPartialFailureCount() {
        return partialFailureCount;
    }

    public void setPartialFailureCount(int partialFailureCount) {
        this.partialFailureCount = partialFailureCount;
    }

    public Date getProcessDate() {
        return processDate;
    }

    public void setProcessDate(Date processDate) {
        this.processDate = processDate;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public AlarmPointSyncStatusType getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(AlarmPointSyncStatusType tableStatus) {
        this.tableStatus = tableStatus;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    /**
     * Returns the same array reference, now reordered, and returns null for a null array. A null
     * sortType becomes Organization and a null sortOrder becomes Ascending, and rows that compare
     * equal keep their original relative order.
     */
    public static SynchronizerTableAuditRow[] sort(SynchronizerTableAuditRow[] items, SortType sortType, SortOrder sortOrder) {
        if (items == null)
            return null;
        
        Arrays.sort(items, new SynchronizerTableAuditRow.SortComparator(sortType==null ? SortType.Organization : sortType,
                                                                        sortOrder==null ? SortOrder.Ascending : sortOrder)
        );
        return items;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
