package com.quabelor.epic.client.transport;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.Args;

/**
 *  An {@link EpicProxyAuthCredRequiredConfigurer} for configuring basic (username and password)
 *  proxy authentication.
 */
class EpicProxyAuthBasicConfigurer extends EpicProxyAuthCredRequiredConfigurer {

    static EpicProxyAuthBasicConfigurer create(final UsernamePasswordCredentials credentials) {
        return new EpicProxyAuthBasicConfigurer(credentials);
    }

    private EpicProxyAuthBasicConfigurer(final UsernamePasswordCredentials credentials) {
        super(credentials);
    }

    @Override
    void configureDefaultHttpClient(final AuthScope authScope, final DefaultHttpClient client) {
        Args.notNull(authScope, "authScope must not be null");
        Args.notNull(client, "client must not be null");

        // The client's default schemes include basic, so the credentials are all it needs.
        client.getCredentialsProvider().setCredentials(authScope, getCredentials());
    }
}
