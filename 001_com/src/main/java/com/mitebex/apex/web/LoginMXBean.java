package com.mitebex.apex.web;

/**
 * The LoginMXBean is used to offer JMX access to retrieve the number of users logged in.
 */
public interface LoginMXBean {

    /**
     * JMX object name; JMX clients look the bean up by this exact string, so changing it breaks
     * them.
     */
    public static final String MBEAN_NAME = "com.quabelor:type=WebLogin";

    /**
     * Attribute name JMX derives from getCurrentLoggedIns, so it must change along with that
     * getter.
     */
    public static final String ATTRIBUTE_CURRENT_LOGGED_INS = "CurrentLoggedIns";

    /**
     * Retrieves the total number of loggedIns for this cluster.
     *
     * @return Count of loggedIns
     */
    int getCurrentLoggedIns();
}
