package com.quabelor.notification.filter.filter;

import java.util.UUID;

/**
 * The decision of one filter about one notification, with the reason and the filter that gave it.
 */
public class FilterResult {

    private final FilterResultStatus status;
    private final String reason;
    private final String filterName;
    private final UUID filterId;

    public FilterResult(FilterResultStatus status, String reason, String filterName, UUID filterId) {
        this.status = status;
        this.reason = reason;
        this.filterName = filterName;
        this.filterId = filterId;
    }

    public FilterResultStatus getStatus() {
        return status;
    }
}
