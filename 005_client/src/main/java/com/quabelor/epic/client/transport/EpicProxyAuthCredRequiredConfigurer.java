package com.quabelor.epic.client.transport;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.Args;

/**
 * Sets up an HTTP client for a proxy that asks for credentials; each kind of proxy
 * authentication is a subclass.
 */
abstract class EpicProxyAuthCredRequiredConfigurer {

    private final Credentials credentials;

    EpicProxyAuthCredRequiredConfigurer(final Credentials credentials) {
        Args.notNull(credentials, "credentials must not be null");
        this.credentials = credentials;
    }

    Credentials getCredentials() {
        return credentials;
    }

    /**
     * Registers the credentials, and whatever the scheme needs, on the client for the given
     * proxy scope.
     */
    abstract void configureDefaultHttpClient(AuthScope authScope, DefaultHttpClient client);
}
