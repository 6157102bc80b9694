/*
 * Builds the text of an SQL ORDER BY clause for one sortable field from a caller-supplied map of
 * fields to their ordered column lists. Columns are joined with commas, and each may be wrapped in
 * UPPER and prefixed with its table alias. Each gets its own direction or, if it has none, the
 * direction passed in.
 */
package com.quabelor.reb.helper.sorting;

import com.quabelor.reb.client.validation.ValidationHelper;

import java.util.List;
import java.util.Map;

public class SortingUtil {

    private static final String ORDER_BY = " ORDER BY ";
    private static final String SORT_ASC = " ASC ";
    private static final String SORT_DESC = " DESC ";


    /**
     * An empty builder comes back when the field is null or absent from the map. Otherwise the
     * clause keeps the list's column order.
     */
    public static StringBuilder buildOrderByClause(Map<SortableField,List<SortableColumn>> sortableColumns, SortableField sortableField, boolean sortingAscending) {

        StringBuilder sortClause = new StringBuilder();

        if (sortableField != null && sortableColumns.containsKey(sortableField)) {
            List<SortableColumn> sortingColumns = sortableColumns.get(sortableField);
            sortClause.append(ORDER_BY);
            boolean isFirst = true;
            for (SortableColumn c : sortingColumns) {
                if (!isFirst) {
                    sortClause.append(", ");
                }
                isFirst = false;
                // A null caseSensitive counts as case sensitive; only an explicit false adds
                // UPPER.
                if (c.getCaseSensitive() != null && !c.getCaseSensitive()) {
                    // Case insensitive sorting uses the SQL UPPER function.
                    sortClause.append("UPPER(");
                }
                // The alias and dot are added unless ValidationHelper.isEmpty reports the alias
                // empty.
                if (!ValidationHelper.isEmpty(c.getTableAlias())) {
                    sortClause.append(c.getTableAlias());
                    sortClause.append(".");
                }
                sortClause.append(c.getColumnName());
                if (c.getCaseSensitive() != null && !c.getCaseSensitive()) {
                    // Close the UPPER function for case insensitive sorting.
                    sortClause.append(")");
                }
                // The column's own direction wins over the argument. For example, columns (u,
                // name, null, false) and (null, id, false) with ascending true give " ORDER BY
                // UPPER(u.name) ASC , id DESC ".
                if (c.getSortingAscending() != null) {
                    sortClause.append(c.getSortingAscending() ? SORT_ASC : SORT_DESC);
                }
                else {
                    sortClause.append(sortingAscending ? SORT_ASC : SORT_DESC);
                }
            }
        }
        return sortClause;
    }


}
