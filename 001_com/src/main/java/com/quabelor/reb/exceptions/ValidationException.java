package com.quabelor.reb.exceptions;

import com.google.common.base.Joiner;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An exception class wrapper for ValidationResults
 *
 */
public class ValidationException extends Exception implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Never null after construction, because setValidationResults replaces null with an empty
     * collection.
     */
    private ValidationResults results;

    public ValidationException() {
        this((ValidationResults) null);
    }

    public ValidationException(ValidationResults results) {
        setValidationResults(results);
    }

    /**
     * Wraps a single result of any status; a null result yields an empty collection.
     */
    public ValidationException(ValidationResult result) {
        this(ValidationResults.singleResult(result));
    }

    /**
     * returns the validationResults
     *
     * @return ValidationResults
     */
    public com.quabelor.reb.client.validation.ValidationResults getValidationResults() {
        return this.results;
    }

    /**
     * Returns an error messages List.
     */
    public List<ValidationResult> getErrorResultsList() {
        // Substitutes a new empty list for a null error list; otherwise it returns the live list.
        return (this.results.getErrorResults() == null) ? new ArrayList<ValidationResult>()
                : this.results.getErrorResults();
    }

    /**
     * Sets the results; if null, an empty ValidationResults is used.
     *
     * @param results the results to set
     */
    public void setValidationResults(ValidationResults results) {
        if (results == null) {
            results = new ValidationResults();
        }

        this.results = results;
    }

    /**
     * Will construct a comma-separated lists of all the error key strings.
     *
     * @return a list of errors separated by commas or empty string if there are no error keys
     */
    public String getErrorKeys() {
        // A ValidationException always holds a non-null results object after construction, so this
        // branch only guards against null.
        if (results == null) {
            return "";
        }

        final List<ValidationResult> errorResults = getErrorResultsList();
        final List<String> errorKeys = new ArrayList<String>(errorResults.size());
        for (ValidationResult error : errorResults) {
            // Throws NullPointerException if an error result has no key; null key names are
            // dropped by skipNulls when joined.
            errorKeys.add(error.getKey().getKeyName());
        }
        return Joiner.on(",").skipNulls().join(errorKeys);
    }

    @Override
    public String toString() {
        return this.getClass().getName() + "[" + this.results.toString() + "]";
    }

}
