package com.mitebex.apex.dao;

/**
* <p>Determines how search data should be returned</p>
*/
public enum OrderByType {
    /**
     * Sorts records according to the standard SQL natural order
     */
    NATURAL,
    /**
     * Sorts the results by relevance to the search text
     */
    RELEVANCY
}
