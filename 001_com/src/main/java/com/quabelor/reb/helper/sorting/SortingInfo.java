package com.quabelor.reb.helper.sorting;

import java.io.Serializable;

/**
 * This POJO class represents sorting information.
 */
public class SortingInfo implements Serializable {

    private static final long serialVersionUID = 6014321293422861539L;


    /**
     * Usually an enum constant used as a key into the column map built for SortingUtil.
     */
    private SortableField sortableField;
    private boolean ascending;

    /**
     * Construct an instance using the specified information
     *
     * @param ascending if <code>true</code> this designates the order of the sort as ascending
     */
    public SortingInfo(SortableField sortableField, boolean ascending) {
        this.sortableField = sortableField;
        this.ascending     = ascending;
    }

    /**
     * Construct an instance with no parameters
     */
    public SortingInfo() {
    }

    /**
     * Multi-line text meant for logs, starting with a newline.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        String newline = "\n";
        result.append(newline).append("SortingInfo: ").append(newline);

        result.append("sortableField: ").append(sortableField).append(newline);
        result.append("ascending: ").append(ascending).append(newline);

        return result.toString();
    }

    public SortableField getSortableField() {
        return this.sortableField;
    }

    public void setSortableField(SortableField sortableField) {
        this.sortableField = sortableField;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
}
