/*
 * Contract for saving, loading and deleting the permissions attached to an application, keyed by
 * application id, and for checking whether a given person may use that application.
 */
package com.quabelor.reb.services.application;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.client.application.ApplicationPermission;

import java.util.List;

public interface ApplicationPermissionService {
	public void saveApplicationPermissions(long applicationId, List<ApplicationPermission> applicationPermissions);
	public List<ApplicationPermission> loadApplicationPermissions(long applicationId);
	public void deleteApplicationPermission(long applicationId);
	
	public boolean isApplicationPermittedForPerson(long applicationId, Person person, Organization organization);
}
