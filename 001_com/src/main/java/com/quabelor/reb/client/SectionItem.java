package com.quabelor.reb.client;

import com.quabelor.reb.client.properties.Property;

/**
 * Interface to represent an item or row in an expando-shell widget.
 */
public interface SectionItem
{
    /**
     * @return true root-item should expand to show all of its nested items
     */
    public boolean isMultiLine();

    /**
     * @return true nested item should be visible
     */
    public boolean isRequired();

    /**
     * @return delegate property for browser mode
     */
    public Property getProperty();
}
