package com.quabelor.reb.helper.sorting;

/**
 * This class represents a column in a sortable field.
 */
public class SortableColumn {

    /**
     * Null or empty means the column is written without an alias prefix.
     */
    private String tableAlias;
    private String columnName;
    /**
     * Null means the column follows the sort direction passed in for the whole field; a value
     * fixes this column's direction regardless of the request.
     */
    private Boolean sortingAscending;
    /**
     * Only an explicit false wraps the column in UPPER(); null is treated as case sensitive.
     */
    private Boolean caseSensitive;

    /**
     * @param tableAlias The table alias
     * @param columnName The column name.
     */
    public SortableColumn(String tableAlias, String columnName) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
    }

    /**
     * @param tableAlias        The table alias
     * @param columnName        The column name.
     * @param sortingAscending  <code>true</code> indicates that this column should be sorted in ascending order as part
     *                          of the entire sorting action for this <code>SortableField</code>.<code>false</code> indicates the exact opposite.
     * @param caseSensitive     <code>true</code> indicates that this sorting should be case sensitive. <code>false</code> indicates the exact opposite.
     */
    public SortableColumn(String tableAlias, String columnName, Boolean sortingAscending, Boolean caseSensitive) {
        this(tableAlias, columnName);
        this.sortingAscending = sortingAscending;
        this.caseSensitive    = caseSensitive;
    }

    /**
     * @param tableAlias        The table alias
     * @param columnName        The column name.
     * @param sortingAscending  <code>true</code> indicates that this column should be sorted in ascending order as part
     *                          of the entire sorting action for this <code>SortableField</code>.<code>false</code> indicates the exact opposite.
     */
    public SortableColumn(String tableAlias, String columnName, Boolean sortingAscending) {
        this(tableAlias, columnName);
        this.sortingAscending = sortingAscending;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Boolean getSortingAscending() {
        return sortingAscending;
    }

    public void setSortingAscending(Boolean sortingAscending) {
        this.sortingAscending = sortingAscending;
    }

    public Boolean getCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(Boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }
}
