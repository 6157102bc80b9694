/*
 * Declares lookups for languages, countries and time zones. It offers full lists, single lookups
 * by id, code, name or description, batch lookups from ids, and methods that take a caller's
 * sorted set and return a sorted set of the same type.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.model.location.TimeZone;

import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

public interface LocaleService {

	SortedSet<Language> getAvailableLanguages(Collection<Language> availableLangIds);

	SortedSet<TimeZone> getAvailableTimeZones(SortedSet<TimeZone> timeZones);

	Collection<Country> getAllCountries();

	SortedSet<Country> getAvailableCountries(SortedSet<Country> availableCountries);

	/**
	 * Lookups ending in WithId take the collection to search from the caller, while those ending
	 * in ById take only the key.
	 */
	Country getCountryWithId(String countryId, Collection<Country> countries);

	Language getLanguageWithId(String languageId, SortedSet<Language> languages);

	TimeZone getTimeZoneWithId(String timezoneId, SortedSet<TimeZone> timeZones);

	Country getCountryById(String code);
	
	Country getCountryByCode(String name);

	/**
	 * Each batch lookup has a Collection overload and an array overload that take the same ids.
	 */
	Collection<Country> getCountries(Collection<String> assignedCountryIds);

	Collection<Country> getCountries(String[] assignedCountryIds);

	Language getLanguageById(String code);
	
	Language getLanguageByName(String description);

	Collection<Language> getLanguagesByDescription(Collection<String> descriptions);

	Collection<Language> getLanguages(Collection<String> assignedLanguageIds);

	Collection<Language> getLanguages(String[] assignedLanguageIds);

	TimeZone getTimeZoneById(String timeZoneId);

	List<Language> getAllLanguages();

	Collection<TimeZone> getTimeZones(Collection<String> assignedTimeZoneIds);

	Collection<TimeZone> getTimeZones(String[] assignedTimeZoneIds);

}
