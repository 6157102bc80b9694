/*
 * Looks up locale reference data (countries, languages, time zones and regions) through Hibernate.
 * A null code or name is rejected with an invalid-argument exception. Single lookups by code or
 * name fetch at most two rows, so getFirst can return null for no match and throw for more than
 * one. Bulk lookups take ids as strings, parse them to longs and apply a Criteria IN restriction;
 * null or empty input returns an empty collection without running a query. The array overloads
 * delegate to the collection versions and copy the results into a new LinkedList.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LocaleDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.Region;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.log.LogProxy;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

public class LocaleDAOImpl extends GenericDAOImpl implements LocaleDAO {

    private LogProxy logProxy = new LogProxy(getClass());
    
    private static final String QUERY_ALL_LANGUAGES = "from com.mitebex.apex.model.location.Language";

    private static final String QUERY_ALL_COUNTRIES = "from com.mitebex.apex.model.location.Country";

    private static final String QUERY_ALL_TIMEZONES = "from com.mitebex.apex.model.location.TimeZone";

    /**
     * Both sides are upper-cased, so "ca" and "CA" match the same country.
     */
    private static final String QUERY_COUNTRY_BY_CODE = "from com.mitebex.apex.model.location.Country country where "
            + "UPPER(country.countryCode) = UPPER(:code)";

    private static final String QUERY_COUNTRY_BY_NAME = "from com.mitebex.apex.model.location.Country country where "
            + "country.name = :name";

    private static final String QUERY_LANGUAGE_BY_NAME = "from com.mitebex.apex.model.location.Language language where "
            + "language.name = :name";

    private static final String QUERY_TIMEZONE_BY_NAME = "from com.mitebex.apex.model.location.TimeZone tz where "
            + "tz.name = :name";

    private static final String QUERY_TIMEZONE_BY_NAME_IGNORE_CASE = "from com.mitebex.apex.model.location.TimeZone tz where "
            + "UPPER(tz.name) = UPPER(:name)";

    public Region getRegion(long regionId) {
        return get(Region.class, regionId);
    }

    public List<Language> getAllLanguages() {
        return find(QUERY_ALL_LANGUAGES);
    }

    public List<TimeZone> getAllTimeZones() {
        return find(QUERY_ALL_TIMEZONES);
    }

    public List<Country> getAllCountries() {
        return find(QUERY_ALL_COUNTRIES);
    }

    /**
     * A null id returns null without a query, and a non-numeric id makes Long.parseLong throw
     * NumberFormatException.
     */
    public Country getCountryById(String id){
        Country result = null;
        if(id != null){
            result = get(Country.class, Long.parseLong(id));
        }
        return result;
    }

    public Country getCountryByCode(String countryCode) {
        if (countryCode == null) {
            throw new AlarmPointInvalidArgumentException(
                    getLogProxy().format(LogMessages.INVALID_COUNTRY_CODE));
        }
        // Two rows are enough to detect an ambiguous code without loading every duplicate.
        Query query = getSession().createQuery(QUERY_COUNTRY_BY_CODE)
                .setParameter("code", countryCode).setFetchSize(2)
                .setMaxResults(2);
        @SuppressWarnings("unchecked")
        List<Country> list = HibernateCastUtil.list(query);
        return getFirst(list);
    }

    public Country getCountryByName(String name) {
        if (name == null) {
            throw new AlarmPointInvalidArgumentException(
                    getLogProxy().format(LogMessages.INVALID_COUNTRY_NAME));
        }
        Query query = getSession().createQuery(QUERY_COUNTRY_BY_NAME)
                .setParameter("name", name).setFetchSize(2).setMaxResults(2);
        @SuppressWarnings("unchecked")
        List<Country> list = HibernateCastUtil.list(query);
        return getFirst(list);
    }

    public Language getLanguageByName(String name) {
        if (name == null) {
            throw new AlarmPointInvalidArgumentException(
                    getLogProxy().format(LogMessages.INVALID_LANGUAGE_NAME));
        }
        Query query = getSession().createQuery(QUERY_LANGUAGE_BY_NAME)
                .setParameter("name", name).setFetchSize(2).setMaxResults(2);
        @SuppressWarnings("unchecked")
        List<Language> list = HibernateCastUtil.list(query);
        return getFirst(list);
    }

    /**
     * Zero rows give null, one row gives that element, and two rows (the most the callers fetch)
     * throw an invalid-data exception.
     */
    private <T> T getFirst(List<T> list) {
        if (list.size() > 1) {
            throw new AlarmPointInvalidDataException(
                    getLogProxy().format(LogMessages.TOO_MANY_DATA));
        }
        return list.isEmpty() ? null : list.get(0);
    }

    public TimeZone getTimezoneByName(String name) {
        return getTimezoneByName(name, false);
    }

    public TimeZone getTimezoneByNameIgnoreCase(String name) {
        return getTimezoneByName(name, true);
    }

    /**
     * Holds the shared null check, row limit and uniqueness rule for both the exact and the
     * case-insensitive timezone lookups.
     */
    private TimeZone getTimezoneByName(String name, boolean ignoreCase) {
        if (name == null) {
            throw new AlarmPointInvalidArgumentException(
                    getLogProxy().format(LogMessages.INVALID_TIMEZONE_NAME));
        }
        // The case-insensitive form upper-cases both the column and the argument, as the
        // country-code lookup does.
        String query = ignoreCase ? QUERY_TIMEZONE_BY_NAME_IGNORE_CASE
                : QUERY_TIMEZONE_BY_NAME;
        Query q = getSession().createQuery(query).setParameter("name", name)
                .setFetchSize(2).setMaxResults(2);
        @SuppressWarnings("unchecked")
        List<TimeZone> list = HibernateCastUtil.list(q);
        return getFirst(list);
    }

    @SuppressWarnings("unchecked")
    public Collection<Country> getCountries(Collection<String> countryIds) {
        if (countryIds == null || countryIds.isEmpty()) {
            // Collections.emptyList is immutable; callers that need a mutable result should use
            // the array overload, which copies into a LinkedList.
            return Collections.emptyList();
        }

        Criteria id = getSession().createCriteria(Country.class).add(
                Restrictions.in("id", convertToLong(countryIds)));
        return HibernateCastUtil.list(id);
    }

    /**
     * A null or empty array leaves the new list empty, so the collection lookup and its query
     * never run.
     */
    public Collection<Country> getCountries(String[] countryIds) {
        List<Country> countries = new LinkedList<Country>();
        if (countryIds != null && countryIds.length > 0) {
            countries.addAll(getCountries(Arrays.asList(countryIds)));
        }
        return countries;
    }

    public Language getLanguageById(long id) {
        return get(Language.class, id);
    }

    @SuppressWarnings("unchecked")
    public Collection<Language> getLanguages(Collection<String> languageIds) {
        if (languageIds == null || languageIds.isEmpty()) {
            return Collections.emptyList();
        }

        Criteria id = getSession().createCriteria(Language.class).add(
                Restrictions.in("id", convertToLong(languageIds)));
        return HibernateCastUtil.list(id);
    }

    /**
     * Descriptions are matched exactly and are not parsed, unlike the id-based lookups.
     */
    @SuppressWarnings("unchecked")
    public Collection<Language> getLanguagesByDescription(
            Collection<String> descriptions) {
        if (descriptions == null || descriptions.isEmpty()) {
            return Collections.emptyList();
        }

        Criteria names = getSession().createCriteria(Language.class).add(
                Restrictions.in("description", descriptions));
        return HibernateCastUtil.list(names);
    }

    public Collection<Language> getLanguages(String[] languageIds) {
        List<Language> lans = new LinkedList<Language>();
        if (languageIds != null && languageIds.length > 0) {
            lans.addAll(getLanguages(Arrays.asList(languageIds)));
        }
        return lans;
    }

    public TimeZone getTimeZoneById(long id) {
        return get(TimeZone.class, id);
    }

    @SuppressWarnings("unchecked")
    public Collection<TimeZone> getTimeZones(Collection<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }

        Criteria id = getSession().createCriteria(TimeZone.class).add(
                Restrictions.in("id", convertToLong(ids)));
        return HibernateCastUtil.list(id);
    }

    public Collection<TimeZone> getTimeZones(String[] ids) {
        List<TimeZone> timeZones = new LinkedList<TimeZone>();
        if (ids != null && ids.length > 0) {
            timeZones.addAll(getTimeZones(Arrays.asList(ids)));
        }
        return timeZones;
    }

    /**
     * Each string is parsed with Long.parseLong, so a null or non-numeric entry throws
     * NumberFormatException. For example, ["3", "7"] becomes [3, 7].
     */
    private Collection<Long> convertToLong(Collection<String> ids) {
        Collection<Long> result = new LinkedList<Long>();
        if (ids != null && !ids.isEmpty()) {
            for (String str : ids) {
                result.add(Long.parseLong(str));
            }
        }
        return result;
    }

    /**
     * Supplies the formatter for the messages of the argument and data exceptions thrown above.
     */
    private LogProxy getLogProxy() {
        return logProxy;
    }

}
