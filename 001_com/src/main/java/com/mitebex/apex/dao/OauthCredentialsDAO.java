/*
 * Declares storage calls for per-organization OAuth credentials and integration agent secrets,
 * both read back as strings.
 */
package com.mitebex.apex.dao;

public interface OauthCredentialsDAO {

    public String getOauthCredentials( Long organizationId);

    public void createOauthCredentials( Long organizationId, Long userId);

    public String getIntegrationAgentSecret(Long integrationId);

    /**
     * Stored by organization id, whereas the lookup above takes an integration id.
     */
    public void createIntegrationAgentSecret(Long orgId, String secret);
}
