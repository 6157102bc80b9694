/*
 * Returns an organization's OAuth credentials through an injected DAO and creates them on the
 * first request. The DAO must be set through the setter before getOrCreateCredentials is called.
 */
package com.mitebex.apex.services.authentication;

import com.mitebex.apex.dao.OauthCredentialsDAO;

public class OauthCredentialsServiceImpl implements OauthCredentialsService {

    private OauthCredentialsDAO oauthCredentialsDAO;

    public OauthCredentialsDAO getOauthCredentialsDAO() {
        return oauthCredentialsDAO;
    }

    public void setOauthCredentialsDAO(OauthCredentialsDAO oauthCredentialsDAO) {
        this.oauthCredentialsDAO = oauthCredentialsDAO;
    }

    @Override
    public String getOrCreateCredentials(Long organizationId, Long userId) {
        String credentials = oauthCredentialsDAO.getOauthCredentials(organizationId);
        if (credentials != null) {
            return credentials;
        }
        // Lookup is keyed by organization only, and userId is used only when creating. After
        // creation the credentials are read back from the DAO, so the caller gets what storage now
        // holds.
        oauthCredentialsDAO.createOauthCredentials(organizationId, userId);
        credentials = oauthCredentialsDAO.getOauthCredentials(organizationId);
        return credentials;
    }
}
