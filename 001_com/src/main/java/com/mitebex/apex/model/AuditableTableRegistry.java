/*
 * Plain holder for three table-name collections: a map from display names to table names, a set of
 * audit report table keys and a set of web-created table names.
 */
package com.mitebex.apex.model;

import java.util.Map;
import java.util.Set;

public class AuditableTableRegistry
{

    private Map<String, String> displayNameTableNameMap;

    private Set<String> auditReportTableNameKeys;

    private Set<String> webCreatedTableNames;
    
    
    /**
     * Leaves every collection null until it is set, and the setters store the given references
     * directly.
     */
    public AuditableTableRegistry ()
    {
        
    }


    public Map<String, String> getDisplayNameTableNameMap()
    {
        return displayNameTableNameMap;
    }


    public void setDisplayNameTableNameMap(Map<String, String> displayNameTableNameMap)
    {
        this.displayNameTableNameMap = displayNameTableNameMap;
    }


    public Set<String> getAuditReportTableNameKeys()
    {
        return auditReportTableNameKeys;
    }


    public void setAuditReportTableNameKeys(Set<String> auditReportTableNameKeys)
    {
        this.auditReportTableNameKeys = auditReportTableNameKeys;
    }


    public Set<String> getWebCreatedTableNames()
    {
        return webCreatedTableNames;
    }


    public void setWebCreatedTableNames(Set<String> webCreatedTableNames)
    {
        this.webCreatedTableNames = webCreatedTableNames;
    }
    
}
