/*
 * Declares token retrieval for an integration endpoint from a code and redirect URI.
 */
package com.mitebex.apex.services.authentication;

import com.quabelor.model.integrations.IntegrationEndpoint;

public interface GoogleTokenRetriever {

    void retrieveToken(IntegrationEndpoint endpoint, String code, String redirectUri);
}
