/*
 * Contract for a named attribute with an id and an optional category; attributes are comparable
 * and expose a canonical name.
 */
package com.mitebex.apex.attributes;

public interface Attribute
    extends Comparable<Attribute> {
    public long getId();

    public String getName();

    public void setName(String name);

    public String getCanonicalName();

    public AttributeCategory getCategory();

    public void setCategory(AttributeCategory category);
}
