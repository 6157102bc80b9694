/*
 * Copies the template organization's sample content into a new organization: users, groups with
 * their schedules and teams, and communication plans with their forms, properties, presentations,
 * permissions, event filters and subscription domains. createSampleData runs the steps in a fixed
 * order: users, then groups, then plans, then two place settings that hide warnings. Users come
 * first because copied groups find team members by target name in the new organization, and plan
 * copying remaps recipient and permission person ids through a map that user copying fills.
 * Instance fields carry state between steps: the target organization, that person id map, a
 * property map cleared after each application's panels, and a section-item UUID map used to
 * rewrite presentation text. Most template objects are matched to new-organization objects by
 * name, including sites, countries, roles, device names, admin groups and subscription domains.
 */
package com.quabelor.reb.util;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.NativeCredentialImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionDomainImpl;
import com.mitebex.apex.model.SubscriptionFormDevice;
import com.mitebex.apex.model.SubscriptionFormDeviceFilter;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamEscalation;
import com.mitebex.apex.model.TeamImpl;
import com.mitebex.apex.model.TeamMembership;
import com.mitebex.apex.model.TeamRotation;
import com.mitebex.apex.model.devices.DeviceName;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.event.filter.EventFilter;
import com.mitebex.apex.model.event.filter.EventFilterImpl;
import com.mitebex.apex.model.location.Country;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeCollection;
import com.mitebex.apex.model.time.DateRule;
import com.mitebex.apex.model.time.DateRuleContainer;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.model.time.GroupImpl;
import com.mitebex.apex.model.time.HolidayContainer;
import com.mitebex.apex.model.time.RepeatingPattern;
import com.mitebex.apex.model.time.SiteHoliday;
import com.mitebex.apex.model.time.StandardHoliday;
import com.mitebex.apex.services.OrganizationServiceImpl;
import com.mitebex.apex.services.PersonServiceImpl;
import com.mitebex.apex.services.messaging.FormPermissionService;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.apex.services.view.TeamService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.gwt.settings.PanelSectionsPlaceSettings;
import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.application.ApplicationType;
import com.quabelor.reb.client.common.AbstractFormDevice;
import com.quabelor.reb.client.panel.BridgeTypeSetting;
import com.quabelor.reb.client.panel.EmailTemplate;
import com.quabelor.reb.client.panel.FormPermission;
import com.quabelor.reb.client.panel.InternationalizedVoiceScriptStep;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.MessagePanelConferenceSetting;
import com.quabelor.reb.client.panel.MessagePanelDevice;
import com.quabelor.reb.client.panel.MessagePanelDeviceFilter;
import com.quabelor.reb.client.panel.MessagePanelDeviceGroup;
import com.quabelor.reb.client.panel.MessagePanelEmailInitiation;
import com.quabelor.reb.client.panel.MessagePanelHandlingOption;
import com.quabelor.reb.client.panel.MessagePanelRecipient;
import com.quabelor.reb.client.panel.MessagePanelSenderOverrides;
import com.quabelor.reb.client.panel.MessagePanelSenderOverridesDetails;
import com.quabelor.reb.client.panel.PanelSection;
import com.quabelor.reb.client.panel.PanelSectionItem;
import com.quabelor.reb.client.panel.PanelSectionType;
import com.quabelor.reb.client.panel.PlayEventPropertyStep;
import com.quabelor.reb.client.panel.PlayOtherPropertyStep;
import com.quabelor.reb.client.panel.PlayPersonPropertyStep;
import com.quabelor.reb.client.panel.PlayPhraseStep;
import com.quabelor.reb.client.panel.PlayPropertyStep;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.client.panel.SmsTemplate;
import com.quabelor.reb.client.panel.VoiceScriptStep;
import com.quabelor.reb.client.properties.BooleanProperty;
import com.quabelor.reb.client.properties.DurationProperty;
import com.quabelor.reb.client.properties.HierarchyProperty;
import com.quabelor.reb.client.properties.HierarchyTreeNode;
import com.quabelor.reb.client.properties.ListPossibleValue;
import com.quabelor.reb.client.properties.ListTextProperty;
import com.quabelor.reb.client.properties.NumberProperty;
import com.quabelor.reb.client.properties.PasswordProperty;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.TextProperty;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.application.ApplicationService;
import com.quabelor.reb.services.panel.MessagePanelService;
import com.quabelor.reb.services.properties.PropertyServerSideFactory;
import com.quabelor.reb.services.properties.PropertyService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Each instance carries per-run state in its map fields. The person map and the section-item map
 * are never cleared, so a second run on the same instance still holds the entries from the first.
 */
@SuppressWarnings("checkstyle:ClassDataAbstractionCoupling")
public class SampleDataCreator
{
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(SampleDataCreator.class);
    /**
     * Used only to generate the random web passwords given to copied users.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private ApplicationService applicationService;
    private MessagePanelService messagePanelService;
    private PresentationService presentationService;
    private OrganizationServiceImpl organizationService;
    private PersonServiceImpl personService;
    private PropertyService propertyService;
    private GroupService groupService;
    private TeamService teamService;
    private FormPermissionService formPermissionService;
    private SubscriptionService subscriptionService;
    /**
     * Maps a template property UUID to the property created for it. copyProperty fills it, email
     * initiation and subscription domain copying read it, and copyMessagePanels clears it after
     * all panels of one application are copied, so each mapping lasts for a single application.
     */
    private Map<String, Property> tmplToNewPropertyMap;
    /**
     * Maps a template panel section item UUID to the UUID of its copy. getPresentationContent uses
     * it to rewrite item references in email and SMS text, and it grows across all applications
     * because nothing clears it.
     */
    private Map<String, String> tmplToNewSectionItemUuidMap;
    /**
     * Maps a template person id to the id of the copied person. createSampleUsers fills it, and
     * getNewRecipients and findNewPersonId read it. If plans are copied without copying users
     * first, the map is empty and person-based recipients and permissions are dropped.
     */
    private Map<Long, Long> tmplToNewPersonIdMap;
    /**
     * Target organization for copying. createSampleUsers sets it, and createCommunicationPlans
     * sets it from the person's organization only when it is still null.
     */
    private Organization newOrganization;
    /**
     * Role given to a copied user whose template person has no administrative groups. It is
     * matched by exact name against the roles visible in the new organization.
     */
    private static final String STANDARD_USER_ROLE_NAME = "Standard User";


    /**
     * Stores the services and starts with empty mapping tables. Nothing is copied until
     * createSampleData or createCommunicationPlans is called.
     */
    public SampleDataCreator(ApplicationService applicationService, MessagePanelService messagePanelService,
                             PresentationService presentationService, OrganizationServiceImpl organizationService,
                             PersonServiceImpl personService, FormPermissionService formPermissionService,
                             PropertyService propertyService, GroupService groupService, TeamService teamService,
                             SubscriptionService subscriptionService)
    {
        tmplToNewPropertyMap = new HashMap<>();
        tmplToNewSectionItemUuidMap = new HashMap<>();
        tmplToNewPersonIdMap = new HashMap<>();
        this.applicationService = applicationService;
        this.messagePanelService = messagePanelService;
        this.presentationService = presentationService;
        this.organizationService = organizationService;
        this.personService = personService;
        this.formPermissionService = formPermissionService;
        this.propertyService = propertyService;
        this.groupService = groupService;
        this.teamService = teamService;
        this.subscriptionService = subscriptionService;
    }

    /**
     * Copies the template company's sample users, groups and communication plans
     * into the supervisor's organization and dismisses the panel section warnings.
     *
     * @param supervisor  management personnel over new company
     * @param emailAddress  new email address to add to sample users
     * @throws ValidationException
     */
    public void createSampleData(Person supervisor, String emailAddress) throws ValidationException
    {
        // This must run first. Team members are later looked up by target name in the new
        // organization, and panel recipients and permissions are remapped through
        // tmplToNewPersonIdMap, which only this step fills.
        createSampleUsers(supervisor, emailAddress);
        createSampleGroups(supervisor);
        createCommunicationPlans(supervisor);
        // Runs last. It only writes place settings for the supervisor.
        dismissWarnings(supervisor);
    }

    /**
     * Stores "true" for the two panel-section place settings on this person, so the warnings about
     * missing recordings and missing translations are not shown to them.
     */
    private void dismissWarnings(Person person)
    {
        personService.savePlaceSetting(person.getId(), PanelSectionsPlaceSettings.DISMISS_MISSING_RECORDINGS_WARNING, "true");
        personService.savePlaceSetting(person.getId(), PanelSectionsPlaceSettings.DISMISS_MISSING_TRANSLATIONS_WARNING, "true");
    }

    /**
     * Used by createSampleData: it copies every non-system plan and adds no default recipient.
     */
    private void createCommunicationPlans(Person person)
    {
        createCommunicationPlans(person, false, false);
    }

    /**
     * Creates Communication Plan copies from the master template
     *
     * @param person - recipient of the communication plans
     * @param systemOnly - True to copy only system plans, false to copy only non-system plans
     * @param addDefaultRecipient - True to add the passed in person as a single default recipient to the Communication Plan
     *
     */
    public void createCommunicationPlans(Person person, boolean systemOnly, boolean addDefaultRecipient)
    {
        // The start time feeds only the debug log line at the end.
        long start = System.currentTimeMillis();

        // Keeps the organization set by an earlier createSampleUsers call. On a fresh instance
        // called directly, the person's own organization becomes the target.
        newOrganization = newOrganization != null ? newOrganization : person.getOrganization();

        // Applications and event filters come from the template organization. The event filters
        // are fetched once and reused for every copied application.
        List<Application> applications = applicationService.retrieveApplications(Organization.TEMPLATE_ORG_ID);
        Organization sourceOrg = organizationService.getOrganization(Organization.TEMPLATE_ORG_ID);
        Collection<EventFilter> eventFilters = sourceOrg.getEventFilters();

        if (!applications.isEmpty()) {
            for(Application application : applications) {
                boolean isSystem = application.getType() == ApplicationType.SYSTEM;
                // Picks one side of the system/non-system split. For example, with systemOnly=true
                // only SYSTEM applications are copied, and with false every application whose type
                // is not SYSTEM is copied.
                if ((systemOnly && isSystem) || (!systemOnly && !isSystem)) {
                    if (application.getIntegrationConfigType() != null) {
                        // plans with an integration config type are not copied
                        continue;
                    }
                    // Copies the application and all its panels before event filters, so the new
                    // application already has the id that the filters point to.
                    Application newApp = copyApplication(person, application, addDefaultRecipient);
                    // Only filters belonging to this template application are copied. They are
                    // added to the organization object in memory.
                    copyPlanEventFilters(application, newApp, newOrganization, eventFilters);
                }
            }
        }

        String message = String.format("Copying sample Communication Plans: %s - Completed in [%d] ms ",
                person.getOrganization().getName(), (System.currentTimeMillis() - start));
        LOGGER.debug(message);
    }

    /**
     * Creates one active user in the supervisor's organization for each template-org person who is
     * not a company or super admin. Each user gets a random login and password, roles matched by
     * name, and an email device at the given address. Each template id is recorded against its new
     * id.
     */
    private void createSampleUsers(Person supervisor, String emailAddress) throws ValidationException
    {
        List<Person> personList = organizationService.getPersonsInTemplateOrg();
        // Fixes the target organization for all later steps in this run.
        newOrganization = supervisor.getOrganization();
        long start = System.currentTimeMillis();

        for (Person person : personList) {
            // Admins are not copied and get no entry in the person map, so later recipient and
            // permission copying drops references to them.
            if (person.isCompanyAdmin() || person.isSuperAdmin()) {
                // skipping company admins and super admins
                continue;
            }

            Person newPerson = new PersonImpl(supervisor);
            newPerson.setFirstName(person.getFirstName());
            newPerson.setLastName(person.getLastName());

            // make the target name unique if it matches the supervisor's
            if (supervisor.getTargetName().equals(person.getTargetName())) {
                newPerson.setTargetName(person.getTargetName() + '1');
            } else {
                newPerson.setTargetName(person.getTargetName());
            }

            newPerson.setWebCredential(new NativeCredentialImpl(newPerson));
            // The login is 8 random alphanumeric characters from the library's default generator.
            // The password is also 8 characters: start and end 0 mean the full character range,
            // letters and digits are both allowed, and it is drawn from SECURE_RANDOM.
            newPerson.setWebLogin(RandomStringUtils.randomAlphanumeric(8));
            newPerson.setWebPassword(RandomStringUtils.random(8, 0, 0, true, true, null, SECURE_RANDOM));
            newPerson.setWebPasswordChange(null);
            newPerson.setStatus(Status.ACTIVE);

            // Roles must be attached before the person is saved.
            copyUserRoles(supervisor, person, newPerson);

            // A new factory is built for each person. Every copied user gets an email device with
            // the same emailAddress.
            DeviceFactory deviceFactory = new DeviceFactory(organizationService, personService.getDeviceService());
            deviceFactory.createEmailDevice(newPerson, emailAddress);

            personService.saveOrUpdatePerson(newPerson);
            // The new id is read after the save, so the map holds the id the save assigned. Later
            // copying steps depend on this mapping.
            tmplToNewPersonIdMap.put(person.getId(), newPerson.getId());
        }

        String message = String.format("Copying sample users for company: %s - Completed in [%d] ms ",
                supervisor.getOrganization().getName(), (System.currentTimeMillis() - start));
        LOGGER.debug(message);
    }

    /**
     * Gives newPerson each role in the supervisor's organization whose name equals one of the
     * template person's role names. Template role names with no match add nothing. If the
     * organization has several roles with the same name, all of them are added. A template person
     * with no roles gets every role named STANDARD_USER_ROLE_NAME instead.
     */
    private void copyUserRoles(Person supervisor, Person person, Person newPerson)
    {
        Set<AdministrativeGroup> personRoles = person.getAdministrativeGroups();
        Collection<AdministrativeGroup> orgRoles = organizationService.getViewableAdministrativeGroupsInOrg(supervisor.getOrganization());

        if (CollectionUtils.isNotEmpty(personRoles)) {
            for (AdministrativeGroup personRole : personRoles) {
                orgRoles.stream()
                    .filter(role -> role.getName().equals(personRole.getName()))
                    .forEach(newPerson::addAdministrativeGroup);
            }

        } else {
            orgRoles.stream()
                .filter(role -> role.getName().equals(STANDARD_USER_ROLE_NAME))
                .forEach(newPerson::addAdministrativeGroup);
        }
    }

    /**
     * Builds a copy of the template application owned by the person's organization and always
     * marked accessible by all, whatever the template says. It saves the copy, then copies its
     * panels. A validation failure on save is only logged, and panel copying still runs.
     */
    private Application copyApplication(Person person, Application templateApp, boolean addDefaultRecipient)
    {
        Application newApp = new Application(templateApp.getName());
        newApp.setDescription(templateApp.getDescription());
        newApp.setIsActive(templateApp.getIsActive());
        newApp.setOrgId(person.getOrgId());
        newApp.setOrder(templateApp.getOrder());
        newApp.setType(templateApp.getType());
        newApp.setIntegrationConfigType(templateApp.getIntegrationConfigType());
        newApp.setBuiltIn(templateApp.isBuiltIn());
        newApp.setAccessibleByAll(true);

        try {
            applicationService.createOrUpdateApplication(newApp);
        } catch (ValidationException e) {
            LOGGER.error(e);
        }

        copyMessagePanels(templateApp, newApp, person, addDefaultRecipient);

        return newApp;
    }

    /**
     * For each template-org event filter attached to sourceApplication and not tied to an
     * integration, adds a new filter to targetOrg that points at targetApplication. Name,
     * description, active flag, config and filter type are taken from the template filter. Nothing
     * is saved here; the filters are only added to the organization object.
     */
    private void copyPlanEventFilters(Application sourceApplication, Application targetApplication, Organization targetOrg, @NonNull Collection<EventFilter> eventFilters)
    {
        for (EventFilter ef : eventFilters) {
            if ((ef.getApplicationId() == sourceApplication.getId())
                    && (ef.getIntegrationId() == null)) {
                EventFilter newEventFilter = new EventFilterImpl();
                
                newEventFilter.setOrgUuid(targetOrg.getCustomerId());
                newEventFilter.setOrgId(targetOrg.getId());
                newEventFilter.setName(ef.getName());
                newEventFilter.setDescription(ef.getDescription());
                newEventFilter.setActive(ef.getActive());
                newEventFilter.setConfig(ef.getConfig());
                newEventFilter.setFilterType(ef.getFilterType());
                newEventFilter.setApplicationId(targetApplication.getId());
                targetOrg.addEventFilter(newEventFilter);                           
            }
        }
    }

    /**
     * Recreates every panel of the template application under the new application. Steps run in
     * order for each panel. The panel is saved first, so later steps can use its id and
     * presentation. Sections come next, because copyProperty fills tmplToNewPropertyMap and
     * tmplToNewSectionItemUuidMap there. Email initiation, presentation and subscription domains
     * read those maps afterwards.
     */
    private void copyMessagePanels(Application templateApp, Application newApp, Person person, boolean addDefaultRecipient)
    {
        List<MessagePanel> templateMessagePanels = messagePanelService.getPanelsByAppId(templateApp.getOrgId(), templateApp.getId());

        for (MessagePanel templatePanel : templateMessagePanels) {
            MessagePanel newPanel = new MessagePanel(templatePanel.getName(), templatePanel.getDescription(), templatePanel.getIsActive(), newApp.getId());
            newPanel.setEmailEnabled(templatePanel.isEmailEnabled());
            newPanel.setEnableFillCount(templatePanel.isEnableFillCount());
            newPanel.setREST(templatePanel.isREST());
            newPanel.setSendREST(templatePanel.isSendREST());
            newPanel.setMobileEnabled(templatePanel.isMobileEnabled());
            newPanel.setGeneralFillCount(templatePanel.getGeneralFillCount());
            newPanel.setOrderForDAO(templatePanel.getOrderforDAO());
            newPanel.setEnableFillCount(templatePanel.isEnableFillCount());
            // Only template recipients whose person was copied survive; see getNewRecipients.
            newPanel.setRecipients(getNewRecipients(newPanel, templatePanel));

            if (addDefaultRecipient) {
                // The person is added with fill count 0, alongside any recipients remapped from
                // the template.
                newPanel.addRecipient(new MessagePanelRecipient(person.getId(), 0, newPanel));
            }

            try {
                // Later steps read newPanel.getId() and newPanel.getPresentation(), so they rely
                // on this save having filled them in. A validation failure is only logged.
                messagePanelService.createOrUpdateMessagePanel(person, newPanel);
            } catch (ValidationException e) {
                LOGGER.error(e);
            }

            copyPanelSections(templatePanel, newPanel);
            copyEmailInitiationSettings(templatePanel, newPanel);
            copyPresentation(templatePanel, newPanel);
            copyPermissions(templatePanel, newPanel);
            // This runs once per panel. Because existing domain names are skipped, the first panel
            // of an application that reaches a given domain becomes that domain's form.
            copySubscriptionDomains(templateApp, newApp, newPanel, person);
        }
        // Clearing after each application means a property can be reused only among the panels of
        // the same application.
        tmplToNewPropertyMap.clear();
    }

    /**
     * For each subscription domain of the template application whose name is not yet in the new
     * organization, creates a domain tied to the new application and the given panel. It copies
     * device settings by device name, admin groups by name, and properties already mapped for this
     * application. For example, with panels P1 and P2 and one template domain "Alerts", the P1
     * call creates "Alerts" with form id P1, and the P2 call finds the name and skips it.
     */
    private void copySubscriptionDomains(Application templateApp, Application newApp, MessagePanel newPanel, Person person)
    {
        for (SubscriptionDomain subdomain : subscriptionService.getAllSubscriptionDomainsByApplication(templateApp.getOrgId(), templateApp.getId())) {
            // The name map is rebuilt on every iteration, so a domain saved earlier in this loop
            // is also seen. Collectors.toMap throws IllegalStateException if two existing domains
            // share a name.
            Map<String, SubscriptionDomain> subscriptionDomainMap = subscriptionService.getAllSubscriptionDomains(newApp.getOrgId()).stream()
                .collect(Collectors.toMap(SubscriptionDomain::getName, subdomain1 -> subdomain1));
            if (!subscriptionDomainMap.containsKey(subdomain.getName())) {
                SubscriptionDomain subscriptionDomain = new SubscriptionDomainImpl();
                subscriptionDomain.setName(subdomain.getName());
                subscriptionDomain.setDescription(subdomain.getDescription());
                subscriptionDomain.setOrganization(person.getOrganization());
                subscriptionDomain.setEventDomainName(subdomain.getEventDomainName());
                // The event domain is found by the fixed name "applications" in the new
                // organization.
                subscriptionDomain.setEventDomain(subscriptionService.getEventDomainByName("applications", newApp.getOrgId()));
                subscriptionDomain.setEngineId(newApp.getId());
                subscriptionDomain.setFormId(newPanel.getId());
                subscriptionDomain.setSelfManaged(subdomain.isSelfManaged());

                /* Create Subscription Form Device Filter */
                SubscriptionFormDeviceFilter subDvcFilter = subscriptionService.getDeviceFilterBySubscriptionDomainId(subdomain.getId());
                // The template filter's devices are keyed by org device id, so they can be matched
                // against the template organization's device names below.
                Set<SubscriptionFormDevice> tmplSubDvcs = subDvcFilter.getDevices();
                Map<Long, SubscriptionFormDevice> tmplSubDvcMap = tmplSubDvcs.stream().collect(Collectors.toMap(AbstractFormDevice::getOrgDeviceId, orgDvc  -> orgDvc));

                // Keeps only the template organization's device names that appear in the template
                // filter, so each can then be matched by name in the new organization.
                List<OrgDeviceName> tmplSubDvcNames = organizationService.getOrgDeviceNames(organizationService.getOrganization(templateApp.getOrgId())).stream()
                    .filter(p -> tmplSubDvcMap.containsKey(p.getId()))
                    .map(p -> p)
                    .collect(Collectors.toList());

                Set<SubscriptionFormDevice> subDvcSet = new HashSet<>();
                for (OrgDeviceName dvc : tmplSubDvcNames) {
                    SubscriptionFormDevice subscriptionFormDevice = new SubscriptionFormDevice();                       
                    // The template device name is resolved to the device of the same name in the
                    // person's organization. Visibility and selection come from the template
                    // filter entry with the matching id.
                    subscriptionFormDevice.setOrgDeviceId(organizationService.getOrgDeviceNameByName(person.getOrganization(), dvc.getName()).getId());
                    subscriptionFormDevice.setVisible(tmplSubDvcMap.get(dvc.getId()).isVisible());
                    subscriptionFormDevice.setSelected(tmplSubDvcMap.get(dvc.getId()).isSelected());
                    subDvcSet.add(subscriptionFormDevice);
                }

                // Admin groups are matched by name. The new domain gets every group in the
                // person's organization whose name appears among the template domain's groups, and
                // Collectors.toMap throws if the template domain has two groups with the same
                // name.
                Map<String, AdministrativeGroup> templateAdminGroups = subdomain.getAdminGroups().stream().collect(Collectors.toMap(AdministrativeGroup::getName, adminGroup -> adminGroup));
                Set<AdministrativeGroup> newAdminGroups = organizationService.getAllAdministrativeGroupsInOrg(person.getOrganization()).stream()
                    .filter(p -> templateAdminGroups.containsKey(p.getName()))
                    .map(p -> p)
                    .collect(Collectors.toCollection(HashSet::new));
                subscriptionDomain.setAdminGroups(newAdminGroups);

                // Keeps only the template domain properties whose UUID is in tmplToNewPropertyMap,
                // meaning those copied so far for this application's panels. The list is then
                // sorted by Property's natural ordering.
                List<Property> subscriptionProperties = subdomain.getProperties().stream()
                    .filter(p -> tmplToNewPropertyMap.containsKey(p.getUuid()))
                    .map(p -> p)
                    .collect(Collectors.toList());
                Collections.sort(subscriptionProperties);
                subscriptionDomain.setProperties(subscriptionProperties);

                // The domain is saved before its device filter, so the filter can take the
                // domain's id.
                subscriptionService.saveOrUpdateSubscriptionDomain(subscriptionDomain);

                // A new filter object is created here and receives the remapped device set.
                subDvcFilter = new SubscriptionFormDeviceFilter();
                subDvcFilter.setDevices(subDvcSet);
                subDvcFilter.setSubscriptionDomainId(subscriptionDomain.getId());
                subscriptionService.saveOrUpdateSubscriptionFormDeviceFilter(subDvcFilter);
            }
        }
    }

    /**
     * Builds recipients for the new panel from template recipients whose person was copied,
     * keeping each fill count. For example, with template recipient ids 5 and 9 and map {5→105},
     * one recipient is returned with id 105 and recipient 5's fill count, and 9 is dropped.
     */
    private Set<MessagePanelRecipient> getNewRecipients(MessagePanel newPanel, MessagePanel templatePanel)
    {
        Set<MessagePanelRecipient> tmplRecipients = templatePanel.getRecipients();
        Set<MessagePanelRecipient> newRecipients = new HashSet<>();

        for (MessagePanelRecipient tmplRecipient : tmplRecipients) {
            if (tmplToNewPersonIdMap.containsKey(tmplRecipient.getRecipientId())) {
                MessagePanelRecipient recipient = new MessagePanelRecipient();
                recipient.setFillCount(tmplRecipient.getFillCount());
                recipient.setMessagePanel(newPanel);
                recipient.setRecipientId(tmplToNewPersonIdMap.get(tmplRecipient.getRecipientId()));
                newRecipients.add(recipient);
            }
        }
        return newRecipients;
    }

    /**
     * Copies the template panel's email initiation, if it has one, pointing each of the four
     * property fields at the copy mapped by template UUID. A template field that is null leaves
     * the new field unset. The panel code is taken over unchanged.
     */
    private void copyEmailInitiationSettings(MessagePanel templatePanel, MessagePanel newPanel)
    {
        MessagePanelEmailInitiation tmplEmailInitiation = messagePanelService.getEmailInitiationByPanelId(templatePanel.getId());

        if (tmplEmailInitiation != null) {
            MessagePanelEmailInitiation newEmailInitiation = new MessagePanelEmailInitiation();
            Property tmplFromProp = tmplEmailInitiation.getFromFieldProperty();
            Property tmplSubjectProp = tmplEmailInitiation.getSubjectProperty();
            Property tmplHtmlBodyProp = tmplEmailInitiation.getHtmlBodyProperty();
            Property tmplTextBodyProp = tmplEmailInitiation.getTextBodyProperty();

            if (tmplFromProp != null) {
                // The map lookup uses the template property's UUID and yields null if that
                // property was not copied in this application's sections.
                newEmailInitiation.setFromFieldProperty(tmplToNewPropertyMap.get(tmplFromProp.getUuid()));
            }

            if (tmplSubjectProp != null) {
                newEmailInitiation.setSubjectProperty(tmplToNewPropertyMap.get(tmplSubjectProp.getUuid()));
            }

            if (tmplHtmlBodyProp != null) {
                newEmailInitiation.setHtmlBodyProperty(tmplToNewPropertyMap.get(tmplHtmlBodyProp.getUuid()));
            }

            if (tmplTextBodyProp != null) {
                newEmailInitiation.setTextBodyProperty(tmplToNewPropertyMap.get(tmplTextBodyProp.getUuid()));
            }

            newEmailInitiation.setMessagePanel(newPanel);
            newEmailInitiation.setMessagePanelCode(tmplEmailInitiation.getMessagePanelCode());
            messagePanelService.saveMessagePanelEmailInitiation(newEmailInitiation);
        }
    }

    /**
     * Rebuilds the panel's presentation and saves it under the id of the presentation the new
     * panel already has. It copies email and SMS templates, with section item references
     * rewritten, plus response choices and per-language voice scripts.
     */
    private void copyPresentation(MessagePanel templatePanel, MessagePanel newPanel)
    {
        Presentation tmplPresentation = templatePanel.getPresentation();
        Presentation newPresentation = new Presentation();
        // The panel save is expected to have created a presentation. Its id makes savePresentation
        // write onto that record.
        long presentationId = newPanel.getPresentation().getId();
        newPresentation.setId(presentationId);

        Set<EmailTemplate> tmplEmailTemplates = tmplPresentation.getEmailTemplates();
        Set<EmailTemplate> newEmailTemplates = new HashSet<>();

        for (EmailTemplate tmplEmailTemplate : tmplEmailTemplates) {
            EmailTemplate newEmailTemplate = new EmailTemplate();
            // Email body and subject text have their template section item UUIDs swapped for the
            // new ones.
            newEmailTemplate.setEmail(getPresentationContent(tmplEmailTemplate.getEmail()));
            newEmailTemplate.setEmailSubject(getPresentationContent(tmplEmailTemplate.getEmailSubject()));
            newEmailTemplate.setLanguageCode(tmplEmailTemplate.getLanguageCode());
            newEmailTemplates.add(newEmailTemplate);
        }
        newPresentation.setEmailTemplates(newEmailTemplates);

        Set<SmsTemplate> tmplSmsTemplates = tmplPresentation.getSmsTemplates();
        Set<SmsTemplate> newSmsTemplates = new HashSet<>();

        for (SmsTemplate tmplSmsTemplate : tmplSmsTemplates) {
            SmsTemplate newSmsTemplate = new SmsTemplate();
            newSmsTemplate.setLanguageCode(tmplSmsTemplate.getLanguageCode());
            // SMS text gets the same UUID rewriting as email.
            newSmsTemplate.setSms(getPresentationContent(tmplSmsTemplate.getSms()));
            newSmsTemplates.add(newSmsTemplate);
        }
        newPresentation.setSmsTemplates(newSmsTemplates);

        List<ResponseChoice> tmplResponseChoices = tmplPresentation.getResponseChoices();
        List<ResponseChoice> newResponseChoices = new ArrayList<>();

        for (ResponseChoice tmplResponseChoice : tmplResponseChoices) {
            ResponseChoice newResponseChoice = new ResponseChoice();
            newResponseChoice.setTextResponse(tmplResponseChoice.getTextResponse());
            newResponseChoice.setDescription(tmplResponseChoice.getDescription());
            newResponseChoice.setVoicePrompt(tmplResponseChoice.getVoicePrompt());
            newResponseChoice.setDigit(tmplResponseChoice.getDigit());
            newResponseChoice.setContribution(tmplResponseChoice.getContribution());
            newResponseChoice.setAction(tmplResponseChoice.getAction());
            newResponseChoice.setIsJoinConference(tmplResponseChoice.isJoinConference());
            newResponseChoice.setTextResponseLanguageCode(tmplResponseChoice.getTextResponseLanguageCode());
            newResponseChoice.setDescriptionLanguageCode(tmplResponseChoice.getDescriptionLanguageCode());
            newResponseChoice.setVoicePromptLanguageCode(tmplResponseChoice.getVoicePromptLanguageCode());
            // The order value is copied as well, so choices keep their template sequence.
            newResponseChoice.setOrder(tmplResponseChoice.getOrder());
            newResponseChoices.add(newResponseChoice);
        }
        newPresentation.setResponseChoices(newResponseChoices);

        Set<InternationalizedVoiceScriptStep> tmplVoiceScriptStepSet = tmplPresentation.getVoiceScriptSteps();
        Set<InternationalizedVoiceScriptStep> newVoiceScriptStepSet = new HashSet<>();

        // Each language's script is rebuilt step by step, keeping the template's language code and
        // org language id.
        for (InternationalizedVoiceScriptStep tmplVoiceStep : tmplVoiceScriptStepSet) {
            InternationalizedVoiceScriptStep newVoiceStep = new InternationalizedVoiceScriptStep();
            newVoiceStep.setLanguageCode(tmplVoiceStep.getLanguageCode());

            List<VoiceScriptStep> tmplVoiceScriptSteps = tmplVoiceStep.getVoiceScriptSteps();
            List<VoiceScriptStep> newVoiceScriptSteps = new ArrayList<>();

            for (VoiceScriptStep tmplVoiceScriptStep : tmplVoiceScriptSteps) {
                // Only the five step types handled below are copied. A step of any other type is
                // left out of the new script.
                if (tmplVoiceScriptStep instanceof PlayPhraseStep) {
                    PlayPhraseStep tmplPhrase = (PlayPhraseStep) tmplVoiceScriptStep;
                    PlayPhraseStep newStep = new PlayPhraseStep(tmplPhrase.getPhrase());
                    newStep.setRecordingStatus(tmplPhrase.getRecordingStatus());
                    newStep.setVoiceScriptStepType(tmplPhrase.getVoiceScriptStepType());
                    newStep.setPlayType(tmplPhrase.getPlayType());
                    newVoiceScriptSteps.add(newStep);
                } else if (tmplVoiceScriptStep instanceof PlayPropertyStep) {
                    PlayPropertyStep tmplPlayPropStep = (PlayPropertyStep) tmplVoiceScriptStep;
                    PlayPropertyStep newPlayPropStep = new PlayPropertyStep(tmplPlayPropStep.getProperty());
                    newPlayPropStep.setPlayType(tmplPlayPropStep.getPlayType());
                    newPlayPropStep.setVoiceScriptStepType(tmplPlayPropStep.getVoiceScriptStepType());
                    newVoiceScriptSteps.add(newPlayPropStep);
                } else if (tmplVoiceScriptStep instanceof PlayOtherPropertyStep) {
                    PlayOtherPropertyStep tmplOtherPropScriptStep = (PlayOtherPropertyStep) tmplVoiceScriptStep;
                    PlayOtherPropertyStep newOtherPropertyStep = new PlayOtherPropertyStep();
                    newOtherPropertyStep.setVoiceScriptStepType(tmplOtherPropScriptStep.getVoiceScriptStepType());
                    newOtherPropertyStep.setPlayType(tmplOtherPropScriptStep.getPlayType());
                    newOtherPropertyStep.setPropertyName(tmplOtherPropScriptStep.getPropertyName());
                    newVoiceScriptSteps.add(newOtherPropertyStep);
                } else if (tmplVoiceScriptStep instanceof PlayPersonPropertyStep) {
                    PlayPersonPropertyStep tmplPersonPropStep = (PlayPersonPropertyStep) tmplVoiceScriptStep;
                    PlayPersonPropertyStep newPersonPropertyStep = new PlayPersonPropertyStep();
                    newPersonPropertyStep.setPropertyName(tmplPersonPropStep.getPropertyName());
                    newPersonPropertyStep.setPlayType(tmplPersonPropStep.getPlayType());
                    newPersonPropertyStep.setVoiceScriptStepType(tmplPersonPropStep.getVoiceScriptStepType());
                    newVoiceScriptSteps.add(newPersonPropertyStep);
                } else if (tmplVoiceScriptStep instanceof PlayEventPropertyStep) {
                    PlayEventPropertyStep tmplEventPropStep = (PlayEventPropertyStep) tmplVoiceScriptStep;
                    PlayEventPropertyStep newEventPropStep = new PlayEventPropertyStep();
                    newEventPropStep.setPropertyName(tmplEventPropStep.getPropertyName());
                    newEventPropStep.setPlayType(tmplEventPropStep.getPlayType());
                    newEventPropStep.setVoiceScriptStepType(tmplEventPropStep.getVoiceScriptStepType());
                    newVoiceScriptSteps.add(newEventPropStep);
                }
            }

            newVoiceStep.setVoiceScriptSteps(newVoiceScriptSteps);
            // Every voice script set points at the presentation id taken from the new panel.
            newVoiceStep.setPresentationId(newPresentation.getId());
            newVoiceStep.setOrgLanguageId(tmplVoiceStep.getOrgLanguageId());
            newVoiceScriptStepSet.add(newVoiceStep);
        }
        newPresentation.setVoiceScriptSteps(newVoiceScriptStepSet);

        presentationService.savePresentation(newPresentation);
    }

    /**
     * Rewrites every template section item UUID found in content to its new UUID, ignoring case.
     * Pattern.quote makes the key match literally. For example, with map {"abc-1"→"XYZ-9"}, "Ref
     * ABC-1" becomes "Ref XYZ-9". Null content stays null, because containsIgnoreCase returns
     * false for null. Entries from every earlier panel in this run are applied too.
     */
    private String getPresentationContent(String content)
    {
        String updatedContent = content;

        for (Map.Entry<String, String> entry : tmplToNewSectionItemUuidMap.entrySet()) {
            if (StringUtils.containsIgnoreCase(updatedContent, entry.getKey())) {
                updatedContent = updatedContent.replaceAll("(?i)" + Pattern.quote(entry.getKey()), entry.getValue());
            }
        }
        return updatedContent;
    }

    /**
     * Saves the device filter on its own. Sender overrides, conference setting, handling option
     * and custom sections are then saved together in one savePanelSections call, whose fourth
     * argument is null.
     */
    private void copyPanelSections(MessagePanel templatePanel, MessagePanel newPanel)
    {
        copyDeviceFilters(templatePanel, newPanel);

        MessagePanelSenderOverrides newSenderOverrides = copySenderOverrides(templatePanel, newPanel);
        BridgeTypeSetting conferenceSetting = copyConferenceSetting(templatePanel);
        MessagePanelHandlingOption newHandlingOptions = copyHandlingOption(templatePanel, newPanel);
        List<PanelSection> newSections = copyCustomPanelSections(templatePanel, newPanel);

        try {
            messagePanelService.savePanelSections(newPanel.getId(), newSections, null, newSenderOverrides, conferenceSetting, newHandlingOptions);
        } catch (ValidationException e) {
            LOGGER.error(e);
        }
    }

    /**
     * Builds the section list for the new panel. RECIPIENTS sections are not recreated: the new
     * panel's existing RECIPIENTS sections are updated with the template's visibility, order and
     * collapsed state. Every other section is recreated, and each item gets a copied property, the
     * template item's flags and its template order. Each item's UUID mapping is recorded for
     * presentation rewriting.
     */
    private List<PanelSection> copyCustomPanelSections(MessagePanel templatePanel, MessagePanel newPanel)
    {
        List<PanelSection> templateSections = messagePanelService.getPanelSections(Organization.TEMPLATE_ORG_ID, templatePanel.getId());
        List<PanelSection> newSections = new ArrayList<>();

        for (PanelSection templateSection : templateSections) {
            if (templateSection.getSectionType() == PanelSectionType.RECIPIENTS) {
                // Read from the target organization, so these are the sections created when the
                // new panel was saved. The lookup runs once for each template RECIPIENTS section.
                List<PanelSection> panelSections = messagePanelService.getPanelSections(newOrganization.getId(), newPanel.getId());

                for (PanelSection section : panelSections) {
                    if (section.getSectionType() == PanelSectionType.RECIPIENTS) {
                        section.setVisible(templateSection.isVisible());
                        section.setOrderForDAO(templateSection.getOrderforDAO());
                        section.setCollapsed(templateSection.isCollapsed());
                        newSections.add(section);
                    }
                }
            } else {
                PanelSection newSection = new PanelSection(newPanel.getId(), templateSection.getTitle(), templateSection.getSectionType());
                newSection.setVisible(templateSection.isVisible());
                List<PanelSectionItem> templateItems = templateSection.getItems();

                for (PanelSectionItem templateItem : templateItems) {
                    // Either persists a new property or returns the one already mapped for this
                    // template property in the current application.
                    Property newProperty = copyProperty(templateItem, newPanel);
                    PanelSectionItem newItem = new PanelSectionItem(newProperty);
                    newItem.setRequired(templateItem.isRequired());
                    newItem.setVisible(templateItem.isVisible());
                    newItem.setIncludeInCallbacks(templateItem.isIncludeInCallbacks());
                    newItem.setMultiLine(templateItem.isMultiLine());
                    // The item is placed at the template item's order, so item order is preserved.
                    newSection.addItem(templateItem.getOrder(), newItem);
                    newSection.setCollapsed(templateSection.isCollapsed());
                    // Records the UUID pair for getPresentationContent. This runs before
                    // copyPresentation for the same panel.
                    tmplToNewSectionItemUuidMap.put(templateItem.getUuid().getUuid(), newItem.getUuid().getUuid());
                }
                newSections.add(newSection);
            }
        }
        return newSections;
    }

    /**
     * Copies the template panel's device filter, if there is one. Device groups keep their type
     * and flags. Each device is remapped to the same-named device in the new organization through
     * findNewOrgDeviceId.
     */
    private void copyDeviceFilters(MessagePanel templatePanel, MessagePanel newPanel)
    {
        MessagePanelDeviceFilter templateDeviceFiler = messagePanelService.retrieveDeviceFilterByMessagePanelId(templatePanel.getId());

        if (templateDeviceFiler != null) {
            MessagePanelDeviceFilter newDeviceFilter = new MessagePanelDeviceFilter(newPanel.getId());

            Set<MessagePanelDeviceGroup> tmplDeviceGroups = templateDeviceFiler.getDeviceGroups();
            Set<MessagePanelDeviceGroup> newDeviceGroups = new HashSet<>();

            for (MessagePanelDeviceGroup tmplDeviceGroup : tmplDeviceGroups) {
                MessagePanelDeviceGroup newDeviceGroup = new MessagePanelDeviceGroup();
                newDeviceGroup.setVisible(tmplDeviceGroup.isVisible());
                newDeviceGroup.setSelected(tmplDeviceGroup.isSelected());
                newDeviceGroup.setGroupType(tmplDeviceGroup.getGroupType());
                newDeviceGroups.add(newDeviceGroup);
            }

            newDeviceFilter.setDeviceGroups(newDeviceGroups);

            Set<MessagePanelDevice> tmplDevices = templateDeviceFiler.getDevices();
            Set<MessagePanelDevice> newDevices = new HashSet<>();

            for (MessagePanelDevice tmplDevice : tmplDevices) {
                MessagePanelDevice newDevice = new MessagePanelDevice();
                newDevice.setSelected(tmplDevice.isSelected());
                newDevice.setVisible(tmplDevice.isVisible());
                newDevice.setOrgDeviceId(findNewOrgDeviceId(tmplDevice.getOrgDeviceId()));
                newDevices.add(newDevice);
            }

            newDeviceFilter.setDevices(newDevices);
            messagePanelService.saveMessagePanelDeviceFilter(newDeviceFilter);
        }
    }

    /**
     * Translates a template-org device id to the id of the device with the same name in
     * newOrganization. For example, template device 42 named "Work Email" maps to new device 7 if
     * the new organization has "Work Email" with id 7. It returns 0 when the id or name is not
     * found. Both lists are fetched again on every call.
     */
    private long findNewOrgDeviceId(long orgDeviceId)
    {
        Collection<DeviceName> orgDeviceNameList = organizationService.getDeviceDao().getOrgDeviceNameList(newOrganization);
        Collection<DeviceName> tmplDeviceNameList = organizationService.getDeviceDao().getOrgDeviceNameList(organizationService.getCompanyTemplate());

        for (DeviceName tmplDeviceName : tmplDeviceNameList) {
            if (orgDeviceId == tmplDeviceName.getId()) {
                for (DeviceName newDeviceName : orgDeviceNameList) {
                    if (newDeviceName.getName().equals(tmplDeviceName.getName())) {
                        return newDeviceName.getId();
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Copies the voicemail retry count and retry interval from the template panel's handling
     * option onto a new option for the new panel. It returns null when the template panel has
     * none.
     */
    private MessagePanelHandlingOption copyHandlingOption(MessagePanel templatePanel, MessagePanel newPanel)
    {
        MessagePanelHandlingOption tmplHandlingOption = messagePanelService.getHandlingOptionByPanelId(templatePanel.getId());

        if (tmplHandlingOption != null) {
            MessagePanelHandlingOption newHandlingOptions = new MessagePanelHandlingOption();
            newHandlingOptions.setMessagePanelId(newPanel.getId());
            newHandlingOptions.setVoicemailNumRetries(tmplHandlingOption.getVoicemailNumRetries());
            newHandlingOptions.setVoicemailRetryInterval(tmplHandlingOption.getVoicemailRetryInterval());
            newHandlingOptions.setVoicemailRetryInterval(tmplHandlingOption.getVoicemailRetryInterval());

            return newHandlingOptions;
        }

        return null;
    }

    /**
     * Copies each sender override row, with its default value, order, type and visibility, in the
     * template's list order. It returns null when the template panel has no overrides.
     */
    private MessagePanelSenderOverrides copySenderOverrides(MessagePanel templatePanel, MessagePanel newPanel)
    {
        MessagePanelSenderOverrides templateSenderOverrides = messagePanelService.retrieveSenderOverrides(templatePanel.getId());

        if (templateSenderOverrides != null) {
            MessagePanelSenderOverrides newSenderOverrides = new MessagePanelSenderOverrides(newPanel.getId());
            List<MessagePanelSenderOverridesDetails> tmplOverrideDetails = templateSenderOverrides.getOverrideDetails();
            List<MessagePanelSenderOverridesDetails> newOverrideDetails = new ArrayList<>();

            for (MessagePanelSenderOverridesDetails tmplDetails : tmplOverrideDetails) {
                MessagePanelSenderOverridesDetails newDetails = new MessagePanelSenderOverridesDetails();
                newDetails.setDefaultValue(tmplDetails.getDefaultValue());
                newDetails.setOrder(tmplDetails.getOrder());
                newDetails.setType(tmplDetails.getType());
                newDetails.setVisible(tmplDetails.isVisible());
                newOverrideDetails.add(newDetails);
            }

            newSenderOverrides.setOverrideDetails(newOverrideDetails);

            return newSenderOverrides;
        }

        return null;
    }

    /**
     * Creates a property for the new panel's application with the template's base type and name,
     * and copies the common and type-specific settings. If its name is unique it is persisted and
     * mapped. Otherwise the copy already mapped for the same template UUID is reused. The result
     * feeds the new section item.
     */
    @SuppressWarnings("checkstyle:CyclomaticComplexity")
    private Property copyProperty(PanelSectionItem templateItem, MessagePanel newPanel)
    {
        Property templateProperty = templateItem.getProperty();
        Property newProperty = PropertyServerSideFactory.createProperty(newPanel.getApplicationId(),
                                                                        templateProperty.getBaseType(),
                                                                        templateProperty.getName());

        newProperty.setDescription(templateProperty.getDescription());
        newProperty.setHelpText(templateProperty.getHelpText());
        newProperty.setSystem(templateProperty.isSystem());

        // System property names embed the panel id. For example, "Subject_123" with template panel
        // 123 and new panel 456 becomes "Subject_456". String.replace changes every occurrence of
        // the digit string in the name.
        if (newProperty.isSystem()) {
            String tmplMsgPanelId = String.valueOf(templateItem.getPanelSection().getMessagePanelId());
            newProperty.setName(newProperty.getName().replace(tmplMsgPanelId, String.valueOf(newPanel.getId())));
        }

        // Types not listed here get only the description, help text and system flag copied above.
        switch (templateProperty.getBaseType()) {
            case HIERARCHY:
                // Categories and the tree are read by the template property's id. The tree is
                // deep-copied so the new property owns its own nodes.
                List<String> categories = propertyService.retrieveHierarchyCategories(templateProperty.getId());
                HierarchyProperty hierarchyProperty = (HierarchyProperty) newProperty;
                HierarchyProperty tmplHierarchyProp = (HierarchyProperty) templateProperty;
                hierarchyProperty.setCategories(categories);
                hierarchyProperty.setDelimiter(tmplHierarchyProp.getDelimiter());
                hierarchyProperty.setDelimiterChar(tmplHierarchyProp.getDelimiterChar());
                HierarchyTreeNode hierarchyTreeNode = propertyService.retrieveHierarchyTree(templateProperty.getId());
                hierarchyProperty.setRootNode(createHierarchyRootNode(hierarchyTreeNode, null));
                break;
            case LIST_TEXT_MULTI_SELECT:
            case LIST_TEXT_SINGLE_SELECT:
                ListTextProperty listProperty = (ListTextProperty) newProperty;
                ListTextProperty tmplListProp = (ListTextProperty) templateProperty;
                List<ListPossibleValue> tmplPossibleValues = tmplListProp.getPossibleValues();
                List<ListPossibleValue> newPossibleValues = new ArrayList<>();

                for (ListPossibleValue tmplValue : tmplPossibleValues) {
                    // Each possible value is recreated with its value, default flag and visible
                    // flag, in template order.
                    ListPossibleValue newPossibleValue = new ListPossibleValue(tmplValue.getValue(), tmplValue.isDefault(), tmplValue.isVisible());
                    newPossibleValues.add(newPossibleValue);
                }

                listProperty.setPossibleValues(newPossibleValues);
                break;
            case TEXT:
                TextProperty textProperty = (TextProperty) newProperty;
                TextProperty tmplTextProp = (TextProperty) templateProperty;
                textProperty.setDefaultValueFromString(templateProperty.getDefaultValueAsString());
                long minLength = tmplTextProp.getMinLength();
                long maxLength = tmplTextProp.getMaxLength();
                // The long limits are narrowed to int before being applied.
                textProperty.setLengthLimits((int) minLength, (int) maxLength);
                textProperty.setValidate(tmplTextProp.getValidate());

                // The text regex is copied only when validation is on. The password branch below
                // copies its regex unconditionally.
                if (textProperty.getValidate()) {
                    textProperty.setValidationRegularExpression(tmplTextProp.getValidationRegularExpression());
                }
                break;
            case BOOLEAN:
                BooleanProperty booleanProperty = (BooleanProperty) newProperty;
                BooleanProperty tmplBooleanProp = (BooleanProperty) templateProperty;
                booleanProperty.setDefaultValueFromString(tmplBooleanProp.getDefaultValueAsString());
                break;
            case NUMBER:
                NumberProperty numberProperty = (NumberProperty) newProperty;
                NumberProperty tmplNumProp = (NumberProperty) templateProperty;
                numberProperty.setDefaultValueFromString(tmplNumProp.getDefaultValueAsString());
                break;
            case PASSWORD:
                PasswordProperty passwordProperty = (PasswordProperty) newProperty;
                PasswordProperty tmplPasswordProp = (PasswordProperty) templateProperty;
                passwordProperty.setLengthLimits((int) tmplPasswordProp.getMinLength(), (int) tmplPasswordProp.getMaxLength());
                passwordProperty.setValidate(tmplPasswordProp.getValidate());
                passwordProperty.setValidationRegularExpression(tmplPasswordProp.getValidationRegularExpression());
                break;
            case DURATION:
                DurationProperty durationProperty = (DurationProperty) newProperty;
                DurationProperty tmplDurationProp = (DurationProperty) templateProperty;
                durationProperty.setDefaultValueFromString(tmplDurationProp.getDefaultValueAsString());
                break;
            default:
                break;
        }

        try {
            // A unique name means a new persisted property. A name clash means the property was
            // already created for an earlier panel of this application, so that copy is reused. If
            // no earlier copy exists, the lookup gives null and null is stored and returned.
            if (propertyService.isPropertyNameUnique(newProperty)) {
                propertyService.persist(newProperty);
            } else {
                newProperty = tmplToNewPropertyMap.get(templateProperty.getUuid());
            }

            tmplToNewPropertyMap.put(templateProperty.getUuid(), newProperty);
        } catch (ValidationException e) {
            LOGGER.error(e);
        }

        return newProperty;
    }

    /**
     * Deep-copies a hierarchy tree recursively. Each new node takes the template node's value,
     * default flag, level, selection and value path, and is attached to the new parent. Recursion
     * depth equals tree depth, and a leaf returns right away.
     */
    private HierarchyTreeNode createHierarchyRootNode(HierarchyTreeNode tmplRootNode, HierarchyTreeNode parent)
    {
        HierarchyTreeNode newRootNode = new HierarchyTreeNode(tmplRootNode.getValue(), tmplRootNode.isDefault(), parent);
        newRootNode.setLevel(tmplRootNode.getLevel());
        newRootNode.setSelected(tmplRootNode.isSelected());
        newRootNode.setValue(tmplRootNode.getValue());
        newRootNode.setValuePath(tmplRootNode.getValuePath());

        if (tmplRootNode.hasChildNode()) {

            for (HierarchyTreeNode childNode : tmplRootNode.getChildNodes()) {
                HierarchyTreeNode hierarchyTreeNode = createHierarchyRootNode(childNode, newRootNode);
                newRootNode.addChildNode(hierarchyTreeNode);
            }
        }

        return newRootNode;
    }

    /**
     * Hands back the template panel's bridge type setting object for savePanelSections, or null
     * when the template panel has no conference setting.
     */
    private BridgeTypeSetting copyConferenceSetting(MessagePanel messagePanel)
    {
        MessagePanelConferenceSetting conferenceSetting = messagePanelService.retrieveConferenceSetting(messagePanel.getId());

        if (conferenceSetting != null) {
            return conferenceSetting.getBridgeTypeSetting();
        }

        return null;
    }

    /**
     * Builds the new panel's permission list. It starts with a fresh copy of the first permission
     * already stored for the new panel, keeping its panel, name, description and person. Template
     * permissions are then added: person ones remapped through the person map, role ones resolved
     * by the permission's name in newOrganization. Permissions that end up with neither a person
     * nor a role are dropped. get(0) throws if the new panel has no stored permission.
     */
    private void copyPermissions(MessagePanel templatePanel, MessagePanel newPanel)
    {
        List<FormPermission> newFormPermissions = new ArrayList<>();
        FormPermission tmplFormPerm = formPermissionService.findFormPermissionsByPanelId(newPanel.getId()).get(0);
        FormPermission ownerFormPerm = new FormPermission(tmplFormPerm.getPanelId(), tmplFormPerm.getName(), tmplFormPerm.getDescription());
        ownerFormPerm.setPersonId(tmplFormPerm.getPersonId());
        newFormPermissions.add(ownerFormPerm);

        List<FormPermission> tmplFormPermissions = formPermissionService.findFormPermissionsByPanelId(templatePanel.getId());

        for (FormPermission tmplPermission : tmplFormPermissions) {
            FormPermission permission = new FormPermission();
            permission.setName(tmplPermission.getName());
            permission.setDescription(tmplPermission.getDescription());
            permission.setIsScenarioAdmin(tmplPermission.isScenarioAdmin());
            permission.setPanelId(newPanel.getId());

            if (tmplPermission.getPersonId() != null) {
                // Yields null for a person who was not copied, such as a skipped admin. Such a
                // permission is then dropped by the check below.
                permission.setPersonId(findNewPersonId(tmplPermission.getPersonId()));
            } else if (tmplPermission.getRoleId() != null) {
                // The role is looked up by the permission's name, not by the template role id.
                permission.setRoleId(findNewRoleId(tmplPermission.getName()));
            }

            if ((permission.getRoleId() == null) && (permission.getPersonId() == null))  {
                continue;
            }

            newFormPermissions.add(permission);
        }

        formPermissionService.saveFormPermissions(newPanel.getId(), newFormPermissions);
    }

    /**
     * Copies each template group whose target name is not yet used in the supervisor's
     * organization. The group is saved three times. The first save gives it an identity before
     * schedules refer to it. The second follows adding schedules, each built with its worker team.
     * The third follows setting owned teams.
     */
    private void createSampleGroups(Person supervisor)
    {
        List<Group> groupList = organizationService.getGroupsInTemplateOrg();

        for (Group group : groupList) {
            Group existingGroup = groupService.getCoverageByTargetName(supervisor.getOrganization(), group.getTargetName());

            if (existingGroup != null) {
                continue;
            }

            Group newGroup = new GroupImpl(supervisor);

            newGroup.setAllowedDuplicates(group.isAllowedDuplicates());
            newGroup.setAllRolesObserve(group.isAllRolesObserve());
            newGroup.setCategory(group.getCategory());
            newGroup.setComplete(group.isComplete());
            newGroup.setDescription(group.getDescription());
            newGroup.setExternalKey(group.getExternalKey());
            newGroup.setExternallyOwned(group.isExternallyOwned());
            newGroup.setIsDeleted(group.getIsDeleted());
            // Observers are matched to admin groups of the same name in the supervisor's
            // organization.
            newGroup.setObservers(createSampleGroupObservers(supervisor, group));
            newGroup.setOrganization(supervisor.getOrganization());
            // The site is matched by name, and it is null when the template group has no site or
            // no same-named site exists.
            newGroup.setSite(findSite(group.getSite(), supervisor.getOrganization()));
            newGroup.setStatus(group.getStatus());
            newGroup.setSubTargetName(group.getSubTargetName());
            newGroup.setTargetName(group.getTargetName());
            // The time zone is looked up by the template zone's name in the new organization.
            newGroup.setTimezone(organizationService.getOrgTimeZoneByOrgIdName(supervisor.getOrganization().getId(), group.getTimezone().getName()));
            newGroup.setUseEmergencyDevice(group.isUseEmergencyDevice());

            groupService.saveOrUpdateGroup(newGroup);

            // Schedules are built before owned teams. This lets createSampleTeam find rotation
            // coverage by schedule name among the new group's schedules.
            for (CoverageTimeframe schedule : group.getSchedules()) {
                newGroup.addSchedule(createSampleSchedule(schedule, newGroup));
            }
            groupService.saveOrUpdateGroup(newGroup);

            Set<Team> teams = new HashSet<>();

            for (Team team : group.getOwnedTeams()) {
                // No owning schedule is passed, so a team's rotation coverage is resolved by name
                // through findSchedule.
                teams.add(createSampleTeam(team, newGroup, null));
            }
            newGroup.setOwnedTeams(teams);
            groupService.saveOrUpdateGroup(newGroup);
        }
    }

    /**
     * Maps each of the template group's observer roles to the admin group with the same name in
     * the supervisor's organization. The results go into a set, so duplicates collapse.
     */
    public Set<AdministrativeGroup> createSampleGroupObservers(Person supervisor, Group group)
    {
        Set<AdministrativeGroup> observers = group.getObservers();

        return observers.stream()
                        .map(observer -> organizationService.getAdministrativeGroupDAO()
                                                            .getAdminGroupByNameAndOrg(observer.getName(), supervisor.getOrganization()))
                        .collect(Collectors.toSet());
    }

    /**
     * Returns the team already in the group's organization with the same target and sub-target
     * name, if one exists. Otherwise it builds, saves and returns a copy owned by the group. The
     * team is saved once early and once after members, escalations and rotation settings are set.
     * Neither save submits rotations to the scheduler.
     */
    public Team createSampleTeam(Team teamToCopy, Group group, CoverageTimeframe owningSchedule)
    {
        Team newTeam = teamService.getTeamByGroupTeamName(group.getOrganization().getId(), teamToCopy.getTargetName(), teamToCopy.getSubTargetName());

        if (newTeam != null) {
            return newTeam;
        }

        newTeam = new TeamImpl();
        newTeam.setOrganization(group.getOrganization());
        newTeam.setOwner(group);
        newTeam.setOrgUuid(group.getOrganization().getCustomerId());
        newTeam.setDescription(teamToCopy.getDescription());
        newTeam.setEscalated(teamToCopy.isEscalated());
        newTeam.setExternallyOwned(teamToCopy.isExternallyOwned());
        newTeam.setExternalKey(teamToCopy.getExternalKey());
        newTeam.setLastContactedIndex(teamToCopy.getLastContactedIndex());
        newTeam.setSubTargetName(teamToCopy.getSubTargetName());
        newTeam.setTargetName(teamToCopy.getTargetName());
        newTeam.setDescription(teamToCopy.getDescription());
        newTeam.setUseEmergencyDevice(teamToCopy.isUseEmergencyDevice());
        newTeam.setVisible(teamToCopy.isVisible());
        teamService.saveOrUpdateTeamWithoutRotationSubmissionToScheduler(newTeam);

        // Rotation coverage is copied only if the template has one. A schedule passed in by
        // createSampleSchedule is used directly. Otherwise the template schedule's name is looked
        // up among the group's schedules.
        if (teamToCopy.getRotationCoverage() != null) {
            if (owningSchedule != null) {
                newTeam.setRotationCoverage(owningSchedule);
            } else {
                newTeam.setRotationCoverage(findSchedule(teamToCopy.getRotationCoverage().getName(), group));
            }
        }

        if (teamToCopy.getLastRotated() != null) {
            // Rotation dates are copied into new Date instances, so the new team does not share
            // the template's Date objects.
            newTeam.setLastRotated(new Date(teamToCopy.getLastRotated().getTime()));
        }

        if (teamToCopy.getNextRotation() != null) {
            newTeam.setNextRotation(new Date(teamToCopy.getNextRotation().getTime()));
        }

        newTeam.setRotationDirection(teamToCopy.getRotationDirection());
        newTeam.setRotationIntervalUnits(teamToCopy.getRotationIntervalUnits());
        newTeam.setRotationIntervalValue(teamToCopy.getRotationIntervalValue());
        newTeam.setRotationStart(teamToCopy.getRotationStart());
        newTeam.setType(teamToCopy.getType());

        for (TeamMembership teamMembership : teamToCopy.getMembers()) {
            GroupableRecipient recipient = teamMembership.getRecipient();

            // Only person members are copied. Any other recipient category is logged and skipped.
            switch (recipient.getCategory()) {
                case PERSON:
                    // Members are matched by target name in the new organization. Because
                    // createSampleUsers renames a template person who shares the supervisor's
                    // target name, for example "jdoe" to "jdoe1", a template member "jdoe"
                    // resolves to the supervisor.
                    Person newPerson = personService.getPersonByTargetName(group.getOrganization(), recipient.getTargetName());

                    if (newPerson != null) {
                        newTeam.addMember(newPerson);
                    } else {
                        LOGGER.error("Recipient '" + recipient.getTargetName() + "' from the Template Company was not found in the new trial company");
                    }
                    break;
                default:
                    LOGGER.error("Recipient type '" + recipient.getCategory() + "' is not supported in template company sample group copy");
            }
        }

        List<TeamEscalation> newEscalationList = new ArrayList<>();
        for (TeamEscalation escalation : teamToCopy.getEscalationList()) {
            // Each escalation is recreated from its delay and type only.
            TeamEscalation newEscalation = new TeamEscalation(escalation.getDelay(), escalation.getType());
            newEscalationList.add(newEscalation);
        }
        newTeam.setEscalationList(newEscalationList);

        List<TeamRotation> newInRotationList = new ArrayList<>();
        for (TeamRotation inRotation : teamToCopy.getInRotationList()) {
            newInRotationList.add(inRotation);
        }
        newTeam.setInRotationList(newInRotationList);

        // The second save stores members, escalations and rotation settings added after the first
        // save.
        teamService.saveOrUpdateTeamWithoutRotationSubmissionToScheduler(newTeam);
        return newTeam;
    }

    /**
     * Finds the first schedule of the group whose name equals scheduleName exactly. It returns
     * null for a null name or when no schedule matches.
     */
    private CoverageTimeframe findSchedule(String scheduleName, Group group)
    {
        if (scheduleName == null) {
            return null;
        }

        for (CoverageTimeframe newSchedule : group.getSchedules()) {
            if ((newSchedule.getName() != null) && (scheduleName.equals(newSchedule.getName()))) {
                return newSchedule;
            }
        }

        return null;
    }

    /**
     * Copies a template schedule onto the group. Rules are deep-copied with sites matched by name.
     * Shift, date range and end date are cloned, with clone failures leaving the field unset. The
     * schedule is added to the group and saved before its worker team is created, and the team
     * receives this schedule as its rotation coverage.
     */
    public CoverageTimeframe createSampleSchedule(CoverageTimeframe scheduleToCopy, Group group)
    {
        CoverageTimeframe newSchedule = new CoverageTimeframeImpl();
        newSchedule.setName(scheduleToCopy.getName());
        newSchedule.setOwner(group);
        newSchedule.setGroupUuid(group.getUUID());
        newSchedule.setOrgUuid(group.getOrganization().getCustomerId());

        if (scheduleToCopy.getRules() != null) {
            newSchedule.setRules(createSampleDateRuleContainer(scheduleToCopy.getRules(), group));
        }

        if (scheduleToCopy.getCoveringShift() != null) {
            try {
                newSchedule.setCoveringShift(scheduleToCopy.getCoveringShift().clone());
            } catch (CloneNotSupportedException e) {
                // ignored; the covering shift is left unset
            }
        }

        if (scheduleToCopy.getDateRange() != null) {
            try {
                ((CoverageTimeframeImpl) newSchedule).setDateRange(scheduleToCopy.getDateRange().clone());
            } catch (CloneNotSupportedException e) {
                // ignored; the date range is left unset
            }
        }

        if (scheduleToCopy.getEndDate() != null) {
            // The end date is cloned, so the schedule does not share the template's Date object.
            newSchedule.setEndDate((Date) scheduleToCopy.getEndDate().clone());
        }

        newSchedule.setIsDeleted(scheduleToCopy.getIsDeleted());
        newSchedule.setIncludeSiteHolidays(scheduleToCopy.isIncludeSiteHolidays());
        ((CoverageTimeframeImpl) newSchedule).setMemberCount(scheduleToCopy.getMemberCount());
        newSchedule.setRotateAssignees(scheduleToCopy.isRotateAssignees());
        newSchedule.setRotateAssigneesCount(scheduleToCopy.getRotateAssigneesCount());
        newSchedule.setRotateAssigneesFrequency(scheduleToCopy.getRotateAssigneesFrequency());
        newSchedule.setSite(findSite(scheduleToCopy.getSite(), group.getOrganization()));
        // The time zone is matched by the template zone's name within the group's organization.
        newSchedule.setTimeZone(organizationService.getOrgTimeZoneByOrgIdName(group.getOrganization().getId(), scheduleToCopy.getTimeZone().getName()));

        group.addSchedule(newSchedule);
        // The schedule is saved before the worker team is built, so the team can refer to a
        // persisted schedule.
        groupService.saveOrUpdateSchedule(newSchedule);

        // Passing newSchedule as owning schedule makes createSampleTeam set the team's rotation
        // coverage to this schedule.
        newSchedule.setWorkerTeam(createSampleTeam(scheduleToCopy.getWorkerTeam(), group, newSchedule));
        return newSchedule;
    }

    /**
     * Deep-copies one date rule by its concrete type. Containers recurse into their inclusive and
     * exclusive rules, and holidays recurse into their nested rules. Sites and countries are
     * matched by name in the group's organization, and dates and ranges are cloned. The type
     * checks run in order, and the first match wins.
     */
    @SuppressWarnings("checkstyle:CyclomaticComplexity")
    private DateRule createSampleDateRule(DateRule ruleToCopy, Group group)
    {
        DateRule rule = null;

        if (ruleToCopy instanceof DateRangeCollection) {
            rule = new DateRangeCollection();

            // Each range is cloned, and a range whose clone fails is skipped while the rest are
            // still copied.
            for (DateRange dateRangeToCopy : ((DateRangeCollection) ruleToCopy).getAllDateRanges()) {
                try {
                    ((DateRangeCollection) rule).addDateRange(dateRangeToCopy.clone());
                } catch (CloneNotSupportedException e) {
                    // ignored; the date range is skipped
                }
            }

            // This copies the same common fields (description, exclude-holidays flag, name,
            // visibility) that the other branches copy.
            rule.setDescription(ruleToCopy.getDescription());
            ((DateRangeCollection) rule).setExcludeHolidays(ruleToCopy.isExcludeHolidays());
            ((DateRangeCollection) rule).setName(((DateRangeCollection) ruleToCopy).getName());
            ((DateRangeCollection) rule).setVisible(((DateRangeCollection) ruleToCopy).isVisible());
        } else if (ruleToCopy instanceof DateRuleContainer) {
            // Same copy as createSampleDateRuleContainer, but reached for containers nested inside
            // other rules.
            rule = new DateRuleContainer();
            ((DateRuleContainer) rule).setExcludeHolidays(ruleToCopy.isExcludeHolidays());
            rule.setDescription(ruleToCopy.getDescription());
            ((DateRuleContainer) rule).setVisible(((DateRuleContainer) ruleToCopy).isVisible());
            ((DateRuleContainer) rule).setSite(findSite(((DateRuleContainer) ruleToCopy).getSite(), group.getOrganization()));
            ((DateRuleContainer) rule).setIncludeSiteHolidays(((DateRuleContainer) ruleToCopy).isIncludeSiteHolidays());
            ((DateRuleContainer) rule).setReplacementRule(((DateRuleContainer) ruleToCopy).isReplacementRule());

            // Each nested rule is copied recursively. A null rule list is skipped, and an empty
            // one adds nothing.
            if (((DateRuleContainer) ruleToCopy).getInclusiveRules() != null) {
                for (DateRule inclusiveRule : ((DateRuleContainer) ruleToCopy).getInclusiveRules()) {
                    ((DateRuleContainer) rule).addInclusiveRule(createSampleDateRule(inclusiveRule, group));
                }
            }

            if (((DateRuleContainer) ruleToCopy).getExclusiveRules() != null) {
                for (DateRule exclusiveRule : ((DateRuleContainer) ruleToCopy).getExclusiveRules()) {
                    ((DateRuleContainer) rule).addExclusiveRule(createSampleDateRule(exclusiveRule, group));
                }
            }
        } else if (ruleToCopy instanceof RepeatingPattern) {
            // The pattern's recurrence fields are copied one by one. The exception date is the
            // only one cloned here.
            rule = new RepeatingPattern();
            ((RepeatingPattern) rule).setDateRuleType(ruleToCopy.getDateRuleType());
            ((RepeatingPattern) rule).setDayList(((RepeatingPattern) ruleToCopy).getDayList());
            rule.setDescription(ruleToCopy.getDescription());
            ((RepeatingPattern) rule).setExcludeHolidays(ruleToCopy.isExcludeHolidays());

            if (((RepeatingPattern) ruleToCopy).getExceptionDate() != null) {
                ((RepeatingPattern) rule).setExceptionDate((Date) ((RepeatingPattern) ruleToCopy).getExceptionDate().clone());
            }
            ((RepeatingPattern) rule).setExperimentalValues(((RepeatingPattern) ruleToCopy).getExperimentalValues());
            ((RepeatingPattern) rule).setFrequency(((RepeatingPattern) ruleToCopy).getFrequency());
            ((RepeatingPattern) rule).setHolidayDuration(((RepeatingPattern) ruleToCopy).getHolidayDuration());
            ((RepeatingPattern) rule).setHolidayStartHour(((RepeatingPattern) ruleToCopy).getHolidayStartHour());
            ((RepeatingPattern) rule).setHolidayStartMinute(((RepeatingPattern) ruleToCopy).getHolidayStartMinute());
            ((RepeatingPattern) rule).setHourList(((RepeatingPattern) ruleToCopy).getHourList());
            ((RepeatingPattern) rule).setInitialEndDate(((RepeatingPattern) ruleToCopy).getInitialEndDate());
            ((RepeatingPattern) rule).setInitialStartDate(((RepeatingPattern) ruleToCopy).getInitialStartDate());
            ((RepeatingPattern) rule).setInterval(((RepeatingPattern) ruleToCopy).getInterval());
            ((RepeatingPattern) rule).setMinuteList(((RepeatingPattern) ruleToCopy).getMinuteList());
            ((RepeatingPattern) rule).setMonthDayList(((RepeatingPattern) ruleToCopy).getMonthDayList());
            ((RepeatingPattern) rule).setMonthList(((RepeatingPattern) ruleToCopy).getMonthList());
            ((RepeatingPattern) rule).setSecondList(((RepeatingPattern) ruleToCopy).getSecondList());
            ((RepeatingPattern) rule).setSetPosList(((RepeatingPattern) ruleToCopy).getSetPosList());
            ((RepeatingPattern) rule).setTimeZoneId(((RepeatingPattern) ruleToCopy).getTimeZoneId());
            ((RepeatingPattern) rule).setTwentyFourSeven(ruleToCopy.isTwentyFourSeven());
            ((RepeatingPattern) rule).setUntil(((RepeatingPattern) ruleToCopy).getUntil());
            ((RepeatingPattern) rule).setCount(((RepeatingPattern) ruleToCopy).getCount());
            ((RepeatingPattern) rule).setVisible(((RepeatingPattern) ruleToCopy).isVisible());
            ((RepeatingPattern) rule).setWeekNoList(((RepeatingPattern) ruleToCopy).getWeekNoList());
            ((RepeatingPattern) rule).setWeekStartDay(((RepeatingPattern) ruleToCopy).getWeekStartDay());
            ((RepeatingPattern) rule).setYearDayList(((RepeatingPattern) ruleToCopy).getYearDayList());
            ((RepeatingPattern) rule).setStringDayList(((RepeatingPattern) ruleToCopy).getStringDayList());
        } else if (ruleToCopy instanceof HolidayContainer) {
            // The end date is cloned, the site is matched by name, and the start range is cloned;
            // a failed clone leaves the start range unset.
            rule = new HolidayContainer();
            rule.setDescription(ruleToCopy.getDescription());
            ((HolidayContainer) rule).setExcludeHolidays(ruleToCopy.isExcludeHolidays());

            if (((HolidayContainer) ruleToCopy).getEndDate() != null) {
                ((HolidayContainer) rule).setEndDate((Date) ((HolidayContainer) ruleToCopy).getEndDate().clone());
            }
            ((HolidayContainer) rule).setSite(findSite(((HolidayContainer) ruleToCopy).getSite(), group.getOrganization()));

            if (((HolidayContainer) ruleToCopy).getStartRange() != null) {
                try {
                    ((HolidayContainer) rule).setStartRange(((HolidayContainer) ruleToCopy).getStartRange().clone());
                } catch (CloneNotSupportedException e) {
                    // ignored; the start range is left unset
                }
            }
            ((HolidayContainer) rule).setVisible(((HolidayContainer) ruleToCopy).isVisible());
        } else if (ruleToCopy instanceof StandardHoliday) {
            // The country is matched by name, and both the inner date rule and the linked standard
            // holiday are copied recursively. The holiday is assigned to the group's organization.
            rule = new StandardHoliday();
            ((StandardHoliday) rule).setCountry(findCountry(((StandardHoliday) ruleToCopy).getCountry(), group.getOrganization()));
            ((StandardHoliday) rule).setDateRule(createSampleDateRule(((StandardHoliday) ruleToCopy).getDateRule(), group));
            rule.setDescription(ruleToCopy.getDescription());
            ((StandardHoliday) rule).setExcludeHolidays(ruleToCopy.isExcludeHolidays());
            ((StandardHoliday) rule).setName(((StandardHoliday) ruleToCopy).getName());
            ((StandardHoliday) rule).setOrganization(group.getOrganization());
            ((StandardHoliday) rule).setStandardHoliday((StandardHoliday) createSampleDateRule(((StandardHoliday) ruleToCopy).getStandardHoliday(), group));
        } else if (ruleToCopy instanceof SiteHoliday) {
            // The country and site are matched by name, the linked standard holiday is copied
            // recursively, and the holiday is assigned to the group's organization.
            rule = new SiteHoliday();
            ((SiteHoliday) rule).setCountry(findCountry(((SiteHoliday) ruleToCopy).getCountry(), group.getOrganization()));
            rule.setDescription(ruleToCopy.getDescription());
            ((SiteHoliday) rule).setExcludeHolidays(ruleToCopy.isExcludeHolidays());
            ((SiteHoliday) rule).setName(((SiteHoliday) ruleToCopy).getName());
            ((SiteHoliday) rule).setOrganization(group.getOrganization());
            ((SiteHoliday) rule).setSite(findSite(((SiteHoliday) ruleToCopy).getSite(), group.getOrganization()));
            ((SiteHoliday) rule).setStandardHoliday((StandardHoliday) createSampleDateRule(((SiteHoliday) ruleToCopy).getStandardHoliday(), group));
        }
        // These two assignments apply to whichever branch built the rule. Both values come from
        // the template rule.
        rule.setOrgUuid(ruleToCopy.getOrgUuid());
        rule.setRevisionableObjectUuid(ruleToCopy.getRevisionableObjectUuid());

        return rule;
    }

    /**
     * Copies the top-level rule container of a schedule. It copies the container's flags and site,
     * matched by name, then recursively copies each inclusive and exclusive rule through
     * createSampleDateRule. A null list is skipped.
     */
    private DateRuleContainer createSampleDateRuleContainer(DateRuleContainer dateRuleContainerToCopy, Group group)
    {
        DateRuleContainer container = new DateRuleContainer();
        container.setDescription(dateRuleContainerToCopy.getDescription());
        container.setExcludeHolidays(dateRuleContainerToCopy.isExcludeHolidays());
        container.setIncludeSiteHolidays(dateRuleContainerToCopy.isIncludeSiteHolidays());
        container.setReplacementRule(dateRuleContainerToCopy.isReplacementRule());
        container.setSite(findSite(dateRuleContainerToCopy.getSite(), group.getOrganization()));
        container.setVisible(dateRuleContainerToCopy.isVisible());

        if (dateRuleContainerToCopy.getInclusiveRules() != null) {
            for (DateRule inclusiveRule : dateRuleContainerToCopy.getInclusiveRules()) {
                container.addInclusiveRule(createSampleDateRule(inclusiveRule, group));
            }
        }

        if (dateRuleContainerToCopy.getExclusiveRules() != null) {
            for (DateRule exclusiveRule : dateRuleContainerToCopy.getExclusiveRules()) {
                container.addExclusiveRule(createSampleDateRule(exclusiveRule, group));
            }
        }

        return container;
    }

    /**
     * Returns the first site in org whose name equals the template site's name. It returns null
     * when the template site is null or no name matches. The organization's sites are fetched on
     * each call.
     */
    private Site findSite(Site siteToFind, Organization org)
    {
        if (siteToFind != null) {
            for (Site site : organizationService.getSitesInOrg(org)) {
                if (site.getName().equals(siteToFind.getName())) {
                    return site;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first country in org with the template country's name. It returns null when the
     * input is null or nothing matches.
     */
    private Country findCountry(Country countryToFind, Organization org)
    {
        if (countryToFind != null) {
            for (Country country : organizationService.getCountriesInOrg(org)) {
                if (country.getName().equals(countryToFind.getName())) {
                    return country;
                }
            }
        }
        return null;
    }

    /**
     * Resolves a role by name in newOrganization and returns its id. copyPermissions passes the
     * permission's name as roleName.
     */
    private Long findNewRoleId(String roleName)
    {
        AdministrativeGroup groupRole = newOrganization.getRoleByName(roleName);
        return groupRole.getId();
    }

    /**
     * Returns null for a template person id with no copy, for example a skipped admin. That null
     * lets copyPermissions drop the permission.
     */
    private Long findNewPersonId(long personId)
    {
        return tmplToNewPersonIdMap.get(personId);
    }
}
