/*
 * Declares the two group attributes, name and description, as enum constants.
 */
package com.quabelor.reb.client.group;

public enum GroupAttribute {
    NAME,
    DESCRIPTION
}
