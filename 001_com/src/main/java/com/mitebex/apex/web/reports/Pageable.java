package com.mitebex.apex.web.reports;

import java.util.List;

/**
 * Represents a collection of items that has been paginated.
 *
 */
public interface Pageable<T> {

    /**
     * List of items in page
     */
    List<T> getItems();

    /**
     * Total number of pages available
     */
    public int getTotalNumberOfPages();

    /**
     * Total number of items available across all pages
     */
    public int getTotalNumberOfItems();

}
