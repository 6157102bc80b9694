/*
 * Applies the shared checks to rows of predicate_join_values.csv and rejects a repeated pair of
 * predicate and value.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

/**
 * Checks the rows of predicate_join_values.csv.
 */
public class PredicateJoinValuesRowHandler extends RowHandler {

    public PredicateJoinValuesRowHandler() {
        super("predicate_join_values.csv", "predicate_external_key", "predicate_value");
    }
}
