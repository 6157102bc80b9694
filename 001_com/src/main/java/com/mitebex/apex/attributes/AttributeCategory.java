/*
 * Contract for a named, comparable category that owns a collection of attributes, with methods to
 * replace, iterate, add to, remove from and test that collection, including a lookup by attribute
 * name.
 */
package com.mitebex.apex.attributes;

import java.util.Collection;
import java.util.Iterator;

public interface AttributeCategory
    extends Comparable<AttributeCategory> {
    long getId();

    String getName();

    void setName(String name);

    Collection<Attribute> getAttributes();

    Iterator<Attribute> getAttributeIterator();

    void setAttributes(Collection<Attribute> attributes);

    boolean hasAttributes();

    void removeAttribute(Attribute attr);

    void addAttribute(Attribute attr);

    void addAttributes(Collection<Attribute> attrs);

    boolean hasAttribute(String attrName);
}
