/*
 * Carries one page of import errors with the page count and overall error count, all set once in
 * the constructor and read through getters.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.model.dataimport.ImportError;

import java.util.Collections;
import java.util.List;

public class ImportErrorPage {
    private final List<ImportError> errorList;
    private final int numberOfPages;
    private final int totalErrors;

    public ImportErrorPage(List<ImportError> errorList, int numberOfPages, int totalErrors) {
        // The list is kept as passed, so later changes by the caller show through getErrorList's
        // view.
        this.errorList = errorList;
        this.numberOfPages = numberOfPages;
        this.totalErrors = totalErrors;
    }

    /**
     * Returns an unmodifiable list of import errors.
     * @return an unmodifiable list of ImportError
     */
    public List<ImportError> getErrorList() {
        return Collections.unmodifiableList(errorList);
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    /**
     * Returns the overall count given at construction, not this page's list size.
     */
    public int getNumberOfErrors() {
        return totalErrors;
    }
    
}
