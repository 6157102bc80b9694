/*
 * Builds the webhook trigger URL for a deployed integration on a cloud agent host.
 */
package com.quabelor.reb.client.integration;

import com.quabelor.reb.client.validation.ValidationHelper;

public class CloudIntegrationAgentUtil {

    private static final String API_VERSION = "1";

    public final static String API_CONTEXT_PATH = "/api/integration/" + API_VERSION;

    /**
     * Returns null unless the host and UUID are non-empty and the integration is deployed; e.g.
     * host "h/" with UUID "u1" gives "h/api/integration/1/functions/u1/triggers".
     */
    public static String buildWebhookInitiationURL(String cloudAgentHost, boolean isIntegrationDeployed, String integrationUUID) {

        if (!ValidationHelper.isEmpty(cloudAgentHost) && !ValidationHelper.isEmpty(integrationUUID) && isIntegrationDeployed) {
            // Removes a single trailing slash so the join with the context path does not produce
            // "//".
            cloudAgentHost = cloudAgentHost != null ? (cloudAgentHost.endsWith("/") ? (cloudAgentHost.substring(0, cloudAgentHost.length() - 1)) : cloudAgentHost) : "";
            String remoteHostUrl = cloudAgentHost + API_CONTEXT_PATH + "/functions/" + integrationUUID + "/triggers";

            return remoteHostUrl;
        }
        return null;
    }

}
