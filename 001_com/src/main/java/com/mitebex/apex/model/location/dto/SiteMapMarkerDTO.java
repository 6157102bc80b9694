/*
 * Carries one map marker's data as a serializable bean of wrapper-typed id and count plus text
 * coordinates, each stored and returned as set.
 */
package com.mitebex.apex.model.location.dto;

import java.io.Serializable;

/**
 * A site as the sites map marks it: name, position and the number of people at it.
 */
public class SiteMapMarkerDTO implements Serializable {

    private static final long serialVersionUID = 135456004604634504L;

    /**
     * Long rather than long, so the id and the person count can be null when not supplied.
     */
    private Long id;
    private String name;
    /**
     * Coordinates are text here, not numbers, and nothing in this class parses or checks them.
     */
    private String latitudeString;
    private String longitudeString;
    private Long personCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Long getPersonCount() {
        return personCount;
    }

    public void setPersonCount(Long personCount) {
        this.personCount = personCount;
    }
}
