/*
 * Thin service that passes each permission operation to the DAO set through
 * setApplicationPermissionDAO, which must be called before any other method. Only the access check
 * adds a rule of its own.
 */
package com.quabelor.reb.services.application;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.client.application.ApplicationPermission;

import java.util.List;

public class ApplicationPermissionServiceImpl implements ApplicationPermissionService {

	
	private ApplicationPermissionDAO applicationPermissionDAO;	
	
	@Override
	public void saveApplicationPermissions(long applicationId, List<ApplicationPermission> applicationPermissions) {
		applicationPermissionDAO.saveApplicationPermissions(applicationId, applicationPermissions);		
	}

	@Override
	public List<ApplicationPermission> loadApplicationPermissions(long applicationId) {
		return applicationPermissionDAO.findApplicationPermissionsByApplicationId(applicationId);
	}

	@Override
	public void deleteApplicationPermission(long applicationId) {
		applicationPermissionDAO.deleteApplicationPermissions(applicationId);
	}
	
	public void setApplicationPermissionDAO(ApplicationPermissionDAO applicationPermissionDAO) {
		this.applicationPermissionDAO = applicationPermissionDAO;
	}

	/**
	 * Company admins are allowed every application without any query. Everyone else goes through
	 * the DAO's person, role and group checks, which stop at the first match.
	 */
	@Override
	public boolean isApplicationPermittedForPerson(long applicationId, Person currentlyLoggedInUser, Organization org) {
        if(currentlyLoggedInUser.isCompanyAdmin()) return true;       
        
        return applicationPermissionDAO.isPanelPermittedForPerson(applicationId, currentlyLoggedInUser, org);
	}

	private static final String COMPANY_SUPERVISOR_ROLE_NAME = "Company Supervisor";
}
