/*
 * Applies only the shared RowHandler checks, keyed on external_key, to rows of
 * event_domain_predicates.csv.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

/**
 * Checks the rows of event_domain_predicates.csv.
 */
public class EventDomainPredicatesRowHandler extends RowHandler {

    public EventDomainPredicatesRowHandler() {
        super("event_domain_predicates.csv", "external_key");
    }
}
