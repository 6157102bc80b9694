/*
 * Holds a web-service connection's URL, user, password and company as properties of the
 * ConnectionInfo base, each stored under an XML tag that Localization.getXMLTag resolves from one
 * of four decoded constants. It also hands out a ScriptService for the connection, built on the
 * first getService call and cached. setURL clears that cache under the same lock, so the next
 * getService builds a fresh service that sees the new URL. The Element constructor restores the
 * values through the base class alone, without calling the setters.
 */
package com.mitebex.apex.toolkit.scriptide.datamodel.connection;

import com.mitebex.apex.toolkit.scriptide.util.Localization;

import org.w3c.dom.Element;

public class WebserviceConnectionInfo extends ConnectionInfo {
    // Guards scriptService, which is dropped whenever the URL changes.
    private final Object lock = new Object();
    /**
     * Cached service: null until the first getService call, and null again after each setURL.
     */
    private ScriptService scriptService;
    
    /**
     * Indexed as the accessors use them: 0 company, 1 password, 2 URL, 3 user.
     */
    private static final String[] tags = { decode(""), decode(""), decode(""), decode("") };

    // XOR-decodes a string constant with a five-step repeating key.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key cycles by position, so characters 0, 5 and 10 share the first key, and
            // character 6 uses the second key, 28.
            switch (i % 5)
            {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    /**
     * Values go through the setters, so setURL also leaves scriptService null at construction.
     */
    WebserviceConnectionInfo(String name, String url, String user, String password, String company) {
        super(name);
        
        setURL(url);
        setUser(user);
        setPassword(password);
        setCompany(company);
    }

    // For the dom-based reconstructor:
    WebserviceConnectionInfo(Element element) {
        super(element);
    }

    public String getURL()
    {
        return getProperty(Localization.getXMLTag(tags[2]));
    }
    public String getUser()
    {
        return getProperty(Localization.getXMLTag(tags[3]));
    }

    public String getPassword()
    {
        return getProperty(Localization.getXMLTag(tags[1]));
    }

    public String getCompany()
    {
        return getProperty(Localization.getXMLTag(tags[0]));
    }

    void setURL(String url)
    {
        synchronized (lock)
        {
            setProperty(Localization.getXMLTag(tags[2]), url);
            // Dropping the cached service forces getService to build one that sees the new URL.
            // Doing this inside the lock means a getService running at the same time either
            // finishes before the clear or creates its service after the URL change.
            scriptService = null;
        }
    }

    void setUser(String user)
    {
        setProperty(Localization.getXMLTag(tags[3]), user);
    }

    void setPassword(String password)
    {
        setProperty(Localization.getXMLTag(tags[1]), password);
    }

    void setCompany(String company)
    {
        setProperty(Localization.getXMLTag(tags[0]), company);
    }

    @Override
    public ScriptService getService()
    {
        synchronized (lock)
        {
            // The null check and the assignment share the lock, so concurrent first calls create
            // one service, not two.
            if (scriptService == null)
                scriptService = new ScriptService(this);
        }

        return scriptService;
    }
}
