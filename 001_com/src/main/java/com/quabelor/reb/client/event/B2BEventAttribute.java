package com.quabelor.reb.client.event;

/**
 * An {@link EventsFilter} attribute available in b2b.
 * <p/>
 * The following table describes the various filter query attributes for b2b.  Every {@link EventSummary} field
 * is automatically queryable (e.g. messagePanelName).  Clients are required to use EventSummary field names and
 * must not use entity's field names, e.g. use messagePanelName instead of messagePanel.displayName.  Nested
 * attributes use the same notation as annotated relationships (e.g.
 * event.emailMessage.messageSubject, where the event relationship is annotated with @xmflatten).
 * <p/>
 * The query attributes messagePanelId and systemMessageType identify system messages uniquely.
 * <p/>
 * Every field has an operator that supports querying and whether are available using the "in" or "equals" operators.
 * <p/>
 * This table conforms to the following example:
 * <p><table border=1 cellspacing=0>
 * <tr><td>Property</td><td>Valid full set of operations</td><td>Values</td><td>Client attribute</td></tr>
 * <tr><td>messagePanelName</td><td>LIKE, NOT LIKE, QUERY</td></td><td>string</td><td>MESSAGE_PANEL_NAME</td></tr>
 * <tr><td>status</td><td>=, IN</td><td>PENDING, RUNNING, TERMINATED (required)</td><td>STATUS</td></tr>
 * <tr><td>id</td><td>=,&lt;&gt;,&lt;,&lt;=,&gt;.&gt;=,IN</td><td>numeric</td><td>EVENT_ID</td></tr>
 * <tr><td>incidentId</td><td>LIKE, QUERY, NOTQUERY</td><td>string</td><td>INCIDENT_ID</td></tr>
 * <tr><td>applicationName</td><td>LIKE, NOT LIKE, QUERY</td><td>string</td><td>APPLICATION_NAME</td></tr>
 * <tr><td>domainName</td><td>LIKE, NOT LIKE, QUERY</td><td>string</td><td>DOMAIN_NAME</td></tr>
 * <tr><td>messagePanelId</td><td>=</td><td>string</td><td>MESSAGE_PANEL_ID</td></tr>
 * <tr><td>systemMessageType</td><td>=</td><td>string</td><td>SYSTEM_MESSAGE_TYPE</td></tr>
 * <tr><td>sender</td><td>=, IN</td><td>string</td><td>SENDER</td></tr>
 * <tr><td>creationDate</td><td>=,&lt;&gt;,&lt;,&lt;=,&gt;.&gt;=</td><td>date as YYYY-MM-DD HH:MM:SSZ</td><td>CREATION_DATE</td></tr>
 * <tr><td>event.emailMessage.messageSubject</td><td>LIKE, NOT LIKE, QUERY</td><td>string</td><td>EVENT_SUBJECT</td></tr>
 * <tr><td>event.eventMetadata.conferenceBridgeName</td><td>LIKE, NOT LIKE, QUERY</td><td>string</td><td>CONFERENCE_BRIDGE_NAME</td></tr>
 * <tr><td>requestId</td><td>=</td><td>string</td><td>REQUEST_ID</td></tr>
 * </table><p>
 * <p/>
 * Every field name maps to a query support operator where,
 * <ul>
 * <li><b>=</b> restricts query results to equality matches of name and value</li>
 * <li><b>&lt;&gt;,&lt;,&lt;=,&gt;,&gt;=</b> restricts query results to inequality matches of name and value</li>
 * <li><b>IN</b> restricts query results to equality matches on name and any of the provided values</li>
 * <li><b>LIKE</b> restricts query results to like matches of name and value</li>
 * <li><b>NOT LIKE</b> restricts query results to like non-matches of name and value</li>
 * <li><b>QUERY</b> 
 *      Restricts query operator on search string corresponds to full text query string, e.g. ALL +query "+gui* +api-doc"
 *      (see Exalead WebApp query syntax documentation for more information).  A query string is expected as the search
 *      value.
 * </li>
 * <li><b>NOT QUERY</b> 
 *      Restricts query operator on search string corresponds to full text NOT query string, e.g. ALL -query
 *      "+gui* +api-doc" (see Exalead WebApp query syntax documentation for more information).  A query string is
 *      expected as the search value.
 * </li>
 * </ul>
 * <p>
 * Query values can contain * globs to perform prefix based queries where possible (e.g. the * glob can only be used
 * as the last character of the value).
 *
 */
public enum B2BEventAttribute implements EventAttribute
{
    MESSAGE_PANEL_NAME("messagePanelName"),
    APPLICATION_NAME("applicationName"),
    DOMAIN_NAME("domainName"),
    SENDER("sender"),
    /**
     * The client name EVENT_ID maps to the field "id", not "eventId", so the field name must not
     * be derived from the enum constant name.
     */
    EVENT_ID("id"),
    /**
     * Nested field names use dotted paths as given; the string is passed through without being
     * split or validated here.
     */
    EVENT_SUBJECT("event.emailMessage.messageSubject"),
    INCIDENT_ID("incidentId"),
    STATUS("status"),
    CREATION_DATE("creationDate"),
    MESSAGE_PANEL_ID("messagePanelId"),
    SYSTEM_MESSAGE_TYPE("systemMessageType"),
    CONFERENCE_BRIDGE_NAME("event.eventMetadata.conferenceBridgeName"),
    /**
     * REQUEST_ID is the only attribute created with the two-argument constructor, so it is the
     * only one that reports equals-only matching; every other value defaults to false.
     */
    REQUEST_ID("requestId", true);

    private final String fieldName;
    private final boolean allowsEqualsMatchesOnly;

    /**
     * Defaults to false, meaning the attribute also accepts operators beyond plain equality.
     */
    private B2BEventAttribute(String fieldName)
    {
        this(fieldName, false);
    }

    private B2BEventAttribute(String fieldName, boolean allowsEqualsMatchesOnly)
    {
        this.fieldName = fieldName;
        this.allowsEqualsMatchesOnly = allowsEqualsMatchesOnly;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    /**
     * Query building can use this to restrict an attribute to equality matching; only REQUEST_ID
     * returns true.
     */
    public boolean allowsEqualsMatchesOnly()
    {
        return allowsEqualsMatchesOnly;
    }
}
