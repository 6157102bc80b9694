package com.mitebex.apex.model.location;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.type.Cacheable;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class Country extends AlarmPointObject implements Comparable, Cacheable {

    // ------------------------------------------------------------------
    // Private Instance Variables
    // ------------------------------------------------------------------
    private static final long serialVersionUID = -6276475347156027870L;

    private long id;

    private String name;

    private String description;

    private String countryCode;

    private String countryCode3Character;

    private String dialCode;

    private Set tollFreeDialCodes;

    private boolean available;

    private Language defaultLanguage;

    private DateRule holidayRules;

    private Set<Region> regions;


    public Country() {}
    /**
     * Gets the country code
     * 
     */
    public String getCountryCode() {
        return (this.countryCode);
    }

    /**
     * Sets the country code
     * 
     * @param countryCode
     *            the country code
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Gets the 3 character country code
     * 
     */
    public String getCountryCode3Character() {
        return (this.countryCode3Character);
    }

    /**
     * Sets the 3 character country code
     * 
     * @param countryCode3Character
     *            the country code
     */
    public void setCountryCode3Character(String countryCode3Character) {
        this.countryCode3Character = countryCode3Character;
    }

    /**
     * Gets the country's dial code
     * 
     */
    public String getDialCode() {
        return (this.dialCode);
    }

    /**
     * Sets the country's dial code
     * 
     * @param dialCode
     *            the dial code
     */
    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }

    /**
     * Gets the country's default language
     * 
     */
    public Language getDefaultLanguage() {
        return (this.defaultLanguage);
    }

    /**
     * Sets the country's default language
     * 
     * @param defaultLanguage
     *            the default language
     */
    public void setDefaultLanguage(Language defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    /**
     * Gets the country's name
     * 
     */
    public String getName() {
        return (this.name);
    }

    /**
     * Sets the country's name
     * 
     * @param name
     *            the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the country's description
     * 
     */
    public String getDescription() {
        return (this.description);
    }

    /**
     * Sets the country's description
     * 
     * @param description
     *            the description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the country's holiday rules
     * 
     */
    public DateRule getHolidayRules() {
        return (this.holidayRules);
    }

    /**
     * Sets the country's holiday rules
     * 
     * @param holidayRules
     *            the country's holiday rules
     */
    public void setHolidayRules(DateRule holidayRules) {
        this.holidayRules = holidayRules;
    }

    /**
     * Gets the country's id
     * 
     * @return long The country's id.
     */
    public long getId() {
        return (this.id);
    }

    /**
     * Sets the country's id
     * 
     * @param id
     *            the id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Determines whether the country is available or not
     * 
     * @return boolean If the country is available.
     */
    public boolean getAvailable() {
        return (this.available);
    }

    /**
     * Sets the country's availability
     * 
     * @param available
     *            the country's availability
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Sets the country's availability (alias of setAvailable)
     * 
     * @param available
     *            the country's availability
     */
    public void setStatus(boolean available) {
        this.available = available;
    }

    /**
     * Gets the country's toll-free dial codes
     * 
     * @return the country's toll free dial codes
     */
    public Set getTollFreeDialCodes() {
        return tollFreeDialCodes;
    }

    /**
     * Sets the country's toll-free dial codes
     * 
     * @param tollFreeDialCodes
     *            the country's toll-free dial codes
     */
    public void setTollFreeDialCodes(Set tollFreeDialCodes) {
        this.tollFreeDialCodes = tollFreeDialCodes;
    }

    public Set<Region> getRegions() {
        return (regions);
    }

    public void setRegions(Set<Region> regions) {
        this.regions = regions;
    }

    public List<Object> registerMyEquates() {
        return super.createEquatesList(new Object[] {getName()});
    }

    public int compareTo(Object o) {
        Country c = (Country) o;
        return getName().compareTo(c.getName());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return getName();

    }

    public static Comparator<Country> getDefaultComparator() {
        return new Country.DefaultCountryComparator();
    }

    public static class DefaultCountryComparator implements Comparator<Country> {

        static LogProxy proxy = new LogProxy(DefaultCountryComparator.class);
        
        public int compare(Country o1, Country o2) {            
            if ((o1 != null) && (o2 != null))
                return o1.getName().compareToIgnoreCase(o2.getName());
            else {
                throw new ClassCastException(proxy.logString(
                        LogMessages.INVALID_COMPARE));             
            }
        }
    }    

}
