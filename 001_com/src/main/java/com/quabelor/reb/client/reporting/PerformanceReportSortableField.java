/*
 * Lists the fields a performance report can be sorted on, typed as SortableField so sorting code
 * can take them.
 */
package com.quabelor.reb.client.reporting;

import com.quabelor.reb.helper.sorting.SortableField;

public enum PerformanceReportSortableField implements SortableField {
	PERSON_NAME,
	GROUP_NAME,
	USER_ID,
	EVENT_COUNT,
	RESPONSE_COUNT,
	RESPONSE_PERCENTAGE,
	POSITIVE_RESPONSE_COUNT,
	NEGATIVE_RESPONSE_COUNT,
	NEUTRAL_RESPONSE_COUNT,
	AVERAGE_TTR_MINS,
	MAX_TTR_MINS,
	PEER_ESCALATION_COUNT,
	MANAGER_ESCALATION_COUNT
}
