package com.mitebex.apex.model.registry;

import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.model.location.Organization;

import java.util.UUID;

/**
 * The customer this installation serves: the customer id of its default organization, read once.
 */
public class CustomerRegistryImpl implements CustomerRegistry {

	private OrganizationDAO organizationDAO;
	private volatile UUID customerId;

	public void setOrganizationDAO(OrganizationDAO organizationDAO) {
		this.organizationDAO = organizationDAO;
	}

	/**
	 * Null while there is no default organization.
	 */
	@Override
	public UUID get() {
		if (customerId == null) {
			Organization organization = organizationDAO.getOrganizationById(Organization.DEFAULT_ORG_ID);
			customerId = organization == null ? null : organization.getCustomerId();
		}
		return customerId;
	}

	@Override
	public String getString() {
		UUID id = get();
		return id == null ? null : id.toString();
	}
}
