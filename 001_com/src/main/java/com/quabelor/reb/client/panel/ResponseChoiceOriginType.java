package com.quabelor.reb.client.panel;

/**
 * Enumeration giving the different types of origins for response choices.
 */
public enum ResponseChoiceOriginType
{
    /** This response choice is built in. */
    BUILT_IN,
    /** This response choice has very specific data created by the user. */
    USER
}
