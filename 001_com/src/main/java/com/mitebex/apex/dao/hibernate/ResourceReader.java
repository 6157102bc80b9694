package com.mitebex.apex.dao.hibernate;

import java.io.InputStream;
import java.net.URL;

/**
 * Simple interface for classes that read resources
 *
 */
public interface ResourceReader {

    /**
     * Get the appropriate resource url
     *
     * @param url the string used to determine where to look for the resource
     * @return a URL to the resource or null
     */
    URL getResource(String url);

    /**
     * Return an input stream for the resource
     *
     * @param url the string used to determine where to look for the resource
     * @return An InputSource for the resource or null
     */
    InputStream getResourceAsStream(String url);
}
