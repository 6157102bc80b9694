package com.quabelor.reb.services.group;

import com.quabelor.reb.client.group.GroupSortableField;
import com.quabelor.reb.helper.sorting.SortableColumn;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.helper.sorting.SortingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for retrieving a sortable {@code String} representing the order by clause of a
 * group HQL statement. This class defines the columns that groups can be
 * sorted by if multiple columns are required for a particular field.
 */
public class GroupSortingUtil {

    /**
     * Every column below is prefixed with this alias, so the HQL being sorted must give the group
     * entity this alias.
     */
    private static final String GROUP_TABLE_ALIAS = "cov";

    private static final String COL_GROUP_ID = "id";
    private static final String COL_NAME = "targetName";
    private static final String COL_DESCRIPTION = "description";
    private static final String COL_STATUS = "status";
    private static final String COL_COMPLETE = "complete";

    private static final List<SortableColumn> GROUP_ID_COLS =
            new ArrayList<>();
    static {
        // Only the id column passes true for the last constructor flag.
        GROUP_ID_COLS.add(new SortableColumn(GROUP_TABLE_ALIAS, COL_GROUP_ID, null, true));
    }
    private static final List<SortableColumn> NAME_COLS =
            new ArrayList<>();
    static {
        NAME_COLS.add(new SortableColumn(GROUP_TABLE_ALIAS, COL_NAME, null, false));
    }
    private static final List<SortableColumn> DESCRIPTION_COLS =
            new ArrayList<>();
    static {
        DESCRIPTION_COLS.add(new SortableColumn(GROUP_TABLE_ALIAS, COL_DESCRIPTION, null, false));
    }
    private static final List<SortableColumn> STATUS_COLS =
            new ArrayList<>();
    static {
        STATUS_COLS.add(new SortableColumn(GROUP_TABLE_ALIAS, COL_STATUS, null, false));
    }
       private static final List<SortableColumn> COMPLETE_COLS =
            new ArrayList<>();
    static {
        COMPLETE_COLS.add(new SortableColumn(GROUP_TABLE_ALIAS, COL_COMPLETE, null, false));
    }
    /**
     * Maps each sortable group field to its columns; a field missing from this map is handled
     * however SortingUtil treats it.
     */
    private static final Map<SortableField, List<SortableColumn>> SORTABLE_COLUMNS =
            new HashMap<>();
    static {
        SORTABLE_COLUMNS.put(GroupSortableField.GROUP_ID, GROUP_ID_COLS);
        SORTABLE_COLUMNS.put(GroupSortableField.NAME, NAME_COLS);
        SORTABLE_COLUMNS.put(GroupSortableField.DESCRIPTION, DESCRIPTION_COLS);
        SORTABLE_COLUMNS.put(GroupSortableField.STATUS, STATUS_COLS);
        SORTABLE_COLUMNS.put(GroupSortableField.COMPLETE, COMPLETE_COLS);
    }

    /**
     * Build and return the order by clause of a group HQL statement. The order by
     * clause will consist of the columns that correspond to the given sorting field.
     * 
     * @param sortableField The field to sort by.
     * @param sortingAscending Whether or not sorting is ascending.
     * @returns the order by clause of a group HQL statement.
     */
    public static StringBuilder buildOrderByClause(SortableField sortableField, boolean sortingAscending) {
        return SortingUtil.buildOrderByClause(SORTABLE_COLUMNS, sortableField, sortingAscending);
    }
}
