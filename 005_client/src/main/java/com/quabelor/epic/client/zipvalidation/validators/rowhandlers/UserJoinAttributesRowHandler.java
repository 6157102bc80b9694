package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

/**
 * Checks the rows of user_join_attributes.csv.
 */
public class UserJoinAttributesRowHandler extends RowHandler {

    public UserJoinAttributesRowHandler() {
        super("user_join_attributes.csv", "user_external_key", "attribute_external_key");
    }
}
