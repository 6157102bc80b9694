/*
 * Declares lookup, or creation when absent, of OAuth credentials for an organization.
 */
package com.mitebex.apex.services.authentication;

public interface OauthCredentialsService {

    public String getOrCreateCredentials(Long organizationId, Long userId);
}
