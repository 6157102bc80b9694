package com.mitebex.apex.component.b2c;

import com.thoughtworks.xstream.XStream;

/**
 * Holds the XStream instance the XML serializers of queued and cached objects share. XStream's
 * default security is on; the project's own types are allowed besides the defaults.
 */
public class XStreamSerializer {

    private final XStream xstream;

    public XStreamSerializer() {
        xstream = new XStream();
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypesByWildcard(new String[] { "com.mitebex.**", "com.quabelor.**" });
    }

    public XStream getXStream() {
        return xstream;
    }
}
