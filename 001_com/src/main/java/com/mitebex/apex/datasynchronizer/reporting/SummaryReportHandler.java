/*
 * Builds a text summary that counts tables by their worst outcome. process keeps only table-level
 * incidents, and tally reduces them to one status per table name. Each table then adds to the
 * success, partial-failure or failure counter, and the row methods print those counters under a
 * header. The counters are instance state that tally only adds to and the constructors set to
 * zero, so a second process call on the same handler adds onto earlier totals.
 */
package com.mitebex.apex.datasynchronizer.reporting;

import com.mitebex.apex.AlarmPointObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SummaryReportHandler extends AlarmPointObject implements ReportHandler {
    private String companyName;
    private int successCount;
    private int failureCount;
    private int partialFailureCount;

    public SummaryReportHandler() {
        this.resetCount();
    }

    public SummaryReportHandler(String companyName) {
        this.setCompanyName(companyName);
        this.resetCount();
    }

    private void resetCount() {
        this.setSuccessCount(0);
        this.setFailureCount(0);
        this.setPartialFailureCount(0);
    }

    public Iterator filterForTable(Iterator iter) {
        // A HashSet gives the returned iterator no set order, and incidents equal by their equals
        // and hashCode appear once.
        HashSet<Incident> incidents = new HashSet<Incident>();
        while (iter.hasNext()) {
            Incident incident = (Incident) iter.next();
            if (incident.getProcessLevel() == ProcessLevel.TABLE) {
                incidents.add(incident);
            }
        }
        return incidents.iterator();
    }

    public void tally(Iterator iter) {
        IncidentStatus status;
        IncidentStatus currentStatus = IncidentStatus.UNKNOWN;
        String tableName;
        // Maps each table name to the highest-ranking status seen so far; a HashMap also takes a
        // null table name as one group.
        Map<String, IncidentStatus> groups =
                new HashMap<String, IncidentStatus>();
        while (iter.hasNext()) {
            Incident i = (Incident) iter.next();
            tableName = i.getTableName();
            if (i instanceof SuccessIncident) {
                status = IncidentStatus.SUCCESS;
            } else if (i instanceof FailureIncident) {
                status = IncidentStatus.FAILURE;
            } else if (i instanceof PartialFailureIncident) {
                status = IncidentStatus.PARTIAL_FAILURE;
            } else {
                status = IncidentStatus.UNKNOWN;
            }
            // A table not yet in the map counts as UNKNOWN, so a SUCCESS, FAILURE or
            // PARTIAL_FAILURE incident enters it on first sight.
            currentStatus = groups.get(tableName);
            if (null == currentStatus) {
                currentStatus = IncidentStatus.UNKNOWN;
            }
            // Example for one table seeing Success, PartialFailure, Success: SUCCESS beats UNKNOWN
            // and is stored, PARTIAL_FAILURE beats SUCCESS and replaces it, and the last SUCCESS
            // does not beat PARTIAL_FAILURE. The table is counted once, as a partial failure.
            if (status.rankHigherThan(currentStatus)) {
                groups.put(tableName, status);
            }
        }
        // A table whose incidents were all of other types never enters the map, so it adds to no
        // counter.
        for (String i : groups.keySet()) {
            if (groups.get(i) == IncidentStatus.SUCCESS) {
                setSuccessCount(getSuccessCount() + 1);
            } else if (groups.get(i) == IncidentStatus.FAILURE) {
                setFailureCount(getFailureCount() + 1);
            }
            else if (groups.get(i) == IncidentStatus.PARTIAL_FAILURE) {
                setPartialFailureCount(getPartialFailureCount() + 1);
            }
        }
    }

    public String process(Set incidents) {
        Iterator iter = incidents.iterator();
        Iterator tableIncidentsIter = this.filterForTable(iter);
        // Counting must happen before rendering, because the row methods only read the counters;
        // rows print in the order success, partial failure, failure.
        this.tally(tableIncidentsIter);
        StringBuffer sb = new StringBuffer();
        sb.append(header());
        sb.append(successRow());
        sb.append(partialFailureRow());
        sb.append(failureRow());
        return sb.toString();
    }

    public String header() {
        StringBuffer sb = new StringBuffer();
        sb.append("======================================\n");
        sb.append("Data-Synchronization Report           \n");
        sb.append("======================================\n");
        sb.append("Company  : ");
        sb.append(getCompanyName());
        sb.append("\n");
        sb.append("  Tables :                            \n");
        return sb.toString();
    }

    public String successRow() {
        StringBuffer sb = new StringBuffer();
        sb.append("          Success         : ");
        sb.append(getSuccessCount());
        sb.append("\n");
        return sb.toString();
    }

    public String failureRow() {
        StringBuffer sb = new StringBuffer();
        sb.append("          Failure         : ");
        sb.append(getFailureCount());
        sb.append("\n");
        return sb.toString();
    }

    public String partialFailureRow() {
        StringBuffer sb = new StringBuffer();
        sb.append("          Partial Failure : ");
        sb.append(getPartialFailureCount());
        sb.append("\n");
        return sb.toString();
    }

    public String getCompanyName() {
        // A null name is replaced by the default and stored, so the header never shows null.
        if (null == companyName) {
            this.companyName = "Un-Named";
        }
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }

    public int getPartialFailureCount() {
        return partialFailureCount;
    }

    public void setPartialFailureCount(int partialFailureCount) {
        this.partialFailureCount = partialFailureCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    /**
     * rankHigherThan says whether this status should replace the stored challenger, which orders
     * outcomes as FAILURE over PARTIAL_FAILURE over SUCCESS over UNKNOWN.
     */
    private enum IncidentStatus {
        UNKNOWN,
        SUCCESS {
            @Override
            public boolean rankHigherThan(IncidentStatus challenger)
            {
                if (challenger == IncidentStatus.UNKNOWN) {
                    return true;
                }
                return false;
            }
        },
        FAILURE {
            @Override
            public boolean rankHigherThan(IncidentStatus challenger)
            {
                // A failure replaces any stored status; replacing another FAILURE leaves the
                // result unchanged.
                return true;
            }
        },
        PARTIAL_FAILURE {
            @Override
            public boolean rankHigherThan(IncidentStatus challenger)
            {
                if (challenger == IncidentStatus.FAILURE) {
                    return false;
                }
                return true;
            }
        };

        /**
         * Default used by UNKNOWN, which never replaces a stored status.
         */
        public boolean rankHigherThan(IncidentStatus challenger)
        {
            return false;
        }
    }
}
