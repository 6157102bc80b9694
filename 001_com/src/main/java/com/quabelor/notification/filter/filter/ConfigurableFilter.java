package com.quabelor.notification.filter.filter;

/**
 * A filter built from a stored configuration, possibly bound to one plan or integration.
 */
public interface ConfigurableFilter extends NotificationFilter {

    /**
     * True when the filter is bound to no plan or integration.
     */
    boolean isGlobal();
}
