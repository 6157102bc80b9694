/*
 * Holds a fixed table that maps each performance-report sortable field to the ordered list of
 * columns it sorts by, and passes that table, the requested field and the direction to
 * SortingUtil, which returns the ORDER BY clause. The static initializer fills every list and the
 * map once, when the class loads. After that, nothing in this class changes them, so
 * buildOrderByClause only reads shared state. Name-based fields point at columns under one of two
 * table aliases, while each count, percentage and time-to-respond field points at a single column
 * with no alias.
 */
package com.quabelor.reb.services.report;

import com.quabelor.reb.client.reporting.PerformanceReportSortableField;
import com.quabelor.reb.helper.sorting.SortableColumn;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.helper.sorting.SortingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains the sortable column definitions for the Performance report. Provides the order by clause based on the requested sortable field.
 *
 */
public class PerformanceReportSortingUtil {

	/**
	 * These two aliases qualify the person and group name columns only; the aggregate columns
	 * below are defined without any alias.
	 */
	private static final String PERSON_TABLE_ALIAS = "pn";
	private static final String GROUP_TABLE_ALIAS ="cov";

	/**
	 * Column names handed to the SortableColumn definitions below; each string here is used by
	 * exactly one list, with first and last name both in PERSON_NAME_COLS.
	 */
	private static final String COL_FIRST_NAME = "firstName";
	private static final String COL_LAST_NAME = "lastName";
	private static final String COL_TARGET_NAME = "targetName";
	private static final String COL_LOWER_TARGET_NAME = "lowerTargetName";
	private static final String COL_COUNT_EVENTS = "eventCount";
	private static final String COL_COUNT_RESPONSES = "responseCount";
	private static final String COL_PERCENTAGE_RESPONSES = "responsePercentage";
	private static final String COL_COUNT_POSITIVE_RESPONSES = "positiveCount";
	private static final String COL_COUNT_NEGATIVE_RESPONSES = "negativeCount";
	private static final String COL_COUNT_NEUTRAL_RESPONSES = "neutralCount";
	private static final String COL_AVG_TTR_MINS = "avgTTR";
	private static final String COL_MAX_TTR_MINS = "maxTTR";
	private static final String COL_COUNT_PEER_ESCALATIONS = "peerEscCount";
	private static final String COL_COUNT_MANAGER_ESCALATIONS = "mgrEscCount";	

	/**
	 * One list per sortable field; a list may hold several columns, as PERSON_NAME_COLS does, and
	 * its order is the order the columns are handed on for sorting.
	 */
	private static final List<SortableColumn> PERSON_NAME_COLS;
	private static final List<SortableColumn> GROUP_NAME_COLS;
	private static final List<SortableColumn> USER_ID_COLS;
	private static final List<SortableColumn> EVENT_COUNT_COLS;
	private static final List<SortableColumn> RESPONSE_COUNT_COLS;
	private static final List<SortableColumn> RESPONSE_PERCENTAGE_COLS;
	private static final List<SortableColumn> POSITIVE_RESPONSE_COUNT_COLS;
	private static final List<SortableColumn> NEGATIVE_RESPONSE_COUNT_COLS;
	private static final List<SortableColumn> NEUTRAL_RESPONSE_COUNT_COLS;
	private static final List<SortableColumn> AVERAGE_TTR_MIN_COLS;
	private static final List<SortableColumn> MAX_TTR_MIN_COLS;
	private static final List<SortableColumn> PEER_ESCALATION_COUNT_COLS;
	private static final List<SortableColumn> MANAGER_ESCALATION_COUNT_COLS;

	/**
	 * Keyed by PerformanceReportSortableField constants, with all thirteen lists registered once
	 * each in the static block.
	 */
	private static final Map<SortableField, List<SortableColumn>> SORTABLE_COLUMNS;

	static {
		PERSON_NAME_COLS = new ArrayList<SortableColumn>();
		// Last name is added before first name, so the order of these two adds decides which
		// column comes first in the list.
		PERSON_NAME_COLS.add(new SortableColumn(PERSON_TABLE_ALIAS, COL_LAST_NAME, null /* default sorting order */, false /* sort case insensitive */));
		PERSON_NAME_COLS.add(new SortableColumn(PERSON_TABLE_ALIAS, COL_FIRST_NAME, null /* default sorting order */, false /* sort case insensitive */));

		// The group name sorts on the targetName column under the group alias, with the same
		// default order and case flag as the person name columns.
		GROUP_NAME_COLS = new ArrayList<SortableColumn>();
		GROUP_NAME_COLS.add(new SortableColumn(GROUP_TABLE_ALIAS, COL_TARGET_NAME, null /* default sorting order */, false /* sort case insensitive */));

		USER_ID_COLS = new ArrayList<SortableColumn>();
		// The user ID field sorts on the lowerTargetName column of the person alias, not on a
		// column named for the user ID.
		USER_ID_COLS.add(new SortableColumn(PERSON_TABLE_ALIAS, COL_LOWER_TARGET_NAME, null /* default sorting order */, false /* sort case insensitive */));

		EVENT_COUNT_COLS = new ArrayList<SortableColumn>();
		// Every aggregate column uses the two-argument constructor with a null alias, whereas the
		// name columns also pass a sort order and a case flag.
		EVENT_COUNT_COLS.add(new SortableColumn(null /* tableAlias */, COL_COUNT_EVENTS));

		RESPONSE_COUNT_COLS = new ArrayList<SortableColumn>();
		RESPONSE_COUNT_COLS.add(new SortableColumn(null /* tableAlias */, COL_COUNT_RESPONSES));

		RESPONSE_PERCENTAGE_COLS = new ArrayList<SortableColumn>();
		RESPONSE_PERCENTAGE_COLS.add(new SortableColumn(null /* tableAlias */, COL_PERCENTAGE_RESPONSES));

		POSITIVE_RESPONSE_COUNT_COLS = new ArrayList<SortableColumn>();
		POSITIVE_RESPONSE_COUNT_COLS.add(new SortableColumn(null /* tableAlias */, COL_COUNT_POSITIVE_RESPONSES));

		NEGATIVE_RESPONSE_COUNT_COLS = new ArrayList<SortableColumn>();
		NEGATIVE_RESPONSE_COUNT_COLS.add(new SortableColumn(null /* tableAlias */, COL_COUNT_NEGATIVE_RESPONSES));

		NEUTRAL_RESPONSE_COUNT_COLS = new ArrayList<SortableColumn>();
		NEUTRAL_RESPONSE_COUNT_COLS.add(new SortableColumn(null /* tableAlias */, COL_COUNT_NEUTRAL_RESPONSES));

		AVERAGE_TTR_MIN_COLS = new ArrayList<SortableColumn>();
		AVERAGE_TTR_MIN_COLS.add(new SortableColumn(null /* tableAlias */, COL_AVG_TTR_MINS));

		MAX_TTR_MIN_COLS = new ArrayList<SortableColumn>();
		MAX_TTR_MIN_COLS.add(new SortableColumn(null /* tableAlias */, COL_MAX_TTR_MINS));

		PEER_ESCALATION_COUNT_COLS = new ArrayList<SortableColumn>();
		PEER_ESCALATION_COUNT_COLS.add(new SortableColumn(null /* tableAlias */, COL_COUNT_PEER_ESCALATIONS));

		MANAGER_ESCALATION_COUNT_COLS = new ArrayList<SortableColumn>();
		MANAGER_ESCALATION_COUNT_COLS.add(new SortableColumn(null /* tableAlias */, COL_COUNT_MANAGER_ESCALATIONS));
		
		// Map of sortable fields to sortable columns
		SORTABLE_COLUMNS = new HashMap<SortableField, List<SortableColumn>>();
		SORTABLE_COLUMNS.put(PerformanceReportSortableField.PERSON_NAME, PERSON_NAME_COLS);
		SORTABLE_COLUMNS.put(PerformanceReportSortableField.GROUP_NAME, GROUP_NAME_COLS);
		SORTABLE_COLUMNS.put(PerformanceReportSortableField.USER_ID, USER_ID_COLS);
		SORTABLE_COLUMNS.put(PerformanceReportSortableField.EVENT_COUNT, EVENT_COUNT_COLS);
		SORTABLE_COLUMNS.put(PerformanceReportSortableField.RESPONSE_COUNT, RESPONSE_COUNT_COLS);
		SORTABLE_COLUMNS.put(PerformanceReportSortableField.RESPONSE_PERCENTAGE, RESPONSE_PERCENTAGE_COLS);
		SORTABLE_COLUMNS.put(PerformanceReportSortableField.POSITIVE_RESPONSE_COUNT, POSITIVE_RESPONSE_COUNT_COLS);
		SORTABLE_COLUMNS.put(PerformanceReportSortableField.NEGATIVE_RESPONSE_COUNT, NEGATIVE_RESPONSE_COUNT_COLS);
		SORTABLE_COLUMNS.put(PerformanceReportSortableField.NEUTRAL_RESPONSE_COUNT, NEUTRAL_RESPONSE_COUNT_COLS);
		SORTABLE_COLUMNS.put(PerformanceReportSortableField.AVERAGE_TTR_MINS, AVERAGE_TTR_MIN_COLS);
		SORTABLE_COLUMNS.put(PerformanceReportSortableField.MAX_TTR_MINS, MAX_TTR_MIN_COLS);
		SORTABLE_COLUMNS.put(PerformanceReportSortableField.PEER_ESCALATION_COUNT, PEER_ESCALATION_COUNT_COLS);
		SORTABLE_COLUMNS.put(PerformanceReportSortableField.MANAGER_ESCALATION_COUNT, MANAGER_ESCALATION_COUNT_COLS);
	}

	/**
	 * Delegates to SortingUtil with the shared map; for example, RESPONSE_PERCENTAGE with
	 * isSortingAscending false asks for the single responsePercentage column in descending
	 * direction.
	 */
	public static StringBuilder buildOrderByClause(SortableField sortableField, boolean isSortingAscending) {
		return SortingUtil.buildOrderByClause(SORTABLE_COLUMNS, sortableField, isSortingAscending);
	}
}
