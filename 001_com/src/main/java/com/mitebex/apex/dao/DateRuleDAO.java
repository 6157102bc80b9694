package com.mitebex.apex.dao;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.CustomHoliday;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DateRuleContainer;
import com.mitebex.apex.model.time.DeviceTimeframe;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.RepeatingPattern;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Data access for time-based entities, including date rules, repeating patterns, and timeframes.
 * 
 * @see com.mitebex.apex.model.time.DateRule
 *
 */
public interface DateRuleDAO {

	/**
	 * Looks up a date rule by numeric ID; the other single-entity getters follow the same pattern.
	 */
	DateRule getRule(long objectID);
	
	RepeatingPattern getRepeatingPattern(long objectID);

	/**
	 * The timeframe name is matched within the given device only.
	 */
	DeviceTimeframe getDeviceTimeframeByNameAndDevice(String deviceTimeframeName,Device device);

	/**
	 * The external-key lookup is scoped to one organization.
	 */
	RepeatingPattern getRepeatingPatternByExternalKey(String id, long orgId);

	/**
	 * Merging returns a DateRule; callers should keep the returned instance rather than the
	 * argument.
	 */
	DateRule mergeDateRule(DateRule newRule);
	
	List<Holiday> getStandardHolidays();
	
	Holiday getStandardHoliday(long objectID);
	
	CustomHoliday getCustomHoliday(long objectID);
	
	Holiday mergeHoliday(Holiday holiday);
	
	/**
	 * Save or update the specified object.
	 * 
	 * @param rule - new or existing date rule object
	 */
	void saveOrUpdate(DateRule rule);
	
	/**
	 * Save or update the specified object.
	 * 
	 * @param holiday - new or existing custom holiday object
	 */
	void saveOrUpdateHoliday(Holiday holiday);
	
	/**
	 * Delete the specified object.
	 * 
	 * @param holiday - existing holiday object
	 */
	void deleteHoliday(Holiday holiday);
	
	/**
	 * ID-based overload of deleteHoliday, for when the entity is not loaded.
	 */
	void deleteHoliday(long objectID);

	/**
	 * Delete the specified object.
	 * 
	 * @param rule - existing date rule object
	 */
	void deleteDateRule(DateRule rule);

	/**
	 * Performs a search using the specified criteria and returns the search results.
	 * 
	 * @param criteria - parameters for the search
	 * @return list of search results
	 */
	List<Holiday> searchCustomHolidays(SearchCriteria criteria);
	
	/**
	 * Performs a search using the specified criteria and returns the search results.
	 * 
	 * @param criteria - parameters for the search
	 * @return list of search results
	 */
	List<Holiday> searchStandardHolidays(SearchCriteria criteria);

	/**
	 * id marks the entity being edited so its own name is excluded; type and org narrow the check.
	 */
	boolean checkIfNameExists(String name, Long id, Long type, Organization org);

	Collection<Long> getAllDeviceTimeframeRuleIDsInOrg (long id);

    DateRuleContainer findReplacement(long deviceId, long shiftId);

    /**
     * A shift occurrence is identified by device plus the exact start and end times.
     */
    boolean removeReplacement(long deviceId, Date shiftStart, Date shiftEnd);

    /**
     * graceDays sets how old a shift must be before removal; the result is the number of shifts
     * removed.
     */
    long removeStaleShifts(long deviceId, int graceDays);

    boolean revertShiftOccurrenceDeletion(long deviceId, Date shiftStart, Date shiftEnd);

    void revertAllShiftOccurrenceDeletions(long deviceId);
}
