package com.quabelor.reb.client.event;

/**
 * An {@link EventsFilter} attribute available in b2c.
 * <p/>
 * The following table describes the various filter query attributes for b2c.  Every {@link EventReportDTO} field is
 * automatically queryable (e.g. messagePanelName).  Clients are required to use EventReportDTO field names and
 * must not use entity's field names, e.g. use messagePanelName instead of messagePanel.displayName.  Nested
 * attributes use the same notation as annotated relationships (e.g. recipient.pin).
 * <p/>
 * Every field has an operator that supports querying and whether are available using the "in" or "equals" operators.
 * <p/>
 * This table conforms to the following example:
 * <p><table border=1 cellspacing=0>
 * <tr><td>Property</td><td>Valid full set of operations</td><td>Values</td><td>Client attribute</td></tr>
 * <tr><td>form</td><td>LIKE, NOT LIKE    </td></td><td>string                        </td><td>MESSAGE_PANEL_NAME</td></tr>
 * <tr><td>engine</td><td>LIKE, NOT LIKE</td><td>string</td><td>APPLICATION_NAME</td></tr>
 * <tr><td>provider</td><td>LIKE, NOT LIKE</td><td>string</td><td>PROVIDER_NAME</td></tr>
 * <tr><td>user_service_provider</td><td>LIKE, NOT LIKE</td><td>string</td><td>USER_SERVICE_PROVIDER_NAME</td></tr>
 * <tr><td>device</td><td>LIKE, NOT LIKE</td><td>string</td><td>DEVICE_PIN</td></tr>
 * <tr><td>id</td><td>=,&lt;&gt;,&lt;,&lt;=,&gt;.&gt;=,IN        </td><td>numeric                        </td><td>ID</td></tr>
 * <tr><td>org_id</td><td>=,&lt;&gt;,&lt;,&lt;=,&gt;.&gt;=,IN        </td><td>numeric                        </td><td>ORG_ID</td></tr>
 * <tr><td>sender</td><td>LIKE, NOT LIKE</td><td>string</td><td>SENDER</td></tr>
 * <tr><td>device_type_id</td><td>=,IN        </td><td>string (numeric)                </td><td>DEVICE_TYPE</td></tr>
 * <tr><td>delivery_tstamp_utc</td><td>=,&lt;&gt;,&lt;,&lt;=,&gt;.&gt;=</td><td>
 *         date as YYYY-MM-DD HH:MM:SSZ</td><td>DELIVERY_DATE</td></tr>
 * <tr><td>tstamp_utc</td><td>=,&lt;&gt;,&lt;,&lt;=,&gt;.&gt;=        </td><td>date as YYYY-MM-DD HH:MM:SSZ</td><td>AUDIT_DATE</td></tr>
 * <tr><td>respondedTime</td><td>=,&lt;&gt;,&lt;,&lt;=,&gt;.&gt;=    </td><td>date as YYYY-MM-DD HH:MM:SSZ</td><td>RESPONDED_DATE</td></tr>
 * <tr><td>date_utc</td><td>=,&lt;&gt;,&lt;,&lt;=,&gt;.&gt;=            </td><td>date    as YYYY-MM-DD HH:MM:SSZ</td><td>EVENT_DATE</td></tr>
 * <tr><td>elapsedTime</td><td>=,&lt;&gt;,&lt;,&lt;=,&gt;.&gt;=            </td><td>numeric</td><td>ELAPSED_TIME</td></tr>
 * </table><p>
 * Every field name maps to a query support operator where,
 * <ul>
 * <li><b>=</b> restricts query results to equality matches of name and value</li>
 * <li><b>&lt;&gt;,&lt;,&lt;=,&gt;,&gt;=</b> restricts query results to inequality matches of name and value</li>
 * <li><b>IN</b> restricts query results to equality matches on name and any of the provided values</li>
 * <li><b>LIKE</b> restricts query results to like matches of name and value</li>
 * <li><b>NOT LIKE</b> restricts query results to like non-matches of name and value</li>
 * <li><b>+</b> if the value begins with this character, the filter is ANDed to the query otherwise it's ORed and
 * applied to the first attribute argument</li>
 * </ul>
 * Query values can contain * globs to perform prefix based queries where possible (e.g. the * glob can only be used
 * as the last character of the value). It is also possible to use a % character which means that the string can have
 * any number of characters between the % delimiters
 */
public enum B2CEventAttribute implements EventAttribute
{
    DELIVERY_DATE("delivery_tstamp_utc"),
    AUDIT_DATE("tstamp_utc"),

    RESPONDED_DATE("respondedTime"),
    ELAPSED_TIME("elapsedTime"),
    NOTIFICATION_EVENT_CREATION_TIMESTAMP("event_creation_tstamp_utc"),
    /**
     * EVENT_CREATION_TIMESTAMP and AUDIT_DATE both map to "tstamp_utc", so a filter using both
     * compares the same field twice; NOTIFICATION_EVENT_CREATION_TIMESTAMP uses a separate column.
     */
    EVENT_CREATION_TIMESTAMP("tstamp_utc"),
    // raw fields
    MESSAGE_PANEL_NAME("form"),
    APPLICATION_NAME("engine"),
    PROVIDER_NAME("provider"),
    USER_SERVICE_PROVIDER_NAME("user_service_provider"),
    DEVICE_PIN("device"),
    /**
     * The boolean passed here is isNumeric, not equals-only as in the B2B enum; ID, ORG_ID and
     * DEVICE_TYPE are the numeric ones.
     */
    ID("id", true),
    SENDER("sender"),
    ORG_ID("org_id", true),
    /**
     * DEVICE_TYPE is marked numeric even though the documented value type is a string holding a
     * number, so its value has to parse as a number.
     */
    DEVICE_TYPE("device_type_id", true), EVENT_DATE("date_utc");

    /**
     * Tells the caller whether the filter value should be treated as a number rather than a string
     * when building the query.
     */
    public boolean isNumeric()
    {
        return isNumeric;
    }

    private final String fieldName;
    private final boolean isNumeric;

    private B2CEventAttribute(String fieldName, boolean isNumeric)
    {
        this.fieldName = fieldName;
        this.isNumeric = isNumeric;
    }

    private B2CEventAttribute(String fieldName)
    {
        this(fieldName, false);
    }

    public String getFieldName()
    {
        return fieldName;
    }

    /**
     * This method will always return false for B2C events.
     */
    public boolean allowsEqualsMatchesOnly()
    {
        return false;
    }
}
