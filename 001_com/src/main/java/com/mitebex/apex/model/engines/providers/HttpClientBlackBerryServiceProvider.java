package com.mitebex.apex.model.engines.providers;

import com.mitebex.apex.component.MessageProtocol;

/**
 * The provider that pushes notifications to BlackBerry devices over HTTP.
 */
public class HttpClientBlackBerryServiceProvider extends HttpClientDefaultServiceProvider {

    private static final long serialVersionUID = 2269315409836101571L;

    public HttpClientBlackBerryServiceProvider() {
        super();
        setProtocolCategory(MessageProtocol.HTTPBLACKBERRYPUSH);
    }
}
