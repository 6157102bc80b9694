/*
 * Implements the reminder service by passing every call unchanged to the injected
 * OncallReminderDAO, adding no caching or validation of its own.
 */
package com.quabelor.reb.services.oncall;

import com.quabelor.model.oncall.OncallReminder;

import java.util.Date;
import java.util.List;

public class OncallReminderServiceImpl implements OncallReminderService {

	/**
	 * Set through setOncallReminderDAO; it must be set before any method is called, because each
	 * one dereferences it and would otherwise throw NullPointerException.
	 */
	private OncallReminderDAO oncallReminderDAO;

	public void setOncallReminderDAO(final OncallReminderDAO oncallReminderDAO) {
		this.oncallReminderDAO = oncallReminderDAO;
	}

	@Override
	public List<Long> findActiveOrganizationsWithOncallReminders()
	{
		return oncallReminderDAO.findActiveOrganizationsWithOncallReminders();
	}

	@Override
	public List<Long> findActiveGroupsWithOncallReminders(long orgId, Date rangeStart, Date rangeEnd) {
		return oncallReminderDAO.findActiveGroupsWithOncallReminders(orgId, rangeStart, rangeEnd);
	}

	@Override
	public OncallReminder findByPersonId(long personId)
	{
		return oncallReminderDAO.findByPersonId(personId);
	}
	
	@Override
	public List<Long> getOncallReminderConfiguredStartTimes(long personId)
	{
		return oncallReminderDAO.getOncallReminderConfiguredStartTimes(personId);
	}
	
	@Override
	public List<String> getOncallReminderConfiguredDeviceNames(long personId)
	{
		return oncallReminderDAO.getOncallReminderConfiguredDeviceNames(personId);
	}

}
