/*
 * Manages holidays and date rules through DateRuleDAO. This covers lookups of standard and custom
 * holidays, saving and merging, deletion, and a country search that returns standard holidays,
 * custom holidays or both. Some methods need no storage: getHolidayWithId scans a collection the
 * caller supplies, the three rule-type getters only cast a DateRule, and the create methods build
 * unsaved objects. cloneHoliday tries the standard holidays before the custom ones and copies the
 * result into a new CustomHoliday. The DAO is set through setDateRuleDAO and is null until then.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.DateRuleDAO;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.HibernateSearchCriteriaImpl;
import com.mitebex.apex.model.search.HolidaySearchListFieldName;
import com.mitebex.apex.model.search.HolidaySearchType;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.time.CustomHoliday;
import com.mitebex.apex.model.time.DateRangeCollection;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DateRuleContainer;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.model.time.StandardHoliday;
import com.mitebex.apex.services.view.HolidayService;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HolidayServiceImpl implements HolidayService {

  /**
   * DateRule DAO
   */
  DateRuleDAO dateRuleDAO = null;


  /**
   * {@inheritDoc}
   */
  @Override
  public Holiday getStandardHoliday(long holidayId) {
    return getDateRuleDAO().getStandardHoliday(holidayId);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public Holiday getHolidayWithId(String holidayId, Collection<Holiday> holidays) {

    // An empty id or a null collection returns null before any parsing happens.
    if ((StringUtility.isEmptyString(holidayId))
        || (holidays == null)) {
      return null;
    }

    for (Holiday holiday : holidays) {
      // The id string is parsed again for each holiday, so a non-numeric id throws
      // NumberFormatException once the collection has at least one element. For "42", the first
      // holiday whose id is 42 is returned.
      if (holiday.getId() == Long.parseLong(holidayId)) {
        return holiday;
      }
    }

    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Holiday mergeHoliday(Holiday newHoliday) {

    // Returns the instance that the DAO's merge gives back, rather than the argument.
    newHoliday = getDateRuleDAO().mergeHoliday(newHoliday);

    return newHoliday;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public DateRule mergeDateRule(DateRule rule) {
    return(getDateRuleDAO().mergeDateRule(rule));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Holiday saveOrUpdateHoliday(Holiday holiday) {
    getDateRuleDAO().saveOrUpdateHoliday(holiday);

    // Unlike mergeHoliday, this returns the same object that was passed in.
    return holiday;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public DateRule saveOrUpdateDateRule(DateRule rule) {
    getDateRuleDAO().saveOrUpdate(rule);

    return rule;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RepeatingPattern getRepeatingPattern(DateRule dateRule) {
    // A plain cast: a rule of another type throws ClassCastException instead of returning null.
    return (RepeatingPattern) dateRule;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public DateRangeCollection getDateRangeCollection(DateRule dateRule) {
    return (DateRangeCollection) dateRule;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public DateRuleContainer getDateRuleContainer(DateRule dateRule) {
    return (DateRuleContainer) dateRule;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public CustomHoliday cloneHoliday(long holidayId) {
    // Standard holidays are checked first, so an id found there is never looked up among the
    // custom holidays.
    Holiday subject = getStandardHoliday(holidayId);

    if (subject == null) {
      subject = getCustomHoliday(holidayId);
    }

    return new CustomHoliday(subject);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public Holiday createStandardHoliday() {
    return new StandardHoliday();
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public CustomHoliday getCustomHoliday(long holidayId) {
    CustomHoliday retrievedHoliday = getDateRuleDAO().getCustomHoliday(holidayId);

    if (retrievedHoliday != null) {
      DateRule retrievedRule = retrievedHoliday.getDateRule();

      // The description is read and discarded, so the rule is touched once before the holiday is
      // returned.
      retrievedRule.getDescription();
    }

    return retrievedHoliday;
  }



  /**
   * {@inheritDoc}
   */
  @Override
  public boolean checkIfNameExists(String customHolidayName, Long customHolidayId, Long countryId, Organization company) {
    return getDateRuleDAO().checkIfNameExists(customHolidayName, customHolidayId, countryId, company);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteCustomHoliday(long holidayId) {
    Holiday holiday = getCustomHoliday(holidayId);

    if (holiday != null){

      // The organization is read before deletion so that the holiday can then also be removed from
      // the organization.
      Organization org = holiday.getOrganization();

      getDateRuleDAO().deleteHoliday(holiday);

      org.removeHoliday(holiday);
    }
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public Holiday createCustomHoliday(Organization organization) {
    // The holiday is only created and linked to the organization here; nothing is stored.
    Holiday holiday = new CustomHoliday();

    holiday.setOrganization(organization);

    return holiday;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteHoliday(long holidayID) {
    getDateRuleDAO().deleteHoliday(holidayID);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteDateRule(long id) {
    DateRule dateRule=getDateRuleDAO().getRule(id);
    // If the DAO returns null, the overload below does nothing.
    deleteDateRule(dateRule);
  }


  /**
   * {@inheritDoc}
   */
    @Override
    public void deleteDateRule(DateRule dateRule) {
        if (dateRule!=null) {
            // The rule is reloaded by id and only the stored copy is deleted. A null rule, or an
            // id with no stored rule, does nothing.
            DateRule persistedDateRule = getDateRuleDAO().getRule(dateRule.getId());
            if (persistedDateRule != null) {
                getDateRuleDAO().deleteDateRule(persistedDateRule);
            }
    }
    }


  /*
    (non-Javadoc)
    @see com.mitebex.apex.services.view.HolidayService#searchHolidays(com.mitebex.apex.model.location.Country, java.lang.String)
  */
  @Override
  public List<Holiday> searchHolidays(Country country, String holidayType) {
    SearchCriteria criteria = new HibernateSearchCriteriaImpl();
    criteria.setSearchCriteriaLogic(SearchCriteriaLogic.ANY);

    Set<SearchCriterion> criterion = new HashSet<SearchCriterion>(); // criteria for search
    SearchCriterion critElement = new BasicSearchCriterionImpl();
    critElement.setSearchFieldName(HolidaySearchListFieldName.COUNTRY.getAccessorName());
    critElement.setOperator(SearchType.EQUALS);
    critElement.setValue(country);
    criterion.add(critElement);
    criteria.setSearchCriterion(criterion);
    // With only the country criterion in the set, ALL is the logic in effect when the search runs.
    criteria.setSearchCriteriaLogic(SearchCriteriaLogic.ALL);

    // valueOf throws IllegalArgumentException for a name that is not a HolidaySearchType constant.
    HolidaySearchType holidaySearchType = HolidaySearchType.valueOf(holidayType);

    if (holidaySearchType.equals(HolidaySearchType.STANDARD_ONLY)) {
      return getDateRuleDAO().searchStandardHolidays(criteria);
    }
    else if (holidaySearchType.equals(HolidaySearchType.CUSTOM_ONLY)) {
      return getDateRuleDAO().searchCustomHolidays(criteria);
    }
    else {
      // Any other search type returns standard holidays followed by custom ones, both found with
      // the same criteria.
      List<Holiday> allHolidays = new ArrayList<Holiday>();
      allHolidays.addAll(getDateRuleDAO().searchStandardHolidays(criteria));
      allHolidays.addAll(getDateRuleDAO().searchCustomHolidays(criteria));
      return allHolidays;
    }
  }


  /**
   * DateRuleDAO
   * @return Returns the dateRuleDAO.
   */
  public DateRuleDAO getDateRuleDAO() {
    return dateRuleDAO;
  }


  /**
   * DateRuleDAO Setter
   * @param dateRuleDAO The dateRuleDAO to set.
   */
  public void setDateRuleDAO(DateRuleDAO dateRuleDAO) {
    this.dateRuleDAO = dateRuleDAO;
  }
}
