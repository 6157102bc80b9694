package com.mitebex.apex.dao.hibernate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads resources from a URL, the file system or the class path.
 */
public class ResourceReaderImpl implements ResourceReader {


    /**
     * Get the appropriate resource url
     *
     * @param url the string used to determine where to look for the resource
     * @return a URL to the resource or null
     */
    public URL getResource(String url) {

        try {

            // Any string containing a scheme separator is treated as a full URL, and local lookup
            // is never attempted for it.
            if (url.contains("://")) {
                // assume remote reference
                return new URL(url);
            } else {
                File f = new File(url);

                // A file on disk takes precedence over a class path resource with the same
                // relative name.
                if (f.exists()) return f.toURI().toURL();
                else return this.getClass().getClassLoader().getResource(url);
            }
        }
        catch (Exception e) {
            // Malformed URLs and any other failure collapse to null, so callers cannot tell "not
            // found" apart from "invalid".
            return null;
        }
    }


    /**
     * Return an input stream for the resource
     *
     * @param url the string used to determine where to look for the resource
     * @return An InputSource for the resource or null
     */
    public InputStream getResourceAsStream(String url) {

        URL resource = getResource(url);

        try {
            // The caller owns the returned stream and must close it.
            return resource == null ? null : resource.openStream();
        }
        catch (IOException e) {
            return null;
        }

    }
}
