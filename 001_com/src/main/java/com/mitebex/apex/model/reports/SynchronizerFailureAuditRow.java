/*
 * Holds one audit record of a synchronizer event and sorts arrays of such records by a chosen
 * column. Each record has a name, event type, status, level, organization, process date, table and
 * message, and optionally a row key, field name and field value. The three public constructors
 * chain from the shortest to the longest, so each one only adds its extra fields. The static sort
 * method builds the private comparator from a column and a direction, replacing null choices with
 * defaults, and sorts the caller's array in place.
 */
package com.mitebex.apex.model.reports;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class SynchronizerFailureAuditRow extends AlarmPointObject {
    
    public enum SortType {
        SyncName, SyncAuditEventType, Status, SyncLevel, Organization, ProcessDate, TableName, RowKey, FieldName, FieldValue
    }
    
    public enum SortOrder {
        Ascending, Descending
    }
    
    
    /**
     * Compares two rows on the single column named by sortType. The field initializers are always
     * replaced by the constructor arguments, and sort() never passes null for either of them.
     */
    private static class SortComparator implements Comparator<SynchronizerFailureAuditRow> {
        private SortType sortType = SortType.SyncAuditEventType;
        private SortOrder sortOrder = SortOrder.Ascending;
        
        public SortComparator(SortType sortType, SortOrder sortOrder) {
            this.sortType = sortType;
            this.sortOrder = sortOrder;
        }
        
        public int compare(SynchronizerFailureAuditRow n1, SynchronizerFailureAuditRow n2) {
            // Multiplying by -1 flips the sign of every result, so Descending reverses Ascending.
            // For example, "alpha" against "beta" gives a negative value, which becomes positive.
            int orderMultiplier = (sortOrder == SortOrder.Ascending) ? 1 : -1;
            
            if (sortType == SortType.SyncName) {
                // Name, organization, table name, process date and the three enum columns are read
                // without null checks, so they must be set on every row being sorted by that
                // column.
                return n1.getSynchronizerName().compareToIgnoreCase(n2.getSynchronizerName())*orderMultiplier;
            } else if (sortType == SortType.SyncAuditEventType) {
                // Enum columns are compared by their toString text, ignoring case, so the order
                // follows the spelling of each constant and not its declaration order.
                return n1.getSyncAuditEventType().toString().compareToIgnoreCase(n2.getSyncAuditEventType().toString())*orderMultiplier;
            } else if (sortType == SortType.Status) {
                return n1.getStatus().toString().compareToIgnoreCase(n2.getStatus().toString())*orderMultiplier;
            } else if (sortType == SortType.SyncLevel) {
                return n1.getSyncLevel().toString().compareToIgnoreCase(n2.getSyncLevel().toString())*orderMultiplier;
            } else if (sortType == SortType.Organization) {
                return n1.getOrganization().compareToIgnoreCase(n2.getOrganization())*orderMultiplier;
            } else if (sortType == SortType.ProcessDate) {
                // Dates compare chronologically, so Descending lists the newest process date
                // first.
                return n1.getProcessDate().compareTo(n2.getProcessDate())*orderMultiplier;
            } else if (sortType == SortType.TableName) {
                return n1.getTableName().compareToIgnoreCase(n2.getTableName())*orderMultiplier;
            } else if (sortType == SortType.RowKey) {
                // A null row key counts as smaller than any key, so null keys come first in
                // Ascending order and last in Descending order. The same rule applies to field
                // name and field value below.
                if (n1.getRowKey() == null)
                    return -1*orderMultiplier;
                if (n2.getRowKey() == null)
                    return 1*orderMultiplier;
                return n1.getRowKey().compareToIgnoreCase(n2.getRowKey())*orderMultiplier;
            } else if (sortType == SortType.FieldName) {
                if (n1.getFieldName() == null)
                    return -1*orderMultiplier;
                if (n2.getFieldName() == null)
                    return 1*orderMultiplier;
                return n1.getFieldName().compareToIgnoreCase(n2.getFieldName())*orderMultiplier;
            } else if (sortType == SortType.FieldValue) {
                if (n1.getFieldValue() == null)
                    return -1*orderMultiplier;
                if (n2.getFieldValue() == null)
                    return 1*orderMultiplier;
                return n1.getFieldValue().compareToIgnoreCase(n2.getFieldValue())*orderMultiplier;
            }
            // Every SortType constant is handled above, so this is reached only if sortType is
            // null, which sort() rules out.
            return 0;
        }
    }
    
    
    
    
    private String synchronizerName;
    private AlarmPointSyncAuditEventType syncAuditEventType;
    private AlarmPointSyncStatusType status;
    private AlarmPointSyncLevelType syncLevel; 
    private String organization;
    private Date processDate;
    private String tableName;
    private String auditMessage;
    /**
     * These three fields stay null unless the longer constructors are used, which is why the
     * comparator checks them for null.
     */
    private String rowKey;
    private String fieldName;
    private String fieldValue;
    
    /**
     * The private no-argument constructor stops callers from creating an empty row. Each public
     * constructor reaches it first through the this(...) chain.
     */
    private SynchronizerFailureAuditRow() { }
    
    public SynchronizerFailureAuditRow(String synchronizerName, AlarmPointSyncAuditEventType syncAuditEventType, AlarmPointSyncStatusType status, 
                                       AlarmPointSyncLevelType syncLevel, String organization, Date processDate, String tableName, String auditMessage) {
        this();
        this.synchronizerName = synchronizerName;
        this.syncAuditEventType = syncAuditEventType;
        this.status = status;
        this.syncLevel = syncLevel;
        this.organization = organization;
        this.processDate = processDate;
        this.tableName = tableName;
        this.auditMessage = auditMessage;
    }
    
    public SynchronizerFailureAuditRow(String synchronizerName, AlarmPointSyncAuditEventType syncAuditEventType, AlarmPointSyncStatusType status,
                                       AlarmPointSyncLevelType syncLevel, String organization, Date processDate, String tableName, String auditMessage, String rowKey) {
        // Reuses the eight-argument constructor, then adds only the row key. Field name and field
        // value stay null.
        this(synchronizerName, syncAuditEventType, status, syncLevel, organization, processDate, tableName, auditMessage);
        this.rowKey = rowKey;
    }

    public SynchronizerFailureAuditRow(String synchronizerName, AlarmPointSyncAuditEventType syncAuditEventType, AlarmPointSyncStatusType status,
                                       AlarmPointSyncLevelType syncLevel, String organization, Date processDate, String tableName, String auditMessage, 
                                          String rowKey, String fieldName, String fieldValue) {
        // Builds on the nine-argument constructor so that all eleven fields are set.
        this(synchronizerName, syncAuditEventType, status, syncLevel, organization, processDate, tableName, auditMessage, rowKey);
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }
    
    
    


    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public String getOrganization() {
        return organization;
    }


    public Date getProcessDate() {
        return processDate;
    }
    
    public String getRowKey() {
        return rowKey;
    }
    

    public AlarmPointSyncStatusType getStatus() {
        return status;
    }


    public AlarmPointSyncAuditEventType getSyncAuditEventType() {
        return syncAuditEventType;
    }
    
    public AlarmPointSyncLevelType getSyncLevel() {
        return syncLevel;
    }


    public String getTableName() {
        return tableName;
    }


    public String getSynchronizerName() {
        return synchronizerName;
    }
    


    /**
     * Returns the same array reference, now reordered, and returns null for a null array. A null
     * sortType becomes SyncAuditEventType and a null sortOrder becomes Ascending, so sort(rows,
     * null, null) orders by event type text from A to Z. Arrays.sort with a comparator is stable,
     * so rows that compare equal keep their original relative order.
     */
    public static SynchronizerFailureAuditRow[] sort(SynchronizerFailureAuditRow[] items, SortType sortType, SortOrder sortOrder) {
        if (items == null)
            return null;
        
        Arrays.sort(items, new SortComparator(sortType == null ? SortType.SyncAuditEventType : sortType,
                                              sortOrder == null ? SortOrder.Ascending : sortOrder)
        );
        return items;
    }

    /**
     * The audit message is carried for display only and is not one of the sort columns.
     */
    public String getAuditMessage() {
        return auditMessage;
    }
}
