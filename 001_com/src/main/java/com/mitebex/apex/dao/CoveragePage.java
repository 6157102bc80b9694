/*
 * Describes one page of coverage groups, with the page count and total.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.time.Group;

import java.util.List;

public interface CoveragePage {
    List<Group> getCoverages();

    int getNumberOfPages();

    int getTotal();
}
