package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.datasynchronizer.reporting.ProcessLevel;

import java.util.Map;

/*
 * Row reporter for joined table rows.  Be very careful when using this for any
 * other processor type as it overwrites members of the base class in order to
 * modify key audit trail components. 
 */
public class JoinedTableRowReporter extends RowReporter {

    /**
     * Reports at the joined-row level, and failures are recorded as partial failures rather than
     * full failures.
     */
    public JoinedTableRowReporter() {
        super();
        setLevel(ProcessLevel.JOINED_ROW);
        setAuditLevel(AlarmPointSyncLevelType.JOINED_TABLE_ROW);
        setFailureStatus(AlarmPointSyncStatusType.PARTIAL_FAILURE);
    }

    @Override
    protected void reportFailure(String externalKey, Map<String, Object> details, Exception ex) {
        // A failed joined row counts as a partial failure of its parent row.
        getReportKeeper().submitPartialFailure(externalKey, details, ex);
    }
}
