package com.mitebex.apex.services.userimport;

/**
 * Holds limits for validating import rows.
 */
class ImportRowValidator {

    /**
     * Largest length allowed for a field value.
     */
    public static final int MAX_LENGTH = 100;
}
