/*
 * Models a language as a named, cacheable object whose equality keys come from its name, and which
 * sorts and prints by that name.
 */
package com.mitebex.apex.model.location;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.foundation.type.Cacheable;

import java.util.List;

/**
 * A language the system offers: its name, and its description, which holds the language code (for example "en").
 */
public class Language extends AlarmPointObject implements Comparable<Language>, Cacheable {

    private static final long serialVersionUID = -2730938462514960283L;

    private long id;

    private String name;

    private String description;

    public Language() {}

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Registers only the name through the base class's equates list, leaving out id and
     * description.
     */
    public List<Object> registerMyEquates() {
        return super.createEquatesList(new Object[] {getName()});
    }

    /**
     * Compares names in natural String order, which is case-sensitive; a language whose name is
     * null throws NullPointerException here.
     */
    public int compareTo(Language o) {
        return getName().compareTo(o.getName());
    }

    public String toString() {
        return getName();
    }
}
