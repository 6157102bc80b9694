package com.mitebex.apex.model.location.dto;

import java.io.Serializable;

/**
 * A country offered in the site editor: its id, name and two letter code.
 */
public class CountryDTO implements Serializable {

    private static final long serialVersionUID = 244814633666402586L;

    private long id;
    private String name;
    private String countryCode;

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

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
