package com.quabelor.userupload;

import com.mitebex.apex.services.view.OrganizationService;

import javax.validation.constraints.NotNull;

/**
 * Resolves an org ID to its customer ID through the organization service, as {@code GcsServiceImpl} does for the
 * Google Cloud Storage pathing.
 */
public class OrganizationServiceCustomerIdResolver implements CustomerIdResolver {
	private final OrganizationService organizationService;

	public OrganizationServiceCustomerIdResolver(@NotNull OrganizationService organizationService) {
		this.organizationService = organizationService;
	}

	@Override
	@NotNull public String fromOrgId(long orgId) {
		return organizationService.getCustomerIdFromOrgId(orgId);
	}
}
