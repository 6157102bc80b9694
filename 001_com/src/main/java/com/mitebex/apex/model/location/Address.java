/*
 * Keeps an address as a serializable bean of free-text lines, city, region and mail code plus a
 * linked country. It derives the country id from that link, so callers need no null check.
 */
package com.mitebex.apex.model.location;

import java.io.Serializable;

/**
 * The postal address of a site.
 */
public class Address implements Serializable {

    private static final long serialVersionUID = -1530628361180342749L;

    private String lineOne;
    private String lineTwo;
    private String cityName;
    private String regionName;
    private String mailCode;
    /**
     * The country is the only field that is not text and may be null; getCountryId handles that
     * case.
     */
    private Country country;

    public Address() {
    }

    public String getLineOne() {
        return lineOne;
    }

    public void setLineOne(String lineOne) {
        this.lineOne = lineOne;
    }

    public String getLineTwo() {
        return lineTwo;
    }

    public void setLineTwo(String lineTwo) {
        this.lineTwo = lineTwo;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getMailCode() {
        return mailCode;
    }

    public void setMailCode(String mailCode) {
        this.mailCode = mailCode;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    /**
     * @return the id of the address's country, 0 when it has none
     */
    public long getCountryId() {
        // A missing country yields 0 instead of throwing; an address whose country has id 5 gives
        // 5, and one with no country gives 0.
        return country == null ? 0 : country.getId();
    }
}
