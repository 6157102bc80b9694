package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

/**
 * Checks the rows of teams.csv.
 */
public class TeamsRowHandler extends RowHandler {

    public TeamsRowHandler() {
        super("teams.csv", "external_key");
    }
}
