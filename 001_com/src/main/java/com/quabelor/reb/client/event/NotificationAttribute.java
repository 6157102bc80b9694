/*
 * Describes a reportable notification column: its name, optional table alias, value conversion and
 * alias-qualified name.
 */
package com.quabelor.reb.client.event;

public interface NotificationAttribute
{
    String getFieldName();

    String getTableAlias();

    Object getDBValue(Object value);

    String getQualifiedFieldName();

    String getQualifiedFieldName(String alias);
}
