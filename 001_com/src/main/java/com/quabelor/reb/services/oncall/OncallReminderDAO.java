/*
 * Declares the persistence operations for on-call reminder settings: saving one, finding orgs and
 * groups with enabled reminders, and reading one person's reminder, configured start times and
 * device names.
 */
package com.quabelor.reb.services.oncall;

import com.mitebex.apex.dao.GenericDAO;
import com.quabelor.model.oncall.OncallReminder;

import java.util.Date;
import java.util.List;

public interface OncallReminderDAO extends GenericDAO {

	void saveOrUpdateOncallReminder(OncallReminder oncallReminder);

	List<Long> findActiveOrganizationsWithOncallReminders();

	List<Long> findActiveGroupsWithOncallReminders(long orgId, Date rangeStart, Date rangeEnd);

	OncallReminder findByPersonId(long personId);
	
	List<Long> getOncallReminderConfiguredStartTimes(long personId); 
	
	List<String> getOncallReminderConfiguredDeviceNames(long personId);

}
