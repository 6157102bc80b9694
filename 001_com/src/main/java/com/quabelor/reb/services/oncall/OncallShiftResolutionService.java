package com.quabelor.reb.services.oncall;

import com.quabelor.model.oncall.OncallShiftNotification;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Builds on-call shift notification data for one org over a date range.
 */
public interface OncallShiftResolutionService {

	/**
	 * Gets on-call summary data for an org
	 * @param orgId the org id
	 * @param from the start of the range
	 * @param to the end of the range
	 * @param usersToExclude users to exclude from the resolution data
	 */
	Collection<OncallShiftNotification> loadOncallShiftData(long orgId, Date from, Date to, List<Long> usersToExclude);
}
