package com.mitebex.apex.services;

/**
 * The integration builder provisioning service of the provisioning job (bean integrationBuilderProvisioningService).
 */
public class IntegrationBuilderProvisioningServiceImpl implements IntegrationBuilderProvisioningService {
}
