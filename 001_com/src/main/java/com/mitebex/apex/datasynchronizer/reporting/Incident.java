/*
 * Contract for a reported sync incident: the table and external key it concerns, a map of details,
 * and the processing level at which it occurred.
 */
package com.mitebex.apex.datasynchronizer.reporting;

import java.util.Map;

public interface Incident {

    public abstract void setTableName(String tableName);

    public abstract String getTableName();

    public abstract void setExternalKey(String externalKey);

    public abstract String getExternalKey();

    public abstract void setDetails(Map<String, Object> details);

    public abstract Map<String, Object> getDetails();

    /**
     * The level tells which stage of the table, row or field nesting produced the incident.
     */
    public void setProcessLevel(ProcessLevel processLevel);

    public ProcessLevel getProcessLevel();
}
