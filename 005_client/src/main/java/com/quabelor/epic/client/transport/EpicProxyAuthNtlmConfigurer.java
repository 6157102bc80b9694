/*
 * Configures an Apache DefaultHttpClient to answer authentication challenges with NTLM, using the
 * NTCredentials given to create and held by the superclass. Transporter builds one when a proxy
 * NTLM domain is set and passes it to the client builder through withProxyAuth.
 */
package com.quabelor.epic.client.transport;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.params.AuthPNames;
import org.apache.http.client.params.AuthPolicy;
import org.apache.http.impl.auth.NTLMSchemeFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.Args;

/**
 *  An {@link EpicProxyAuthCredRequiredConfigurer} for configuring NTLM proxy authentication.
 * 
 */
class EpicProxyAuthNtlmConfigurer extends EpicProxyAuthCredRequiredConfigurer {
    
    /**
     * Only way to get an instance, because the constructor is private.
     */
    static EpicProxyAuthNtlmConfigurer create(final NTCredentials credentials) {
       return new EpicProxyAuthNtlmConfigurer(credentials);
    }

    private EpicProxyAuthNtlmConfigurer(final NTCredentials credentials) {
        super(credentials);
    }

    @Override
    void configureDefaultHttpClient(final AuthScope authScope, final DefaultHttpClient client) {
        Args.notNull(authScope, "authScope must not be null");
        Args.notNull(client, "client must not be null");
        
        // Both names map to the NTLM scheme factory, so a challenge that offers Negotiate is also
        // answered with NTLM.
        client.getAuthSchemes().register("NTLM", new NTLMSchemeFactory());
        client.getAuthSchemes().register("negotiate", new NTLMSchemeFactory());
        
        // NTLM is the only preferred scheme, and the same list is used for server and proxy
        // challenges.
        List<String> authpref = new ArrayList<String>();
        authpref.add(AuthPolicy.NTLM);
        client.getParams().setParameter(AuthPNames.TARGET_AUTH_PREF, authpref);
        client.getParams().setParameter(AuthPNames.PROXY_AUTH_PREF, authpref);

        // The credentials apply only to the given scope. Args.notNull above rejects a null scope
        // or client with IllegalArgumentException before any scheme is registered.
        client.getCredentialsProvider().setCredentials(authScope, getCredentials());
    }

   
}
