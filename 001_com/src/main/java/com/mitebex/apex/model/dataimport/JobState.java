/*
 * States a data import job can be in, including processing outcomes and deletion.
 */
package com.mitebex.apex.model.dataimport;

public enum JobState {
    NEW,
    VALIDATING,
    VALIDATED,
	SCHEDULED_FOR_PROCESSING,
    PROCESSING,
    PROCESSED,
    NOTIFIED,
    DELETED,
    PROCESSED_WITH_ERROR,
    PROCESSED_WITH_WARNING;
}
