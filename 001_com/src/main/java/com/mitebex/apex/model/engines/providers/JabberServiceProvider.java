/*
 * Pager service provider preset to the JABBER protocol category; the constructor is its only
 * behaviour.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;

public class JabberServiceProvider extends PagerServiceProvider {
    private static final long serialVersionUID = 4659302750066578209L;

    public JabberServiceProvider() {
        setProtocolCategory(MessageProtocol.JABBER);
    }
}
