package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

/**
 * Checks the rows of user_custom_values.csv.
 */
public class UserCustomValuesRowHandler extends RowHandler {

    public UserCustomValuesRowHandler() {
        super("user_custom_values.csv", "external_key");
    }
}
