/*
 * Pager service provider preset to the MAPI protocol category, whose protocol-data check only
 * defers to the parent.
 */
package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;

public class MapiServiceProvider extends PagerServiceProvider {
    private static final long serialVersionUID = 3256633581506256429L;

    public MapiServiceProvider() {
        setProtocolCategory(MessageProtocol.MAPI);
    }

    @Override
    public void checkProtocolData() {
        // The parent's checks are the only ones applied; the explicit return adds nothing.
        super.checkProtocolData();
        return;
    }
}
