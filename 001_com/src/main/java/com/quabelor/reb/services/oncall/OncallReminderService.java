/*
 * Service entry points for on-call reminder data: orgs and groups with enabled reminders in a date
 * range, and one person's reminder, start times and device names.
 */
package com.quabelor.reb.services.oncall;

import com.quabelor.model.oncall.OncallReminder;

import java.util.Date;
import java.util.List;

public interface OncallReminderService {

	List<Long> findActiveOrganizationsWithOncallReminders();

	List<Long> findActiveGroupsWithOncallReminders(long orgId, Date rangeStart, Date rangeEnd);

	OncallReminder findByPersonId(long personId);

	List<Long> getOncallReminderConfiguredStartTimes(long personId);

	List<String> getOncallReminderConfiguredDeviceNames(long personId);

}
