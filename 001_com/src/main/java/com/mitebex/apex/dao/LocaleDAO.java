package com.mitebex.apex.dao;

import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.Region;
import com.mitebex.apex.model.location.TimeZone;

import java.util.Collection;
import java.util.List;

/**
 * Handles persistence of locale objects (countries, languages, timezones, etc).
 */
public interface LocaleDAO {
    /**
     * Returns a region object by id.
     *
     * @param id the id of the region to retrieve
     * @return the resolved region
     */
    Region getRegion(long id);

    /**
     * Retrieves all languages.
     *
     * @return all of the defined languages.
     */
    List<Language> getAllLanguages();

    /**
     * Retrieves all time zones.
     *
     * @return all of the defined time zones.
     */
    List<TimeZone> getAllTimeZones();

    /**
     * Returns all vanilla {@link Country} objects.
     *
     * @return all vanilla country objects.
     */
    List<Country> getAllCountries();

    /**
     * Retrieves a country by legacy id.
     *
     * @param legacyId the legacyId.
     * @return a country or null.
     */
    Country getCountryById(String legacyId);

    /**
     * Retrieves a country by ISO-3166 code.
     *
     * @param isoCode a valid 2-character ISO 3166-1 country code.
     * @return a country or null.
     */
    Country getCountryByCode(String isoCode);

    /**
     * Retrieves a collection of countries by ISO-3166 country codes.
     *
     * @param twoCharCountryCodes A collection of ISO-3166 country codes.
     * @return A collection of countries or empty collection.
     */
    Collection<Country> getCountries(Collection<String> twoCharCountryCodes);

    /**
     * Retrieves a collection of countries by ISO-3166 country codes.
     *
     * @param twoCharCountryCodes an array of ISO-3166 country codes.
     * @return A collection of countries or empty collection.
     */
    Collection<Country> getCountries(String[] twoCharCountryCodes);

    /**
     * Finds a country that contains the specified name.
     *
     * @param name the name to find.
     * @return the country that contains the name or null.
     */
    Country getCountryByName(String name);

    /**
     * Retrieves a language by its name.
     *
     * @return the language or null.
     */
    Language getLanguageByName(String name);

    /**
     * Retrieves a collection of languages by description.
     *
     * @param languageNames The language descriptions.
     * @return A collection of languages
     */
    Collection<Language> getLanguagesByDescription(Collection<String> languageNames);

    /**
     * Retrieves a time zone by name.
     *
     * @return a time zone or null.
     */
    TimeZone getTimezoneByName(String name);

    /**
     * Retrieves a time zone by name.
     *
     * @param name the name to retrieve.
     * @return a time zone or null.
     */
    TimeZone getTimezoneByNameIgnoreCase(String name);

    /**
     * Retrieves a language by ID.
     *
     * @param languageId the language id.
     * @return the language or null.
     */
    Language getLanguageById(long languageId);

    /**
     * Retrieves a collection of languages by ids.
     *
     * @param languageIds Collection containing the language ids to retrieve.
     * @return A collection of languages.
     */
    Collection<Language> getLanguages(Collection<String> languageIds);

    /**
     * Retrieves a collection of languages by ids.
     *
     * @param languageIds Array containing the language ids to retrieve.
     * @return A collection of languages.
     */
    Collection<Language> getLanguages(String[] languageIds);

    /**
     * Retrieves a timezone by ID.
     *
     * @param timezoneId the time zone id.
     * @return the time zone or null.
     */
    TimeZone getTimeZoneById(long timezoneId);

    /**
     * Retrieves a collection of time zones by ids.
     *
     * @param timeZoneIdList Collection containing the timezone ids to retrieve.
     * @return A collection of time zones.
     */
    Collection<TimeZone> getTimeZones(Collection<String> timeZoneIdList);

    /**
     * Retrieves a collection of time zones by ids.
     *
     * @param timezoneIdArray Array containing the timezone ids to retrieve.
     * @return A collection of time zones.
     */
    Collection<TimeZone> getTimeZones(String[] timezoneIdArray);
}
