/*
 * Declares the holiday operations: reading, creating, saving, merging, cloning and deleting
 * standard and custom holidays and the date rules behind them. Custom holidays are created for an
 * Organization, while standard ones take no owner, and one DateRule can be fetched as a
 * RepeatingPattern, a DateRangeCollection or a DateRuleContainer.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.CustomHoliday;
import com.mitebex.apex.model.time.DateRangeCollection;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DateRuleContainer;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.RepeatingPattern;

import java.util.Collection;
import java.util.List;

public interface HolidayService {
	Holiday getStandardHoliday(long id);

	Holiday saveOrUpdateHoliday(Holiday holiday);

	DateRule saveOrUpdateDateRule(DateRule rule);

	Holiday createStandardHoliday();

	Holiday createCustomHoliday(Organization organization);

	RepeatingPattern getRepeatingPattern(DateRule rule);

	DateRangeCollection getDateRangeCollection(DateRule rule);

	DateRuleContainer getDateRuleContainer(DateRule rule);

	CustomHoliday cloneHoliday(long id);

	CustomHoliday getCustomHoliday(long id);

	void deleteCustomHoliday(long id);

	void deleteHoliday(long id);

	void deleteDateRule(long id);

	void deleteDateRule(DateRule rule);

	List<Holiday> searchHolidays(Country country, String searchTerm);

	/**
	 * Takes the id as a String together with the holidays to search, unlike getStandardHoliday,
	 * which takes a long id alone.
	 */
	Holiday getHolidayWithId(String id, Collection<Holiday> orgHolidays);
	
	Holiday mergeHoliday(Holiday holiday);
	
	DateRule mergeDateRule(DateRule rule);
	
	/**
	 * Takes both an organization id and an Organization, plus an id to leave out of the check.
	 */
	boolean checkIfNameExists(String sourceId, Long excludeId, Long organizationId, Organization defOrg);

}
