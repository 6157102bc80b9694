/*
 * Sorts ValidationResult objects into four lists by status (success, warning, error and info) as
 * they are added, and answers queries such as whether any error exists or whether an error with a
 * given key was recorded. addResults merges another collection list by list, and filterOutResults
 * builds a new collection without the results whose key is in a given set. The getters hand out
 * the live lists, so changes made through them change this object.
 */
package com.quabelor.reb.client.validation;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * A light wrapper classes that stores all validation messages in separate lists per type; error, warning, success,
 * or info.
 */
public class ValidationResults implements Serializable {

    private static final long serialVersionUID = 7917083510182951166L;

    /**
     * Wraps one result in a new collection; a null result gives an empty collection because
     * addResult ignores null.
     */
    public static ValidationResults singleResult(ValidationResult result) {
        return new ValidationResults().addResult(result);
    }

    private List<ValidationResult> successList = Lists.newArrayList();
    private List<ValidationResult> warningList = Lists.newArrayList();
    private List<ValidationResult> errorList = Lists.newArrayList();
    private List<ValidationResult> infoList = Lists.newArrayList();

    public ValidationResults() {
        // nop
    }

    /**
     * The status alone decides the target list and insertion order is kept within each list; a
     * result whose status is null matches no branch and is not stored.
     */
    public ValidationResults addResult(ValidationResult result) {
        if (result != null) {
            if (result.isSuccess()) {
                successList.add(result);
            } else if (result.isWarning()) {
                warningList.add(result);
            } else if (result.isError()) {
                errorList.add(result);
            } else if (result.isInfo()) {
                infoList.add(result);
            }
        }
        return this;
    }

    /**
     * Appends the other collection's results after the existing ones in each list; the same
     * ValidationResult objects end up referenced from both collections.
     */
    public ValidationResults addResults(ValidationResults results) {
        if (results != null) {
            successList.addAll(results.getSuccessResults());
            warningList.addAll(results.getWarningResults());
            errorList.addAll(results.getErrorResults());
            infoList.addAll(results.getInfoResults());
        }
        return this;
    }

    public List<ValidationResult> getSuccessResults() {
        return successList;
    }

    public List<ValidationResult> getWarningResults() {
        return warningList;
    }

    public List<ValidationResult> getErrorResults() {
        return errorList;
    }

    public List<ValidationResult> getInfoResults() {
        return infoList;
    }

    public boolean hasWarnings() {
        return warningList.size() > 0;
    }

    public boolean hasErrors() {
        return errorList.size() > 0;
    }

    /**
     * Looks only at the error list, so a matching key on a warning or info result gives false;
     * every error result here is expected to carry a non-null key.
     */
    public boolean hasError(ValidationMessageKey errorKey) {
        for (ValidationResult result : errorList) {
            if (result.getKey().equals(errorKey)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNoErrors() {
        return !hasErrors();
    }

    /**
     * Leaves this object unchanged. Example: with filter key K1 and errors [K1, K2], the new
     * collection's errors are [K2]; with no keys given, every result is kept.
     */
    public ValidationResults filterOutResults(ValidationMessageKey... filterKeys) {
        ValidationResults filteredList = new ValidationResults();
        List<ValidationMessageKey> keys = Arrays.asList(filterKeys);
        filteredList.successList.addAll(filterResults(keys, getSuccessResults()));
        filteredList.warningList.addAll(filterResults(keys, getWarningResults()));
        filteredList.errorList.addAll(filterResults(keys, getErrorResults()));
        filteredList.infoList.addAll(filterResults(keys, getInfoResults()));
        return filteredList;
    }

    private List<ValidationResult> filterResults(List<ValidationMessageKey> keys, List<ValidationResult> listToFilter) {
        final List<ValidationResult> list = Lists.newArrayList();
        for (ValidationResult result : listToFilter) {
            boolean shouldExclude = keys.contains(result.getKey());
            if (!shouldExclude) {
                list.add(result);
            }
        }
        return list;
    }

    @Override
    public String toString() {
        // Lists errors first, then warnings, successes and infos.
        return MoreObjects.toStringHelper("ValidationResults").add("errorList", errorList)
                .add("warningList", warningList).add("successList", successList).add("infoList", infoList).toString();
    }

}
