/*
 * Builds Elasticsearch search bodies as JSON strings with Gson, keeping no state between calls.
 * Each public method collects clauses into a "must" array and wraps it with bool(), so every
 * clause has to match. The term, prefix and bool helpers each return a one-key clause object. The
 * event list query always restricts to the organization, then adds the filter's attribute,
 * property and date clauses, paging, and an optional sort. The suggestion query returns no hits,
 * only a terms facet over property names.
 */
package com.mitebex.apex.dao.nosql;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quabelor.reb.client.event.B2CEventAttribute;
import com.quabelor.reb.client.event.EventAttribute;
import com.quabelor.reb.client.event.EventsFilter;
import com.quabelor.reb.client.reporting.ReportDateRange;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Builds the Elasticsearch queries (JSON) for the B2C events of an organization.
 */
public class ESQueryConstructor {

    /**
     * Field names come from the shared attribute enum, so the queries use the same names as the
     * indexed events.
     */
    private static final String ORG_ID = B2CEventAttribute.ORG_ID.getFieldName();

    private static final String ID = B2CEventAttribute.ID.getFieldName();

    /** The field the events' UUIDs are indexed under. */
    private static final String UUID = "uuid";

    /** The field the events are stamped with when indexed, and its format. */
    private static final String TIMESTAMP = B2CEventAttribute.AUDIT_DATE.getFieldName();

    /**
     * Dates in range clauses are written in this pattern, formatted in GMT.
     */
    private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private static final String PROPERTIES = "properties";

    /**
     * Dotted paths into the nested "properties" objects; the nested clause in addPropertyFilters
     * uses PROPERTIES as its path.
     */
    private static final String PROPERTY_NAME = PROPERTIES + ".name";

    private static final String PROPERTY_VALUE = PROPERTIES + ".value";

    /**
     * A page of the organization's events matching the filter, sorted on the given attribute.
     */
    public String getEventListQuery(Long orgId, int startIndex, int bufferSize, B2CEventAttribute sortAttribute,
            boolean sortAscending, EventsFilter filter) {
        // Every clause in this array must match, so the filters combine with AND.
        JsonArray must = new JsonArray();
        // The organization term is always added first, so no query returns another organization's
        // events.
        must.add(term(ORG_ID, orgId));
        // With a null filter, the query matches all of the organization's events.
        if (filter != null) {
            addAttributeFilters(must, filter.getEventAttributes());
            addPropertyFilters(must, filter.getEventPropertyFields());
            addDateRange(must, filter.getDateRange());
        }
        JsonObject query = new JsonObject();
        // For example, startIndex 40 with bufferSize 20 skips 40 hits and returns the 41st to
        // 60th.
        query.addProperty("from", startIndex);
        query.addProperty("size", bufferSize);
        query.add("query", bool(must));
        // Without a sort attribute, no "sort" key is written and the order is left to
        // Elasticsearch.
        if (sortAttribute != null) {
            JsonObject order = new JsonObject();
            order.addProperty("order", sortAscending ? "asc" : "desc");
            JsonObject sortField = new JsonObject();
            // Produces "sort":[{"<field>":{"order":"asc"}}], or "desc" when sortAscending is
            // false.
            sortField.add(sortAttribute.getFieldName(), order);
            JsonArray sort = new JsonArray();
            sort.add(sortField);
            query.add("sort", sort);
        }
        return query.toString();
    }

    /**
     * The event with the given id.
     */
    public String getEventQuery(long id) {
        JsonArray must = new JsonArray();
        // The long id goes through term's Number branch, so it is written as a JSON number.
        must.add(term(ID, id));
        JsonObject query = new JsonObject();
        query.add("query", bool(must));
        return query.toString();
    }

    /**
     * The event with the given UUID, matched as a phrase so that an analyzed field matches too.
     */
    public String getEventByUUIDQuery(String uuid) {
        JsonObject phrase = new JsonObject();
        // The UUID is matched with match_phrase rather than term, so an analyzed uuid field still
        // matches.
        phrase.addProperty(UUID, uuid);
        JsonObject clause = new JsonObject();
        clause.add("match_phrase", phrase);
        JsonArray must = new JsonArray();
        must.add(clause);
        JsonObject query = new JsonObject();
        query.add("query", bool(must));
        return query.toString();
    }

    /**
     * The names of the event properties of the organization that start with the given text, as a
     * terms facet of at most limit names.
     */
    public String getEventSuggestionQuery(Long orgId, String partialName, int limit) {
        JsonArray must = new JsonArray();
        must.add(term(ORG_ID, orgId));
        // A null or empty partial name adds no prefix clause, so every property name in the
        // organization qualifies.
        if (partialName != null && !partialName.isEmpty()) {
            must.add(prefix(PROPERTY_NAME, partialName));
        }
        JsonObject field = new JsonObject();
        field.addProperty("field", PROPERTY_NAME);
        // limit caps how many distinct names the facet returns.
        field.addProperty("size", limit);
        if (partialName != null && !partialName.isEmpty()) {
            // Pattern.quote escapes the user's text so its characters match literally. For
            // example, "a.b" becomes "\Qa.b\E.*" and matches names starting with "a.b".
            field.addProperty("regex", Pattern.quote(partialName) + ".*");
        }
        JsonObject terms = new JsonObject();
        terms.add("terms", field);
        JsonObject facets = new JsonObject();
        facets.add("name", terms);
        JsonObject query = new JsonObject();
        // Size 0 returns no documents, only the facet counts.
        query.addProperty("size", 0);
        query.add("query", bool(must));
        query.add("facets", facets);
        return query.toString();
    }

    private void addAttributeFilters(JsonArray must, Map<EventAttribute, String> attributes) {
        if (attributes == null) {
            return;
        }
        for (Map.Entry<EventAttribute, String> entry : attributes.entrySet()) {
            String fieldName = entry.getKey().getFieldName();
            String value = entry.getValue();
            // Null or empty values mean "no filter" for that attribute and add no clause.
            if (value == null || value.isEmpty()) {
                continue;
            }
            // Only B2CEventAttribute can be numeric; any other EventAttribute implementation
            // always falls through to the text branches.
            boolean numeric = entry.getKey() instanceof B2CEventAttribute && ((B2CEventAttribute) entry.getKey()).isNumeric();
            if (numeric) {
                // The value is trimmed and parsed, so " 42 " becomes the number 42. Non-numeric
                // text throws NumberFormatException out of getEventListQuery.
                must.add(term(fieldName, Long.valueOf(value.trim())));
            } else if (value.endsWith("*")) {
                must.add(prefix(fieldName, value.substring(0, value.length() - 1)));
            } else {
                // Other text uses a match query, which is analyzed rather than exact.
                JsonObject match = new JsonObject();
                match.addProperty(fieldName, value);
                JsonObject clause = new JsonObject();
                clause.add("match", match);
                must.add(clause);
            }
        }
    }

    private void addPropertyFilters(JsonArray must, Map<String, String> properties) {
        if (properties == null) {
            return;
        }
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            // Wrapping the name and value terms in one nested query makes them match within the
            // same property object, not across two different properties of an event.
            JsonArray both = new JsonArray();
            both.add(term(PROPERTY_NAME, entry.getKey()));
            both.add(term(PROPERTY_VALUE, entry.getValue()));
            JsonObject nested = new JsonObject();
            nested.addProperty("path", PROPERTIES);
            nested.add("query", bool(both));
            JsonObject clause = new JsonObject();
            clause.add("nested", nested);
            must.add(clause);
        }
    }

    private void addDateRange(JsonArray must, ReportDateRange dateRange) {
        // With no bounds at all, no range clause is added.
        if (dateRange == null || (dateRange.getStartDate() == null && dateRange.getEndDate() == null)) {
            return;
        }
        // A new formatter is made per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT);
        // Bounds are written in GMT. For example, 09:30 local time on a JVM at UTC+2 is sent as
        // 07:30.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        JsonObject bounds = new JsonObject();
        if (dateRange.getStartDate() != null) {
            // Both bounds are inclusive, and a missing bound leaves that side of the range open.
            bounds.addProperty("gte", format.format(dateRange.getStartDate()));
        }
        if (dateRange.getEndDate() != null) {
            bounds.addProperty("lte", format.format(dateRange.getEndDate()));
        }
        JsonObject field = new JsonObject();
        field.add(TIMESTAMP, bounds);
        JsonObject clause = new JsonObject();
        clause.add("range", field);
        must.add(clause);
    }

    private static JsonObject term(String field, Object value) {
        JsonObject fieldValue = new JsonObject();
        // Numbers stay JSON numbers so numeric fields get numeric terms. Other values are sent as
        // their string form, and null as JSON null.
        if (value instanceof Number) {
            fieldValue.addProperty(field, (Number) value);
        } else {
            fieldValue.addProperty(field, value == null ? null : value.toString());
        }
        JsonObject clause = new JsonObject();
        clause.add("term", fieldValue);
        return clause;
    }

    private static JsonObject prefix(String field, String value) {
        JsonObject fieldValue = new JsonObject();
        fieldValue.addProperty(field, value);
        JsonObject clause = new JsonObject();
        clause.add("prefix", fieldValue);
        return clause;
    }

    /**
     * Produces {"bool":{"must":[...]}} around the given clauses.
     */
    private static JsonObject bool(JsonArray must) {
        JsonObject bool = new JsonObject();
        bool.add("must", must);
        JsonObject clause = new JsonObject();
        clause.add("bool", bool);
        return clause;
    }
}
