/*
 * Serves countries, languages and time zones from the locale DAO, and adds helpers that either
 * list the entries a caller does not yet have or find one entry by string id in a collection the
 * caller supplies. The available-entries methods subtract the caller's set from the DAO's full
 * list and return the remainder as a TreeSet in each type's natural order. The with-id finders
 * search only the passed collection, while the by-id methods query the DAO. The DAO must be set
 * through setLocaleDAO before any call.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.LocaleDAO;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.apex.services.view.LocaleService;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class LocaleServiceImpl extends AlarmPointObject implements LocaleService {
    
    private LocaleDAO localeDAO;

    @Override
    public SortedSet<Language> getAvailableLanguages(final Collection<Language> currentLanguages) {
        // Removes the caller's current languages from the list the DAO returns, then copies the
        // rest into a TreeSet; for example, all of English, French and German minus {French}
        // leaves {English, German}, in Language's natural order.
        Collection<Language> allLanguages = getLocaleDAO().getAllLanguages();
        allLanguages.removeAll(currentLanguages);
        return new TreeSet<Language>(allLanguages);
    }

    @Override
    public SortedSet<TimeZone> getAvailableTimeZones(final SortedSet<TimeZone> currentTimeZones) {
        // Applies the same subtract-then-sort steps to time zones.
        Collection<TimeZone> allTimeZones = getLocaleDAO().getAllTimeZones();
        allTimeZones.removeAll(currentTimeZones);
        return new TreeSet<TimeZone>(allTimeZones);
    }
    
    @Override
    public Collection<Country> getAllCountries() {
        return getLocaleDAO().getAllCountries();
    }

    @Override
    public SortedSet<Country> getAvailableCountries(SortedSet<Country> currentCountries) {
        Collection<Country> allCountries = getLocaleDAO().getAllCountries();
        // Applies the same subtract-then-sort steps to countries, while getAllCountries above
        // returns the DAO's collection unfiltered.
        allCountries.removeAll(currentCountries);
        return new TreeSet<Country>(allCountries);
    }

    @Override
    public Country getCountryWithId(final String countryId, final Collection<Country> countrySet) {
        
        // An empty id or a null collection is rejected before searching, with the exception
        // message built by logString from the matching message key.
        if (StringUtility.isEmptyString(countryId) || (countrySet == null))
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_SEAR_COUNTRY));

        Country result = null;
        // A linear scan that stops at the first country whose id equals the parsed id: "42"
        // returns the country with id 42, while no match or an empty collection returns null. A
        // non-numeric id throws NumberFormatException once the first element is compared.
        for (Country country : countrySet)
        {
            if (country.getId() == Long.parseLong(countryId))
            {
                result = country;
                break;
            }
        }

        return result;
    }

    @Override
    public Language getLanguageWithId(final String languageId, final SortedSet<Language> languageSet){
        
        if (StringUtility.isEmptyString(languageId) || (languageSet == null))
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_SEAR_LAN));

        Language result = null;
        for (Language language : languageSet)
        {
            // The same first-match scan as getCountryWithId, run over the caller's sorted set of
            // languages.
            if (language.getId() == Long.parseLong(languageId))
            {
                result = language;
                break;
            }
        }

        return result;
    }

    @Override
    public TimeZone getTimeZoneWithId(final String timeZoneId, final SortedSet<TimeZone> timeZoneSet){
        
        if (StringUtility.isEmptyString(timeZoneId) || (timeZoneSet == null))
            throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_SEAR_TIMEZONE));

        TimeZone result = null;
        for (TimeZone timeZone : timeZoneSet)
        {
            // The time zone id is unboxed with longValue before it is compared with the parsed id;
            // when nothing matches, the method returns null.
            if (timeZone.getId().longValue() == Long.parseLong(timeZoneId))
            {
                result = timeZone;
                break;
            }
        }

        return result;
    }

    @Override
    public Country getCountryById(String id) {
        return getLocaleDAO().getCountryById(id);
    }

    @Override
    public Country getCountryByCode(String countryCode) {
        return getLocaleDAO().getCountryByCode(countryCode);
    }

    @Override
    public Collection<Country> getCountries(Collection<String> countryIds) {
        return getLocaleDAO().getCountries(countryIds);
    }

    @Override
    public Collection<Country> getCountries(String[] countryIds) {
        return getLocaleDAO().getCountries(countryIds);
    }

    @Override
    public Collection<Language> getLanguages(Collection<String> languageIds) {
        return getLocaleDAO().getLanguages(languageIds);
    }

    @Override
    public Collection<Language> getLanguages(String[] languageIds) {
        return getLocaleDAO().getLanguages(languageIds);
    }
    @Override
    public Language getLanguageById(String id) {
        // The string id is parsed to a long before the DAO lookup, so a non-numeric id throws
        // NumberFormatException; getCountryById passes its string unchanged.
        return getLocaleDAO().getLanguageById(Long.parseLong(id));
    }
    @Override
    public Language getLanguageByName(String name) {
        return getLocaleDAO().getLanguageByName(name);
    }

    @Override
    public Collection<Language> getLanguagesByDescription(Collection<String> descriptions) {
        return getLocaleDAO().getLanguagesByDescription(descriptions);
    }

    @Override
    public List<Language> getAllLanguages() {
        return getLocaleDAO().getAllLanguages();
    }

    @Override
    public TimeZone getTimeZoneById(String id) {
        // Parses the id to a long in the same way as getLanguageById.
        return getLocaleDAO().getTimeZoneById(Long.parseLong(id));
    }

    @Override
    public Collection<TimeZone> getTimeZones(Collection<String> ids) {
        return getLocaleDAO().getTimeZones(ids);
    }

    @Override
    public Collection<TimeZone> getTimeZones(String[] ids) {
        return getLocaleDAO().getTimeZones(ids);
    }

    public void setLocaleDAO(LocaleDAO localeDAO) {
        this.localeDAO = localeDAO;
    }
    
    public LocaleDAO getLocaleDAO() {
        return localeDAO;
    }

}
