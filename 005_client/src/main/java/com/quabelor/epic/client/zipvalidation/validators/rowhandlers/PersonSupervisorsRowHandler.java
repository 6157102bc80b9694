/*
 * Applies the shared checks to rows of person_supervisors.csv, where a user and parent pair may
 * appear only once.
 */
package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

/**
 * Checks the rows of person_supervisors.csv.
 */
public class PersonSupervisorsRowHandler extends RowHandler {

    public PersonSupervisorsRowHandler() {
        super("person_supervisors.csv", "user_external_key", "parent_key");
    }
}
