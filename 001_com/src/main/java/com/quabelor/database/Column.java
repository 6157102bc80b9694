/*
 * Immutable description of one table column: its name, an int type code, a size and whether nulls
 * are allowed.
 */
package com.quabelor.database;

public class Column {
    public final String name;
    public final int sqlType;
    public final int size;
    public final boolean nullable;

    public Column(String name, int sqlType, int size, boolean nullable) {
        this.name = name;
        this.sqlType = sqlType;
        this.size = size;
        this.nullable = nullable;
    }
}
