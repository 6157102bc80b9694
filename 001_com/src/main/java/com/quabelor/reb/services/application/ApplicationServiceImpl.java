/*
 * Service layer for applications, scoped by organization id, that mostly delegates to
 * ApplicationDAO and adds organization checks, cascading deletes and follow-up work. Lookups by id
 * or UUID turn a missing result into ForbiddenException, so callers such as ensurePermission use
 * them as access checks. Writes go through the validator first. Every create, update or delete
 * then renumbers the organization's USER applications through reorderApplicationsByType.
 * Collaborators are injected through setters and stay null until set: deletion needs the
 * subscription, message panel, event template, organization and attachment collaborators, and the
 * live-name lookup also needs the source notification DAO.
 */
package com.quabelor.reb.services.application;

import com.mitebex.apex.dao.SourceNotificationDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.hibernate.EventFilterDAO;
import com.mitebex.apex.dao.hibernate.EventTemplateDAO;
import com.mitebex.apex.exceptions.ForbiddenException;
import com.mitebex.apex.exceptions.NotFoundException;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.event.filter.EventFilter;
import com.mitebex.apex.model.event.filter.EventFilterImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.utility.URLUtility;
import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.application.ApplicationPermission;
import com.quabelor.reb.client.application.ApplicationType;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.AbstractModelWithId;
import com.quabelor.reb.services.deploy.ApplicationDeployConstants;
import com.quabelor.reb.services.deploy.ApplicationMessageUtil;
import com.quabelor.reb.services.panel.MessagePanelDAO;
import com.quabelor.reb.services.panel.MessagePanelService;
import com.quabelor.services.AttachmentStorageService;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ApplicationServiceImpl implements ApplicationService {

	/**
	 * Collaborators are injected through the setters below and none is checked for null, so each
	 * must be set before any method that uses it runs.
	 */
	private ApplicationDAO applicationDao;
	private MessagePanelDAO messagePanelDAO;
	private SubscriptionDAO subscriptionDAO;
	private SourceNotificationDAO sourceNotificationDAO;
	private MessagePanelService messagePanelService;
	private EventTemplateDAO eventTemplateDAO;
	private ApplicationPermissionService applicationPermissionService;
	private AttachmentStorageService attachmentStorageService;
	private EventFilterDAO eventFilterDAO;
	private OrganizationService organizationService;

	/**
	 * Built during construction with a reference to this service, before any setter has injected
	 * collaborators; it is only used from createOrUpdateApplication.
	 */
	private final ApplicationServerSideValidator validator = new ApplicationServerSideValidator(this);

	@Override
	public List<Application> retrieveApplications(Long orgId) {
		return applicationDao.retrieveApplications(orgId);
	}

	@Override
	public int retrieveApplicationCount(Long orgId) {
		return applicationDao.retrieveApplicationCount(orgId);
	}

	@Override
	public List<Application> retrieveForMessagePanelList(long orgId) {
		return applicationDao.retrieveForMessagePanelList(orgId);
	}

	@Override
	public Application retrieveApplicationById(long orgId, long id) {
		// A missing id and an id owned by another organization raise the same ForbiddenException,
		// so callers cannot tell the two apart; retrieveApplicationUuid instead reports a missing
		// id as NotFoundException.
		Application application = applicationDao.getById(id);

		// Security check.
		if (application == null || application.getOrgId().longValue() != orgId) {
			throw new ForbiddenException("Unauthorized access to a Communication Plan in a different company");
		}

		return application;
	}

	@Override
	public Long retrieveApplicationByUuid(String uuid, long orgId) {
		// orgId goes to the DAO, so any filtering by organization happens there; here a null id,
		// whatever the cause, becomes ForbiddenException.
		Long applicationId = applicationDao.retrieveApplicationIdByUuid(uuid, orgId);

		// Security check.
		if (applicationId == null) {
			throw new ForbiddenException("Unauthorized access to a Communication Plan in a different company");
		}

		return applicationId;
	}
	
	@Override
	public Long retrieveBuiltInApplicationIdByUuid(String uuid, long orgId) {
		// Same pattern as retrieveApplicationByUuid, but through the DAO's built-in lookup.
		Long applicationId = applicationDao.retrieveBuiltInApplicationIdByUuid(uuid, orgId);
		
		// Security check.
		if (applicationId == null) {
			throw new ForbiddenException("Unauthorized access to a Communication Plan in a different company");
		}

		return applicationId;
	}

	@Override
	public Long retrieveAllApplicationByUuid(String uuid, long orgId) {
		// Same pattern again, through the DAO lookup named for all applications.
		Long applicationId = applicationDao.retrieveAllApplicationIdByUuid(uuid, orgId);
		
		// Security check.
		if (applicationId == null) {
			throw new ForbiddenException("Unauthorized access to a Communication Plan in a different company");
		}

		return applicationId;
	}
	
	@Override
	public String retrieveApplicationUuid(long id, long orgId) {
		String applicationUUID = applicationDao.retrieveApplicationUUIDById(id, orgId);
		
		// Unlike the id and UUID lookups above, a missing result here is reported as
		// NotFoundException rather than ForbiddenException.
		if (applicationUUID == null) {
			throw new NotFoundException("This Communication Plan Id does not exist.");
		}
		
		return applicationUUID;
	}
	
	@Override
	public void deleteApplicationById(long orgId, long id) {
		// Remove subscription domains, message panels with their templates and default attachments,
		// then the application itself.
		List<Long> subscriptionDomainIds = applicationDao.getSubscriptionDomainIdsByApplicationId(id);
		// Each domain is loaded again before removal, and ids whose domain no longer exists are
		// skipped instead of failing the delete.
		for (Long subscriptionDomainId : subscriptionDomainIds) {
			SubscriptionDomain domain = subscriptionDAO.getSubscriptionDomain(subscriptionDomainId.longValue());
			if (domain != null) {
				subscriptionDAO.removeSubscriptionDomain(domain);
			}
		}
		
		List<MessagePanel> panels = messagePanelDAO.getAllPanelsByApplication(orgId, id);
		// For every panel, the panel row, the event templates tied to its presentation and its
		// default attachments are removed. panel.getPresentation() must be non-null here.
		for (MessagePanel panel: panels) {
			messagePanelDAO.deletePanelById(panel.getId());
			eventTemplateDAO.deleteEventTemplateByPresentationId(panel.getPresentation().getId());
			
            Organization org = organizationService.getOrganization(orgId);
            ApplicationMessageUtil.deleteDefaultAttachments(panel.getId(), null, org, attachmentStorageService);
		}
		
		// The application row is deleted only after its domains and panels. The renumbering that
		// follows always targets USER applications, whatever type the deleted one had.
		applicationDao.deleteById(id);

		// reorder
		reorderApplicationsByType(ApplicationType.USER, orgId);
	}

	@Override
	public void reorderApplicationsByType(ApplicationType type, long orgId) {
		// Ids keep the order in which the DAO returns the applications, and that sequence is
		// handed to updateApplicationOrder. For example, after one of three USER applications is
		// deleted, the two remaining ids are resubmitted in their listed order.
		List<Application> appList = this.retrieveApplicationsByType(type, orgId);
		List<Long> appIds = appList.stream()
				.map(AbstractModelWithId::getId)
				.collect(Collectors.toList());

		applicationDao.updateApplicationOrder(appIds, orgId);
	}

	@Override
	public void createOrUpdateApplication(Application app) throws ValidationException {
		// Nothing is saved unless validation reports no errors; otherwise the full
		// ValidationResults travel inside the thrown ValidationException.
		ValidationResults results = validator.validateApplication(app);
		if (!results.hasErrors()) {

			applicationDao.saveOrUpdate(app);

			// The check runs after saveOrUpdate, so it sees the UUID as it stands after the save.
			// Only an application still without one gets a default event filter, built from the id
			// it holds after saving and its organization's customer id; that organization must
			// exist.
			if(app.getUuid() == null) {
				EventFilter defaultEventFilter = new EventFilterImpl();
				defaultEventFilter.setApplicationId(app.getId());
				defaultEventFilter.setOrgId(app.getOrgId());
				defaultEventFilter.setOrgUuid(organizationService.getOrganization(app.getOrgId()).getCustomerId());
    			eventFilterDAO.saveEventFilter(defaultEventFilter);
			}

			// reorder
			reorderApplicationsByType(ApplicationType.USER, app.getOrgId());
		} else {
			ValidationException ex = new ValidationException();
    		ex.setValidationResults(results);

    		throw ex;
		}
	}
	
	@Override
	public void createApplicationWithPermissions(Application app, long creatorId) throws ValidationException {
		
		// If validation fails, the exception propagates from here and no permission is granted.
		// The permission is built only after the save because it needs app.getId().
		this.createOrUpdateApplication(app);

    	// grant the creator permission on the application
    	List<ApplicationPermission> permissions = new ArrayList<>();
    	permissions.add(new ApplicationPermission(app.getId(), creatorId));
    	// The list holds exactly one entry, giving the creator access to the application.
    	applicationPermissionService.saveApplicationPermissions(app.getId(), permissions);
	}

	@Override
	public String getHostnamePrefix(long applicationId) {
		return applicationDao.getHostnamePrefix(applicationId);
	}

	@Override
	public void ensurePermission(long orgId, long applicationId) {
		//Throws an exception if not found for orgId
		retrieveApplicationById(orgId, applicationId);
	}

	/**
	 * @param applicationDao the applicationDao to set
	 */
	public void setApplicationDAO(ApplicationDAO applicationDao) {
		this.applicationDao = applicationDao;
	}

	/**
	 * @param messagePanelDAO the messagePanelDAO to set
	 */
	public void setMessagePanelDAO(MessagePanelDAO messagePanelDAO) {
		this.messagePanelDAO = messagePanelDAO;
	}

	/**
	 * @param subscriptionDAO the subscriptionDAO to set
	 */
	public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO) {
		this.subscriptionDAO = subscriptionDAO;
	}

	/**
	 * @param sourceNotificationDAO the sourceNotificationDAO to set
	 */
	public void setSourceNotificationDAO(SourceNotificationDAO sourceNotificationDAO) {
		this.sourceNotificationDAO = sourceNotificationDAO;
	}

	/**
	 * @param messagePanelService the messagePanelService to set
	 */
	public void setMessagePanelService(MessagePanelService messagePanelService) {
		this.messagePanelService = messagePanelService;
	}

	@Override
	public boolean isApplicationNameUnique(Application app) {
		return applicationDao.isApplicationNameUnique(app);
	}

	@Override
	public void updateApplicationOrder(List<Long> applicationIds, long companyId) {
		applicationDao.updateApplicationOrder(applicationIds, companyId);
	}

	@Override
	public String getDeployedFormUrl(String urlBase, long applicationId, String formName) throws URISyntaxException {
		// A panel named formName must exist under applicationId because its UUID is read directly.
		// urlBase and that UUID are inserted into the deploy pattern, and the result is
		// path-encoded as UTF-8.
		MessagePanel messagePanel = messagePanelService.retrieveMessagePanelByName(formName, applicationId);
		String path = String.format(ApplicationDeployConstants.DEFAULT_REST_DEPLOYED_FORM_URL_PATTERN, urlBase, messagePanel.getUuid());
		return URLUtility.encodePath(path, "UTF-8");
	}

	@Override
	public String getFormCURLCommand(String urlBase, long applicationId, String formName) throws URISyntaxException {
		StringBuilder sb = new StringBuilder();
		// Produces curl ... -d ' followed by the sample payload on its own line, then ' "<deployed
		// url>". The payload sits in single quotes for the shell, and the URL comes from
		// getDeployedFormUrl, so the same panel-name requirement applies.
		sb.append("curl -1 -H \"Content-Type: application/json\" --user USERNAME -X POST -d '");
		sb.append("\n");
		sb.append(messagePanelService.getSamplePayloadForForm(applicationId, formName, false));
		sb.append("\n");
		sb.append("' \"").append(getDeployedFormUrl(urlBase, applicationId, formName)).append("\"");
		return sb.toString();
	}

	@Override
	public Application retrieveApplicationByName(String name, Long orgId) {
		return applicationDao.retrieveApplicationByName(name, orgId);
	}

	@Override
	public List<Application> retrieveApplicationsByType(ApplicationType type, Long orgId) {
		return applicationDao.retrieveApplicationsByType(type, orgId);
	}

	@Override
	public List<Application> retrieveActiveApplicationsByType(ApplicationType type, Long orgId) {
		return applicationDao.retrieveActiveApplicationsByType(type, orgId);
	}

	@Override
	public boolean checkDeployedFormsWithEmptyHostnamePrefix(long applicationId) {
		return applicationDao.checkDeployedFormsWithEmptyHostnamePrefix(applicationId);
	}



	public void setEventTemplateDAO(EventTemplateDAO eventTemplateDAO) {
		this.eventTemplateDAO = eventTemplateDAO;
	}

	public void setApplicationPermissionService(ApplicationPermissionService applicationPermissionService) {
		this.applicationPermissionService = applicationPermissionService;
	}

	@Override
	public List<String> getScheduledMessageNamesByApplicationId(long applicationId) {
		return applicationDao.getScheduledMessageNamesByApplicationId(applicationId);
	}

	@Override
	public List<String> getSubscriptionDomainNamesByApplicationId(long applicationId) {
		return applicationDao.getSubscriptionDomainNamesByApplicationId(applicationId);
	}

	@Override
	public List<String> getLiveSubscriptionDomainNamesByApplicationId(long applicationId) {
		// The collected names are those of subscriptions, not domains: a subscription's name is
		// added when it has at least one source notification. Missing domains are skipped, and a
		// name appears twice if two such subscriptions share it.
		List<String> domainNames = new ArrayList<>();
		List<Long> subscriptionDomainIds = applicationDao.getSubscriptionDomainIdsByApplicationId(applicationId);
		for (Long subscriptionDomainId : subscriptionDomainIds) {
			SubscriptionDomain domain = subscriptionDAO.getSubscriptionDomain(subscriptionDomainId.longValue());
			if (domain != null) {
				for (Subscription sub : domain.getSubscriptions()){
					if (!sourceNotificationDAO.getSourceNotificationBySubscriptionId(sub.getId()).isEmpty()) {
						domainNames.add(sub.getName());						
					}
				}
			}
		}
		return domainNames;
	}

	@Override
	public boolean isApplicationIntegrationUsernameUnique(Long orgId, String integrationUsername) {
		return applicationDao.isApplicationIntegrationUsernameUnique(orgId, integrationUsername);
	}

	public void setOrganizationService(OrganizationService organizationService) {
		this.organizationService = organizationService;
	}

	public void setAttachmentStorageService(AttachmentStorageService attachmentStorageService) {
		this.attachmentStorageService = attachmentStorageService;
	}

	public void setEventFilterDAO(EventFilterDAO eventFilterDAO) {
		this.eventFilterDAO = eventFilterDAO;
	}

}
