package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.DateRuleDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.time.CustomHoliday;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeCollection;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DateRuleContainer;
import com.mitebex.apex.model.time.DateRuleImpl;
import com.mitebex.apex.model.time.DeviceTimeframe;
import com.mitebex.apex.model.time.Holiday;
import com.mitebex.apex.model.time.OrgHoliday;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.model.time.StandardHoliday;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;

public class DateRuleDAOImpl extends GenericDAOImpl implements DateRuleDAO {

    private final LogProxy logProxy = new LogProxy(this.getClass());

    /**
     * Returns the count of custom holiday with the specified holiday name
     * other than the one with the provided id, country id and organization
     */
    private static final String QUERY_CHECK_IF_CUSTOM_HOLIDAY_NAME_EXISTS =
            " select count(holiday) "
                    + " from com.mitebex.apex.model.time.CustomHoliday as holiday "
                    + " where holiday.id != :holidayId "
                    + " and holiday.country.id = :countryId "
                    + " and holiday.organization = :org "
                    + " and UPPER(holiday.name) = UPPER(:holidayName) ";

    /**
     * Returns the count of organization holiday with the specified holiday name
     * other than the one with the provided id, country id and organization
     */
    private static final String QUERY_CHECK_IF_ORG_HOLIDAY_NAME_EXISTS =
            " select count(holiday) "
                    + " from com.mitebex.apex.model.time.OrgHoliday as holiday "
                    + " where holiday.country.id = :countryId "
                    + " and holiday.organization = :org "
                    + " and UPPER(holiday.name) = UPPER(:holidayName) and holiday.id != :holidayId ";

    /**
     * Returns the count of standard holiday with the specified holiday name
     * other than the one with the provided id and country id
     */
    private static final String QUERY_CHECK_IF_STANDARD_HOLIDAY_NAME_EXISTS =
            " select count(holiday) "
                    + " from com.mitebex.apex.model.time.StandardHoliday as holiday "
                    + " where holiday.country.id = :countryId "
                    + " and UPPER(holiday.name) = UPPER(:holidayName) and holiday.id != :holidayId ";

    private static final String QUERY_GET_REPEATING_PATTERN_BY_ORG_EXTERNAL_KEY =
            " select rp "
                    + " from com.mitebex.apex.model.time.RepeatingPattern as rp "
                    + "where rp.externalKey = :externalKey "
                    + "and rp.id IN ("
                    + "      SELECT rules.id"
                    + "    FROM com.mitebex.apex.model.time.DateRuleContainer dateRule "
                    + "      join dateRule.inclusiveRules rules"
                    + "    WHERE dateRule.id IN "
                    + "    ( "
                    + "      SELECT timeframe.rules.id "
                    + "      FROM com.mitebex.apex.model.time.DeviceTimeframeImpl as timeframe "
                    + "      WHERE timeframe.device.organization.id = :orgId "
                    + "    ) "
                    + ")";

    private static final String QUERY_GET_REPEATING_PATTERNS_FOR_DEVICE_TIMEFRAMES_IN_ORG =
            " select distinct(rules.id) "
                    + " from com.mitebex.apex.model.time.DateRuleContainer dateRule "
                    + "   join dateRule.inclusiveRules rules"
                    + " where dateRule.id in ( "
                    + " select timeframe.rules.id "
                    + "   from com.mitebex.apex.model.time.DeviceTimeframeImpl as timeframe "
                    + "    where timeframe.device.organization.id = :orgId "
                    + " )";

    private static final String QUERY_GET_DEVICE_TIMEFRAME_WITH_NAME_AND_DEVICE =
            " select timeframe "
                    + " from com.mitebex.apex.model.time.DeviceTimeframeImpl as timeframe "
                    + " where timeframe.name = :name "
                    + " and timeframe.device != :device ";

    @Override
    public DateRule getRule(final long ruleId) {
        return (DateRule) getSession().get(DateRuleImpl.class, ruleId);
    }

    @Override
    public RepeatingPattern getRepeatingPattern(final long ruleId) {
        return (RepeatingPattern) getSession().get(RepeatingPattern.class, ruleId);
    }

    @Override
    public DeviceTimeframe getDeviceTimeframeByNameAndDevice(final String name, final Device device) {
        // The query matches timeframes with this name on any device other than the given one.
        // uniqueResult throws if more than one such timeframe exists and returns null if none
        // does.
        final Query query = getSession().createQuery(QUERY_GET_DEVICE_TIMEFRAME_WITH_NAME_AND_DEVICE);
        query.setParameter("name", name);
        query.setParameter("device", device);

        return (DeviceTimeframe) query.uniqueResult();
    }

    /**
     * Matches repeating patterns with this external key that are inclusive rules of device
     * timeframes in the org; uniqueResult throws if the key is shared by several such patterns.
     */
    @Override
    public RepeatingPattern getRepeatingPatternByExternalKey(final String externalKey, final long orgId) {
        final Query query = getSession().createQuery(QUERY_GET_REPEATING_PATTERN_BY_ORG_EXTERNAL_KEY);
        query.setParameter("externalKey", externalKey);
        query.setParameter("orgId", orgId);

        return (RepeatingPattern) query.uniqueResult();
    }

    @Override
    public DateRule mergeDateRule(final DateRule unmergedDateRule) {
        return (DateRule) getSession().merge(unmergedDateRule);
    }

    @Override
    public List<Holiday> getStandardHolidays() {
        final Query query = getSession().createQuery("from com.mitebex.apex.model.time.StandardHoliday");

        return HibernateCastUtil.<Holiday> list(query);
    }

    @Override
    public Holiday getStandardHoliday(final long holidayId) {
        return (Holiday) getSession().get(StandardHoliday.class, holidayId);
    }

    @Override
    public CustomHoliday getCustomHoliday(final long holidayId) {
        return (CustomHoliday) getSession().get(CustomHoliday.class, holidayId);
    }

    @Override
    public Holiday mergeHoliday(final Holiday unmergedHoliday) {
        return (Holiday) getSession().merge(unmergedHoliday);
    }

    public Holiday getOrgHoliday(final long holidayID) {
        return (Holiday) getSession().get(OrgHoliday.class, holidayID);
    }

    @Override
    public void saveOrUpdate(final DateRule dateRule) {
        // A null rule is rejected with an exception rather than ignored.
        if (dateRule == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(
                    getLogProxy().format(LogMessages.INVALID_DATE_RULE));
        }

        getSession().saveOrUpdate(dateRule);
    }

    @Override
    public void saveOrUpdateHoliday(final Holiday holiday) {
        if (holiday == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(
                    getLogProxy().format(LogMessages.INVALID_HOLIDAY));
        }

        getSession().saveOrUpdate(holiday);
    }

    @Override
    public void deleteHoliday(final Holiday holiday) {
        if (holiday == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(
                    getLogProxy().format(LogMessages.INVALID_HOLIDAY_REMOVE));
        }

        getSession().delete(holiday);
    }

    @Override
    public void deleteHoliday(final long holidayID) {
        // Only org holidays are looked up here; an id that does not match one gives null, which
        // deleteHoliday rejects with an exception.
        deleteHoliday(getOrgHoliday(holidayID));
    }

    @Override
    public void deleteDateRule(final DateRule dateRule) {
        if (dateRule == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(
                    getLogProxy().format(LogMessages.INVALID_DATE_RULE_REMOVE));
        }

        getSession().delete(dateRule);
    }

    @Override
    public List<Holiday> searchCustomHolidays(final SearchCriteria criteria) {
        final HibernateQueryUtil hibernateQueryUtil = new HibernateQueryUtil();
        hibernateQueryUtil.setEntityClass(CustomHoliday.class);
        hibernateQueryUtil.setHibernateSession(getSession());
        hibernateQueryUtil.and(criteria);

        return hibernateQueryUtil.<Holiday> list();
    }

    @Override
    public List<Holiday> searchStandardHolidays(final SearchCriteria criteria) {
        final HibernateQueryUtil hibernateQueryUtil = new HibernateQueryUtil();
        hibernateQueryUtil.setEntityClass(StandardHoliday.class);
        hibernateQueryUtil.setHibernateSession(getSession());
        hibernateQueryUtil.and(criteria);

        return hibernateQueryUtil.<Holiday> list();
    }

    /**
     * Check if another org holiday exist with the specified/similar holiday name
     * @param customHolidayId, id of the holiday, for which the check needs to be disregarded.
     *          If found, this implies that the same holiday is being updated
     * @param customHolidayName, name of the holiday, which is checked for duplicates
     * @param countryId, id of the country holiday reside in
     * @param company, organization holiday reside in
     *
     * @return true, if duplicate name is found
     *              false, otherwise
     */
    private boolean checkIfOrgHolidayNameExists(Long customHolidayId, String customHolidayName, Long countryId, Organization company) {
        final Query query = getSession().createQuery(QUERY_CHECK_IF_ORG_HOLIDAY_NAME_EXISTS);
        query.setParameter("countryId", countryId);
        query.setParameter("org", company);
        query.setParameter("holidayName", customHolidayName);
        query.setParameter("holidayId", customHolidayId);

        final Long temp = (Long) query.uniqueResult();
        // count returns a Long; a null result is treated as no duplicate.
        return (temp != null && temp >= 1);
    }

    /**
     * Check if another standard holiday exist with the specified/similar holiday name
     * @param customHolidayId, id of the holiday, for which the check needs to be disregarded.
     *          If found, this implies that the same holiday is being updated
     * @param customHolidayName, name of the holiday, which is checked for duplicates
     * @param countryId, id of the country holiday reside in
     *
     * @return true, if duplicate name is found
     *              false, otherwise
     */
    private boolean checkIfStandardHolidayNameExists(Long customHolidayId, String customHolidayName, Long countryId) {
        final Query query = getSession().createQuery(QUERY_CHECK_IF_STANDARD_HOLIDAY_NAME_EXISTS);
        query.setParameter("countryId", countryId);
        query.setParameter("holidayName", customHolidayName);
        query.setParameter("holidayId", customHolidayId);

        final Long temp = (Long) query.uniqueResult();
        return (temp != null && temp >= 1);
    }

    @Override
    public boolean checkIfNameExists(String customHolidayName, Long customHolidayId, Long countryId, Organization company) {
        // All four arguments are required; the holiday id is excluded from the match, so when a
        // holiday is being updated it is not counted as a duplicate of itself.
        if (customHolidayId == null) {
            throw new AlarmPointInvalidDataException(
                    getLogProxy().format(LogMessages.INVALID_CUST_HOLIDAY));
        }

        if (countryId == null) {
            throw new AlarmPointInvalidDataException(
                    getLogProxy().format(LogMessages.INVALID_COUNT_HOLIDAY));
        }

        if (company == null) {
            throw new AlarmPointInvalidDataException(
                    getLogProxy().format(LogMessages.INVALID_COMPANY));
        }

        if (StringUtility.isEmptyString(customHolidayName)) {
            throw new AlarmPointInvalidDataException(
                    getLogProxy().format(LogMessages.INVALID_HOLIDAY_NAME));
        }

        // Standard holidays are checked first, then org holidays, then custom holidays; the first
        // match returns true and skips the remaining queries.
        if (checkIfStandardHolidayNameExists(customHolidayId, customHolidayName, countryId))
            return true;

        if (checkIfOrgHolidayNameExists(customHolidayId, customHolidayName, countryId, company))
            return true;

        // Name comparison is case-insensitive through UPPER, so "Boxing Day" and "BOXING DAY"
        // count as duplicates.
        final Query query = getSession().createQuery(QUERY_CHECK_IF_CUSTOM_HOLIDAY_NAME_EXISTS);
        query.setParameter("holidayId", customHolidayId);
        query.setParameter("countryId", countryId);
        query.setParameter("org", company);
        query.setParameter("holidayName", customHolidayName);

        final Long temp = (Long) query.uniqueResult();
        return (temp != null && temp >= 1);
    }

    private LogProxy getLogProxy() {
        return logProxy;
    }

    @Override
    public Collection<Long> getAllDeviceTimeframeRuleIDsInOrg(long orgId) {
        final Query query = getSession().createQuery(QUERY_GET_REPEATING_PATTERNS_FOR_DEVICE_TIMEFRAMES_IN_ORG).setParameter("orgId", orgId);

        return HibernateCastUtil.<Long> list(query);
    }

    /**
     * Remove the replacement associated with the given parameters.
     * The rule id is looked up with native SQL.
     *
     * @param coverageId, id of the coverage
     * @param replacementStart, start date of the replacement
     * @param replacementEnd, end date of the replacement
     *
     * @return true if successful; false, otherwise
     */
    @Override
    public boolean removeReplacement(long coverageId, Date replacementStart, Date replacementEnd) {
        // A null id means no replacement matched the coverage and dates, so nothing is deleted.
        Long ruleId = getReplacementRuleId(coverageId, replacementStart, replacementEnd);
        if (ruleId == null) {
            return false;
        }

        // deleteDateRule throws if the rule no longer exists, so the false result on the last line
        // is never reached for a missing rule.
        DateRule dateRule = getRule(ruleId);
        deleteDateRule(dateRule);
        return dateRule != null;
    }

    /**
     * Find the replacement container rule with the given id
     *
     * @param coverageId, database id of the coverage timeframe
     * @param replacementId, the id of the replacement container rule
     *
     * @return the container rule with this replacement id
     */
    @Override
    public DateRuleContainer findReplacement(long coverageId, long replacementId) {
        // Only replacementId is used for the lookup; coverageId does not restrict the result, so a
        // container from another coverage can be returned.
        return (DateRuleContainer) getSession().get(DateRuleContainer.class, replacementId);
    }

    /**
     * Find the id of the given replacement
     *
     * @param coverageId, id of the coverage
     * @param startDate, start date of the replacement
     * @param endDate, end date of the replacement
     *
     * @return id if successful; null otherwise
     */
    private Long getReplacementRuleId(long coverageId, Date startDate, Date endDate) {
        
        // The outer query collects containers flagged as replacement rules whose included or
        // excluded ranges match the exact start and end; the subquery limits them to containers
        // excluded by this coverage timeframe. Both dates must match exactly, so an occurrence
        // shifted by a single second is not found.
        String sql = "SELECT drss.drs_id as ID FROM drss "
                + "    LEFT JOIN drs_excludes exc ON (drss.drs_id = exc.drs_id) "
                + "    LEFT JOIN drs_includes inc ON (drss.drs_id = inc.drs_id ) "
                + "    LEFT JOIN date_rules dr ON (dr.date_rule_id IN (inc.date_rule_id, exc.date_rule_id)) "
                + "    LEFT JOIN drngss ON (drngss.drngs_id = dr.date_rule_id) "
                + "    LEFT JOIN drngs_rng ON (drngs_rng.drngs_id = drngss.drngs_id) "
                + "    LEFT JOIN date_rng ON (date_rng.date_rng_id = drngs_rng.date_rng_id), grp_tf "
                + "WHERE grp_tf_id = :coverageId "
                + "    AND drss.replacement_rule = 'Y' "
                + "    AND date_rng.start_date = :startDate "
                + "    AND date_rng.end_date = :endDate "
                + "    AND drss.drs_id IN "
                + "        (SELECT drss.drs_id FROM drss "
                + "        LEFT JOIN drs_excludes ON (drs_excludes.date_rule_id = drss.drs_id) "
                + "        LEFT JOIN date_rules dr ON (dr.date_rule_id = drss.drs_id) "
                + "        LEFT JOIN grp_tf ON (drs_excludes.drs_id = grp_tf.drs_id) "
                + "        WHERE drss.replacement_rule = 'Y' AND grp_tf_id = :coverageId)";

        // At most two ids are fetched, which is enough to tell "one" from "more than one" without
        // loading every match; only the first is ever used.
        final SQLQuery query = (SQLQuery) getSession().createSQLQuery(sql).setParameter("coverageId", coverageId)
                .setTimestamp("startDate", startDate)
                .setTimestamp("endDate", endDate)
                .setMaxResults(2);
        query.addScalar("id", LongType.INSTANCE);
        List<Long> dateRuleIds = HibernateCastUtil.<Long> list(query);

        if (dateRuleIds.isEmpty()) {
            return null;
        }

        // Several matching containers are tolerated rather than rejected; the first in result
        // order wins and the rest stay in place.
        if (dateRuleIds.size() > 1) {
            logProxy.getLogger().warn(
                    "Multiple date rule containers found for coverage " + coverageId + " from "
                            + startDate + " until " + endDate);
        }

        return dateRuleIds.get(0);
    }

    /**
     * Re-add occurrence rule from the delete list and remove it from the date collection in the DB if it
     * exists or do nothing if it does not exists.
     *
     * @param coverageId id of the coverage, on which the occurrence was deleted
     * @param startDate, start date of the occurrence to remove
     * @param endDate, end date of the occurrence to remove
     *
     * @return true if it was successful; false, otherwise.
     */
    @Override
    public boolean revertShiftOccurrenceDeletion(long coverageId, Date startDate, Date endDate) {
        String hql =
                "from DateRangeCollection c "
                        + "  join fetch c.dateRanges r "
                        + "where exists ( "
                        + "   from CoverageTimeframeImpl cf "
                        + "      join cf.rules r "
                        + "      join r.exclusiveRules er "
                        + "    where cf.id = :coverageId and er = c "
                        + "  ) "
                        + "  and r.startDate = :startDate "
                        + "  and r.endDate = :endDate ";

        // Dates are bound as UTC timestamps so they compare against the stored UTC values; the
        // in-memory equals check below then relies on the loaded dates being equal to the
        // arguments.
        Query query = getSession().createQuery(hql).setParameter("startDate", startDate, TimestampUTCUserType.INSTANCE)
                .setParameter("endDate", endDate, TimestampUTCUserType.INSTANCE)
                .setParameter("coverageId", coverageId);
        List<DateRangeCollection> collection = HibernateCastUtil.<DateRangeCollection> list(query);
        if (!collection.isEmpty()) {
            // The fetch join loads only the matching ranges into each collection, yet the loop
            // still filters by the dates so that only the exact occurrence is removed.
            for (DateRangeCollection drc : collection) {
                Iterator<DateRange> iterator = drc.getAllDateRanges().iterator();
                while (iterator.hasNext()) {
                    final DateRange range = iterator.next();
                    if (range.getStartDate().equals(startDate) && range.getEndDate().equals(endDate)) {
                        // The range is taken out of the collection before it is deleted, so the
                        // collection no longer refers to a deleted row when it is saved.
                        iterator.remove();
                        getSession().delete(range);
                    }
                }
                // A collection left with no ranges is deleted outright rather than kept empty;
                // otherwise it is saved with the remaining ranges.
                if (drc.getAllDateRanges().isEmpty()) {
                    getSession().delete(drc);
                } else {
                    getSession().save(drc);
                }
            }
            // Returns true whenever any collection matched, even when no range compared equal in
            // memory.
            return true;
        }
        return false;
    }

    /**
     * Re-add all occurrence rule from the delete list and remove it from the date collection in the DB if it
     * exists, ie. revert all shift occurrence deletions.
     *
     * @param coverageId id of the coverage, on which the occurrences were deleted
     */
    @Override
    public void revertAllShiftOccurrenceDeletions(long coverageId) {
        String hql =
                "from DateRangeCollection c "
                        + "where exists ( "
                        + "   from CoverageTimeframeImpl cf "
                        + "      join cf.rules r "
                        + "      join r.exclusiveRules er "
                        + "    where cf.id = :coverageId and er = c "
                        + "  ) ";

        Query query = getSession().createQuery(hql).setParameter("coverageId", coverageId);
        List<DateRangeCollection> collection = HibernateCastUtil.<DateRangeCollection> list(query);
        // Each range is deleted before its owning collection, so no range row is left pointing at
        // a removed collection.
        for (DateRangeCollection drc : collection) {
            for (DateRange range : drc.getAllDateRanges()) {
                getSession().delete(range);
            }
            getSession().delete(drc);
        }
    }

    /**
     * The default returns 0, meaning no shifts were removed.
     */
    @Override
    public long removeStaleShifts(final long retentionPeriod, final int batchSize) {
        // does nothing unless overridden
        return 0;
    }
}
