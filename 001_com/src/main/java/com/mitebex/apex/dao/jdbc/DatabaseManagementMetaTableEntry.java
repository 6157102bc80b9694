package com.mitebex.apex.dao.jdbc;

/**
 * One row of a meta table that names a table to archive or purge, the table it hangs off and its
 * primary key column.
 */
public class DatabaseManagementMetaTableEntry
{
    public static final String PARENT_TABLE_COLUMN = "PARENT_TABLE";

    public static final String TABLE_NAME_COLUMN = "TABLE_NAME";

    public static final String PRIMARY_KEY_COLUMN = "PRIMARY_KEY";

    /** The columns read from a meta table, in select order. */
    public static final String[] COLUMNS = { PARENT_TABLE_COLUMN, TABLE_NAME_COLUMN, PRIMARY_KEY_COLUMN };

    private String parentTable;

    private String tableName;

    private String primaryKey;

    public String getParentTable()
    {
        return parentTable;
    }

    public void setParentTable(String parentTable)
    {
        this.parentTable = parentTable;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getPrimaryKey()
    {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey)
    {
        this.primaryKey = primaryKey;
    }
}
