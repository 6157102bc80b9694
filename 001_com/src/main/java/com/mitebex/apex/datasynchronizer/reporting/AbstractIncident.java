/*
 * Holds the data shared by reporting incidents: an external key, a details map, a table name and a
 * process level. The report handlers read these to group and count results. Subclasses pass the
 * key and details to the constructor, and the table name and level are set afterwards through
 * setters.
 */
package com.mitebex.apex.datasynchronizer.reporting;

import com.mitebex.apex.AlarmPointObject;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractIncident extends AlarmPointObject implements Incident {
    private String externalKey;
    private Map<String, Object> details;
    private String tableName;

    private ProcessLevel processLevel;

    protected AbstractIncident(final String externalKey,
            final Map<String, Object> details) {
        setExternalKey(externalKey);
        setDetails(details);
    }

    public Map<String, Object> getDetails() {
        // A null map is replaced by an empty HashMap and kept, so callers always get a map and any
        // entries they add stay with the incident.
        if (null == details) {
            details = new HashMap<>();
        }
        return details;
    }

    public void setDetails(Map<String, Object> detail) {
        this.details = detail;
    }

    public String getExternalKey() {
        return externalKey;
    }

    public void setExternalKey(String externalKey) {
        this.externalKey = externalKey;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public ProcessLevel getProcessLevel() {
        return processLevel;
    }

    public void setProcessLevel(ProcessLevel processLevel) {
        this.processLevel = processLevel;
    }

    @Override
    public String toString() {
        // Details are left out; only the runtime class name and the three scalar fields appear.
        StringBuffer results = new StringBuffer(1024);
        results.append(this.getClass().toString());
        results.append(':');
        results.append("externalKey-");
        results.append(externalKey);
        results.append(",tableName-");
        results.append(tableName);
        results.append(",processLevel-");
        results.append(processLevel);

        return results.toString();
    }
}
