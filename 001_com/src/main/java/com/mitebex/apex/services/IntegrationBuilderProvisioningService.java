package com.mitebex.apex.services;

/**
 * Provisions the integration builder for organizations; the provisioning job holds it as its
 * collaborator. The tree calls no operation on it, so none is declared.
 */
public interface IntegrationBuilderProvisioningService {
}
