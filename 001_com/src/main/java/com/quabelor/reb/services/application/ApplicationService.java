/*
 * Declares the application operations the rest of the program calls. These cover listing,
 * counting, finding and deleting applications within a company, and looking them up by id, uuid,
 * name or type. They also cover ordering applications, creating or updating them, and building the
 * URLs and commands for their deployed forms. Most lookups take a company id along with the
 * application key.
 */
package com.quabelor.reb.services.application;

import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.application.ApplicationType;
import com.quabelor.reb.exceptions.ValidationException;

import java.net.URISyntaxException;
import java.util.List;

public interface ApplicationService {

	public List<Application> retrieveApplications(Long companyId);            
	public int retrieveApplicationCount(Long companyId);
	public List<Application> retrieveForMessagePanelList(long personId);
    
	public void deleteApplicationById(long id, long companyId);
	public Application retrieveApplicationById(long id, long companyId);
	public Long retrieveApplicationByUuid(String uuid, long companyId);
	public Long retrieveBuiltInApplicationIdByUuid(String uuid, long companyId);
	public String retrieveApplicationUuid(long applicationId, long companyId);
	public Long retrieveAllApplicationByUuid(String uuid, long companyId);
	public void reorderApplicationsByType(ApplicationType applicationType, long companyId);	
	
	/**
	 * Validation failures reach the caller as the checked ValidationException, not as a return
	 * value.
	 */
	public void createOrUpdateApplication(Application application) throws ValidationException;
	public void createApplicationWithPermissions(Application application, long creatingPersonId) throws ValidationException;

    /**
     * The server-side validator calls this only after the name passes the shared name checks, and
     * adds NAME_ALREADY_IN_USE when it returns false.
     */
    public boolean isApplicationNameUnique(Application app);
    
	/**
	 * Both form methods declare URISyntaxException, so callers must handle the case where a valid
	 * URI cannot be built.
	 */
	public String getDeployedFormUrl(String accountUUID, long applicationId, String formName) throws URISyntaxException;
    public String getFormCURLCommand(String accountUUID, long applicationId, String formName) throws URISyntaxException;
    
    public Application retrieveApplicationByName(String name, Long companyId);
    public List<Application> retrieveApplicationsByType(ApplicationType applicationType, Long companyId);
    public List<Application> retrieveActiveApplicationsByType(ApplicationType applicationType, Long companyId);
    
    public boolean checkDeployedFormsWithEmptyHostnamePrefix(long companyId);
    
    public void updateApplicationOrder(List<Long> applicationIds, long companyId);
    
    public List<String> getScheduledMessageNamesByApplicationId(long applicationId);
    public List<String> getSubscriptionDomainNamesByApplicationId(long applicationId);
    public List<String> getLiveSubscriptionDomainNamesByApplicationId(long applicationId);
    public String getHostnamePrefix(long companyId);
    
    public boolean isApplicationIntegrationUsernameUnique(Long applicationId, String username);
	public void ensurePermission(long applicationId, long panelPermittedPersonId);
}
