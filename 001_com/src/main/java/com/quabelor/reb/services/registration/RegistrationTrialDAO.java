/*
 * Declares persistence operations for RegistrationTrial. These cover create and update, lookups by
 * email, organization, organization id, hostname prefix and organization status, and bulk deletes
 * by hostname prefix or email.
 */
package com.quabelor.reb.services.registration;

import com.mitebex.apex.dao.GenericDAO;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;

import java.util.Collection;
import java.util.List;

public interface RegistrationTrialDAO extends GenericDAO {
	void create(RegistrationTrial registrationTrial);
	void update(RegistrationTrial registrationTrial);
	List<RegistrationTrial> getAll();
	RegistrationTrial findByEmailAddress(String emailAddress);

	public RegistrationTrial findByOrganizationId(Long organizationId);
	/**
	 * The argument is matched against the hostname prefix, and several trials may come back.
	 */
	public List<RegistrationTrial> findByOrganizationName(String hostnamePrefix);

	RegistrationTrial findByOrganization(Organization org);

	public List<RegistrationTrial> getAllActive();
    public List<RegistrationTrial> getAllTerminated();

    public List<RegistrationTrial> getAllByOrgStatus(Collection<OrganizationStatus> statuses);

	void deleteExpiredRegistrationsByHostnamePrefix(String hostnamePrefix);

	void deleteRegistrationTrialByHostnamePrefix(String hostnamePrefix);

	void deleteExpiredRegistrationsByEmail(String email);
}
