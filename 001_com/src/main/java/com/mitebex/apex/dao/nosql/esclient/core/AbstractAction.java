package com.mitebex.apex.dao.nosql.esclient.core;

import com.mitebex.apex.dao.nosql.esclient.Action;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common part of the ES commands: the operation that gives the http method and name, and the
 * headers.
 */
abstract class AbstractAction implements Action {

    private final ClientOperation operation;

    private final Map<String, Object> headers = new LinkedHashMap<String, Object>();

    protected AbstractAction(final ClientOperation operation) {
        this.operation = operation;
    }

    @Override
    public String getRestMethodName() {
        return operation.getRestMethod();
    }

    @Override
    public String getName() {
        return operation.getName();
    }

    @Override
    public Map<String, Object> getHeaders() {
        return headers;
    }

    @Override
    public ClientOperation getOperation() {
        return operation;
    }

    /**
     * Builds a uri of the form /part1/part2/..., leaving out null or empty parts.
     */
    protected static String buildURI(final String... parts) {
        final StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.isEmpty()) {
                sb.append('/').append(part);
            }
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    /**
     * Joins names with commas, as ES takes several indices or types in one uri part.
     */
    protected static String join(final List<String> names) {
        final StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(name);
        }
        return sb.toString();
    }
}
