/*
 * Lists the b2c notification report columns, each with a column name, an optional table alias and
 * an optional converter for filter values. getDBValue returns the value unchanged unless the
 * constant has a converter. The two qualified-name methods put an alias in front of the column
 * only when the constant has its own alias.
 */
package com.quabelor.reb.client.event;

/**
 * A literal attribute available in b2c notifications for reporting
 */
public enum B2CNotificationAttribute implements NotificationAttribute
{
    DELIVERY_TIMESTAMP("delivery_tstamp_utc", "sn", null),
    AUDIT_TIMESTAMP("tstamp_utc", "sn", null),
    RESPONDED_TIMESTAMP("responded_tstamp_utc", "sn", null),
    /**
     * ELAPSED_TIME has no alias, so both qualified-name methods return the bare "elapsedTime".
     */
    ELAPSED_TIME("elapsedTime", null, null),
    EVENT_CREATION_TIMESTAMP("event_creation_tstamp_utc", "sn", null),
    MESSAGE_PANEL_NAME("form", "sn", null),
    APPLICATION_NAME("engine", "sn", null),
    PROVIDER_NAME("provider", "sn", null),
    USER_SERVICE_PROVIDER_NAME("user_service_provider", "sn", null),
    DEVICE_PIN("device", "sn", null),
    EVENT_ID("event_id", "sn", null),
    EVENT_UUID("uuid", "event", null),
    SENDER("sender", "sn", null),
    ORG_ID("org_id", "sn", null),
    /**
     * STATUS and DEVICE_TYPE are the only constants with a converter; every other constant hands
     * filter values to the query as given.
     */
    STATUS("status", "sn", new ReportStatusDBValueGetterImpl()),
    DEVICE_TYPE("device_type_id", "sn", new DeviceTypeDBValueGetterImpl()),
    EVENT_DATE("event_date_utc", "sn", null),
    RESPONSE("response", "sn", null);

    private final String fieldName;
    private final String tableAlias;

    private final transient DBValueGetter dbValueGetter;

    B2CNotificationAttribute(String fieldName, String tableAlias, DBValueGetter dbValueGetter)
    {
        this.fieldName = fieldName;
        this.tableAlias = tableAlias;
        this.dbValueGetter = dbValueGetter;
    }

    @Override
    public String getFieldName()
    {
        return fieldName;
    }

    @Override
    public String getTableAlias()
    {
        return tableAlias;
    }

    @Override
    public Object getDBValue(Object value)
    {
        return dbValueGetter == null ? value : dbValueGetter.getDBValue(value);
    }

    @Override
    public String getQualifiedFieldName()
    {
        // For example, DEVICE_PIN yields "sn.device" and ELAPSED_TIME yields "elapsedTime".
        return getTableAlias() != null ? getTableAlias() + "."
                + getFieldName() : getFieldName();
    }

    @Override
    public String getQualifiedFieldName(String alias)
    {
        // The caller's alias replaces the constant's own, so AUDIT_TIMESTAMP with "x" gives
        // "x.tstamp_utc"; a constant with no alias ignores the argument.
        return getTableAlias() != null ? alias + "." + getFieldName()
                : getFieldName();
    }
}
