/*
 * Maps each scheduled-message sort field to the SQL column expressions it orders by, and builds an
 * ORDER BY fragment through SortingUtil. The static initializer fills one map, copies it into a
 * second, and replaces the PREVIOUS and NEXT entries in the copy with expressions that read fire
 * times from cron first and cron_legacy second. buildOrderByClause always passes the second map,
 * so the first acts only as the base for the copy.
 */
package com.quabelor.reb.services.scheduledmessages;

import com.quabelor.reb.client.scheduledmessages.ScheduledMessageSortableField;
import com.quabelor.reb.helper.sorting.SortableColumn;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.helper.sorting.SortingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduledMessageSortingUtil {

	private static final String EVENT_TEMPLATE_TABLE_ALIAS = "et";
	private static final String CRON_TABLE_ALIAS = "cron";

	private static final String COL_NAME = "name";
	private static final String COL_OWNER_FIRST = "p.first_name";
	private static final String COL_OWNER_LAST = "p.last_name";
	private static final String COL_REPEAT = "schdl_freq";
	/**
	 * nullif turns a stored -1 into null, and to_timestamp reads the value divided by 1000 as
	 * seconds, so 1500000000000 becomes 1500000000 seconds; for -1 or null, coalesce falls back to
	 * et.last_fire_time.
	 */
	private static final String COL_PREVIOUS = "coalesce(to_timestamp(nullif(cron.prev_fire_time, -1)/1000), et.last_fire_time)";
	/**
	 * Takes the first non-null of cron.previous_fire_time, the converted cron_legacy value and
	 * et.last_fire_time.
	 */
	private static final String COL_PREVIOUS_SCHEDULER = "coalesce(cron.previous_fire_time, to_timestamp(nullif(cron_legacy.prev_fire_time, -1)/1000), et.last_fire_time)";
	/**
	 * Has no template fallback, so when both sources are null the sort value is null.
	 */
	private static final String COL_NEXT_SCHEDULER = "coalesce(cron.next_fire_time, to_timestamp(nullif(cron_legacy.next_fire_time, -1)/1000))";
	private static final String COL_NEXT = "next_fire_time";

	/**
	 * Created at its declaration, so it already exists when the static block adds to it.
	 */
	private static final List<SortableColumn> NAME_COLS = new ArrayList<SortableColumn>();
	private static final List<SortableColumn> OWNER_COLS;
	private static final List<SortableColumn> REPEAT_COLS;
	private static final List<SortableColumn> PREVIOUS_COLS_SCHEDULER;
	private static final List<SortableColumn> NEXT_COLS_SCHEDULER;
	private static final List<SortableColumn> PREVIOUS_COLS;
	private static final List<SortableColumn> NEXT_COLS;

	private static final Map<SortableField,List<SortableColumn>> SORTABLE_COLUMNS;
	private static final Map<SortableField,List<SortableColumn>> SORTABLE_COLUMNS_SCHEDULER;

	static {
	    NAME_COLS.add(new SortableColumn(EVENT_TEMPLATE_TABLE_ALIAS, COL_NAME, null, true));
		OWNER_COLS = new ArrayList<SortableColumn>();
	    OWNER_COLS.add(new SortableColumn("", COL_OWNER_FIRST, null, true));
        OWNER_COLS.add(new SortableColumn("", COL_OWNER_LAST, null, true));
        REPEAT_COLS = new ArrayList<SortableColumn>();
        REPEAT_COLS.add(new SortableColumn(EVENT_TEMPLATE_TABLE_ALIAS, COL_REPEAT, null, true));
        PREVIOUS_COLS_SCHEDULER = new ArrayList<SortableColumn>();
        PREVIOUS_COLS_SCHEDULER.add(new SortableColumn("", COL_PREVIOUS_SCHEDULER, null, true));
        NEXT_COLS_SCHEDULER = new ArrayList<SortableColumn>();
        NEXT_COLS_SCHEDULER.add(new SortableColumn("", COL_NEXT_SCHEDULER, null, true));
        PREVIOUS_COLS = new ArrayList<SortableColumn>();
        PREVIOUS_COLS.add(new SortableColumn("", COL_PREVIOUS, null, true));
        NEXT_COLS = new ArrayList<SortableColumn>();
        NEXT_COLS.add(new SortableColumn(CRON_TABLE_ALIAS, COL_NEXT, null, true));

	    SORTABLE_COLUMNS = new HashMap<SortableField,List<SortableColumn>>();
	    SORTABLE_COLUMNS.put(ScheduledMessageSortableField.NAME, NAME_COLS);
	    SORTABLE_COLUMNS.put(ScheduledMessageSortableField.OWNER, OWNER_COLS);
	    SORTABLE_COLUMNS.put(ScheduledMessageSortableField.REPEAT, REPEAT_COLS);
	    SORTABLE_COLUMNS.put(ScheduledMessageSortableField.PREVIOUS, PREVIOUS_COLS);
	    SORTABLE_COLUMNS.put(ScheduledMessageSortableField.NEXT, NEXT_COLS);

        // The copy must come after the five puts above so that it inherits NAME, OWNER and REPEAT;
        // since it is a separate HashMap, the two puts below leave SORTABLE_COLUMNS unchanged,
        // while the column lists themselves stay shared.
        SORTABLE_COLUMNS_SCHEDULER = new HashMap<SortableField,List<SortableColumn>>(SORTABLE_COLUMNS);
        SORTABLE_COLUMNS_SCHEDULER.put(ScheduledMessageSortableField.PREVIOUS, PREVIOUS_COLS_SCHEDULER);
        SORTABLE_COLUMNS_SCHEDULER.put(ScheduledMessageSortableField.NEXT, NEXT_COLS_SCHEDULER);
	}

	/**
	 * Returns SortingUtil's StringBuilder as is, where the site version converts it to a String.
	 */
	public static StringBuilder buildOrderByClause(final SortableField sortableField, final boolean sortingAscending){
		return SortingUtil.buildOrderByClause(SORTABLE_COLUMNS_SCHEDULER, sortableField, sortingAscending);
	}

}
