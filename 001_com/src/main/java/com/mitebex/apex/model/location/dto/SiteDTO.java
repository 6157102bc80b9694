/*
 * Site data plus the lookup choices a site form needs: languages, countries and time zones. Each
 * choice maps a display name to its id. The three name maps are TreeMaps, so iterating them lists
 * entries in ascending name order. Adding a name that is already present replaces its id.
 */
package com.mitebex.apex.model.location.dto;

import com.mitebex.apex.model.location.SiteSummary;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SiteDTO extends SiteSummary implements Serializable {

  private static final long serialVersionUID = -2074158313814624869L;
  
  private TreeMap<String, Long> languages = new TreeMap<String, Long>();
  private TreeMap<String, Long> countries = new TreeMap<String, Long>();
  private TreeMap<String, Long> timezones = new TreeMap<String, Long>();
  /**
   * Maps country code to id alongside the name map; as a HashMap it has no ordering.
   */
  private Map<String, Long> countryCodeIdMap = new HashMap<String, Long>();
  
  /**
   * Returns the live map, so changes by the caller show up in this object.
   */
  public TreeMap<java.lang.String,Long> getLanguages() {
    return languages;
  }
  
  public void addLanguage(String myLanguage, Long orgLanguageId) {
    languages.put(myLanguage, orgLanguageId);
  }
  
  public TreeMap<String, Long> getCountries() {
    return countries;
  }
  
  public Map<String, Long> getCountryCodeIdMap() {
    return countryCodeIdMap;
  }

  /**
   * Puts the same id under the country's name and under its code, so both lookups resolve to one
   * id.
   */
  public void addCountry(CountryDTO countryDto) {
    
        countries.put(countryDto.getName(), countryDto.getId());
        countryCodeIdMap.put(countryDto.getCountryCode(),countryDto.getId());
  }
  
  public TreeMap<String,Long> getTimezones(){
    return timezones;
  }
  
  public void addTimezone(String timeZoneName, Long orgTimeZoneId) {
    timezones.put(timeZoneName, orgTimeZoneId);
  }
}
