/*
 * Flattens a site for display into a serializable bean of plain values. Address parts and
 * coordinates are strings, and the chosen country, language and time zone are name-and-id pairs in
 * place of linked objects. Coordinates are held as entered text and are parsed only on demand by
 * getLatitude and getLongitude, which share one private helper. All other members store and return
 * values without checks.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.model.Status;

import java.io.Serializable;

/**
 * A site as site lists and the site editor show it: its name, status, address, position, and the names and ids of its country, language and time zone.
 */
public class SiteSummary implements Serializable {

    private static final long serialVersionUID = 853317607579699184L;

    /**
     * Primitive ids, including the organization and site ids, read 0 until set.
     */
    private long orgId;
    private long id;
    private String uuid;
    private String name;
    private Status status;
    /**
     * Coordinates are kept as text, so an entry that is not a number is still held and shown; it
     * becomes null only when parsed below.
     */
    private String latitudeString;
    private String longitudeString;
    private String addressLine1;
    private String addressLine2;
    private String mailCode;
    private String region;
    private String city;
    /**
     * Each selection is held as a display name and an id, set separately, so nothing keeps the two
     * in step.
     */
    private String selectedCountryName;
    private long selectedCountryId;
    private String selectedOrgLanguageName;
    private long selectedOrgLanguageId;
    private String selectedOrgTimeZoneName;
    private long selectedOrgTimeZoneId;
    private long currentUserSiteId;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getLatitudeString() {
        return latitudeString;
    }

    public void setLatitudeString(String latitudeString) {
        this.latitudeString = latitudeString;
    }

    public String getLongitudeString() {
        return longitudeString;
    }

    public void setLongitudeString(String longitudeString) {
        this.longitudeString = longitudeString;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getMailCode() {
        return mailCode;
    }

    public void setMailCode(String mailCode) {
        this.mailCode = mailCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSelectedCountryName() {
        return selectedCountryName;
    }

    public void setSelectedCountryName(String selectedCountryName) {
        this.selectedCountryName = selectedCountryName;
    }

    public long getSelectedCountryId() {
        return selectedCountryId;
    }

    public void setSelectedCountryId(long selectedCountryId) {
        this.selectedCountryId = selectedCountryId;
    }

    public String getSelectedOrgLanguageName() {
        return selectedOrgLanguageName;
    }

    public void setSelectedOrgLanguageName(String selectedOrgLanguageName) {
        this.selectedOrgLanguageName = selectedOrgLanguageName;
    }

    public long getSelectedOrgLanguageId() {
        return selectedOrgLanguageId;
    }

    public void setSelectedOrgLanguageId(long selectedOrgLanguageId) {
        this.selectedOrgLanguageId = selectedOrgLanguageId;
    }

    public String getSelectedOrgTimeZoneName() {
        return selectedOrgTimeZoneName;
    }

    public void setSelectedOrgTimeZoneName(String selectedOrgTimeZoneName) {
        this.selectedOrgTimeZoneName = selectedOrgTimeZoneName;
    }

    public long getSelectedOrgTimeZoneId() {
        return selectedOrgTimeZoneId;
    }

    public void setSelectedOrgTimeZoneId(long selectedOrgTimeZoneId) {
        this.selectedOrgTimeZoneId = selectedOrgTimeZoneId;
    }

    public long getCurrentUserSiteId() {
        return currentUserSiteId;
    }

    public void setCurrentUserSiteId(long currentUserSiteId) {
        this.currentUserSiteId = currentUserSiteId;
    }

    /**
     * @return the latitude as a number, null when it is not set or not a number
     */
    public Double getLatitude() {
        // Parses the latitude text on each call with nothing cached, so a later setLatitudeString
        // shows at once.
        return toDouble(latitudeString);
    }

    /**
     * Same parse for longitude: "-73.98" gives -73.98, " 12 " gives 12.0, and "" or null give
     * null, while "NaN" and "Infinity" are accepted by Double.valueOf and returned as those
     * values.
     */
    public Double getLongitude() {
        return toDouble(longitudeString);
    }

    /**
     * Shared by both coordinate getters; it returns a boxed Double so that missing or unparsable
     * text can map to null.
     */
    private static Double toDouble(String value) {
        try {
            // Null and blank text short-circuit to null before any parse is tried.
            return value == null || value.trim().isEmpty() ? null : Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            // Text that Double.valueOf rejects, such as "12,5" or "N/A", lands here and gives null
            // instead of an exception reaching the caller.
            return null;
        }
    }
}
