/*
 * Paging metadata for a result list: start index, page size, current page and total record count.
 * INVALID_CURRENT_PAGE (-1) is the constant set aside for a current page that has no valid value.
 */
package com.quabelor.reb.client.common;

public interface Page {

    long INVALID_CURRENT_PAGE = -1;

    int getStartIndex();

    int getPageSize();

    long getCurrentPage();

    long getTotalRecords();
}
