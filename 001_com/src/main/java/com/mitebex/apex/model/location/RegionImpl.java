/*
 * Gives region types a shared abstract base. It holds the fields, registers name and country as
 * equates through the base object, and orders and prints regions by name.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.AlarmPointObject;

import java.util.List;

/**
 * A region of a country (state, province, territory, county); regions are ordered by name.
 */
public abstract class RegionImpl extends AlarmPointObject implements Region {

    private static final long serialVersionUID = -6128302419851336075L;

    private long id;
    private String name;
    private String abbreviatedName;
    private RegionCategory regionCategory;
    private Country country;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbreviatedName() {
        return abbreviatedName;
    }

    public void setAbbreviatedName(String abbreviatedName) {
        this.abbreviatedName = abbreviatedName;
    }

    public RegionCategory getRegionCategory() {
        return regionCategory;
    }

    public void setRegionCategory(RegionCategory regionCategory) {
        this.regionCategory = regionCategory;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    @Override
    public List<Object> registerMyEquates() {
        // Registers the name together with the country as equates, not the name alone.
        return createEquatesList(new Object[] { getName(), getCountry() });
    }

    public int compareTo(Region other) {
        // String.valueOf turns a null name into the text null instead of throwing. A nameless
        // region therefore sorts after capitalised names such as Ontario, because lowercase
        // letters order after uppercase ones.
        return String.valueOf(getName()).compareTo(String.valueOf(other.getName()));
    }

    @Override
    public String toString() {
        return getName();
    }
}
