/*
 * Implements the message panel service mostly by passing calls to injected DAOs and services, and
 * adds the logic that spans several of them. Creating or updating a panel checks permission, runs
 * both validators, saves the panel and gives a new panel two default sections. savePanelSections
 * rebuilds all of a panel's sections and then brings the side records (device filter, sender
 * overrides, conference setting, handling option, external property set links) into line with the
 * sections that remain. Subscription-domain queries merge the domains of a panel with its wide
 * domains, callback injection sorts outbound integrations into typed lists on a message header,
 * and getSamplePayloadForForm builds a sample JSON payload by appending strings and then
 * pretty-prints it with Gson. Every collaborator is set through a setter and stays null until
 * then.
 */
package com.quabelor.reb.services.panel;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.SourceNotificationDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.hibernate.EventTemplateDAO;
import com.mitebex.apex.exceptions.ForbiddenException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.DurationDisplayType;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.services.node.VoiceMailOptions;
import com.mitebex.apex.services.reportstatus.Callback;
import com.mitebex.apex.services.reportstatus.CallbackType;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.exceptions.FoundationInvalidArgumentException;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.model.content.ContentRecipient;
import com.quabelor.model.integrations.IntegrationEndpoint;
import com.quabelor.model.integrations.IntegrationEndpointType;
import com.quabelor.model.integrations.OutboundIntegration;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.deploy.DeviceName;
import com.quabelor.reb.client.deploy.DeviceNameGroup;
import com.quabelor.reb.client.integration.CloudIntegrationAgentUtil;
import com.quabelor.reb.client.panel.BridgeTypeSetting;
import com.quabelor.reb.client.panel.DeviceGroupType;
import com.quabelor.reb.client.panel.EmailTemplate;
import com.quabelor.reb.client.panel.FormHandlingOptionSection;
import com.quabelor.reb.client.panel.InternationalizedResponseChoice;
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
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.client.panel.SmsTemplate;
import com.quabelor.reb.client.properties.BooleanProperty;
import com.quabelor.reb.client.properties.ConferenceBridgeProperty;
import com.quabelor.reb.client.properties.DurationProperty;
import com.quabelor.reb.client.properties.ExternalPropertySet;
import com.quabelor.reb.client.properties.HierarchyProperty;
import com.quabelor.reb.client.properties.HierarchyTreeNode;
import com.quabelor.reb.client.properties.ListPossibleValue;
import com.quabelor.reb.client.properties.MultiSelectListTextProperty;
import com.quabelor.reb.client.properties.PanelSectionExternalPropertySetItem;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyBaseType;
import com.quabelor.reb.client.properties.SingleSelectListTextProperty;
import com.quabelor.reb.client.properties.value.PropertyValueItem;
import com.quabelor.reb.client.system.GlobalSystemMessagePanel;
import com.quabelor.reb.client.system.GlobalSystemMessageType;
import com.quabelor.reb.client.system.SystemMessagePanel;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.client.system.SystemPanelSection;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.application.ApplicationService;
import com.quabelor.reb.services.deploy.ApplicationMessageHeader;
import com.quabelor.reb.services.deploy.ApplicationMessageUtil;
import com.quabelor.reb.services.integrations.IntegrationDAO;
import com.quabelor.reb.services.properties.ExternalPropertySetDAO;
import com.quabelor.reb.services.properties.PropertyDAO;
import com.quabelor.reb.services.properties.PropertyServerSideFactory;
import com.quabelor.reb.services.properties.PropertyService;
import com.quabelor.reb.services.scenario.RebScenarioService;
import com.quabelor.security.permission.PermissionConstants;
import com.quabelor.services.AttachmentStorageService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.simple.JSONObject;

/**
 * Holds no per-request state; its only fields are the two validators and the collaborators, which
 * setters fill in after construction. A method works only once the DAOs and services it calls have
 * been set.
 */
public class MessagePanelServiceImpl implements MessagePanelService
{
    /**
     * Format for the placeholder token that templates use for a panel section item.
     * getPropertyToken fills it with the item's UUID string, so a UUID "abc" becomes "${abc}", and
     * isPropertyInUseByPresentation searches email and SMS template text for that token.
     */
    private static final String PROPERTY_TOKEN ="${%s}";
    /**
     * Built during field initialisation with a reference to this service while the service is
     * still being constructed. createOrUpdateMessagePanel uses it for panel-level validation
     * before anything is saved.
     */
    private final MessagePanelServerSideValidator validator = new MessagePanelServerSideValidator(this);
    /**
     * Checks the presentation's response choices against the editing person's preferred language
     * code; createOrUpdateMessagePanel merges its results into the panel results, so a single
     * exception can report both kinds of error.
     */
    private final ResponseChoiceServerSideValidator responseChoiceValidator = new ResponseChoiceServerSideValidator();
    private ApplicationService applicationService;
    private RebScenarioService rebScenarioService;
    private PropertyService propertyService;
    private PersonService personService;
    private MessagePanelDAO messagePanelDAO;
    private MessagePanelRecipientDAO messagePanelRecipientDAO;
    private RecipientDAO recipientDAO;
    private MessagePanelDeviceFilterDAO messagePanelDeviceFilterDAO;
    private MessagePanelSenderOverridesDAO messagePanelSenderOverridesDAO;
    private MessagePanelEmailInitiationDAO messagePanelEmailInitiationDAO;
    private MessagePanelHandlingOptionDAO messagePanelHandlingOptionDAO;
    private PropertyDAO propertyDAO;
    private SubscriptionDAO subscriptionDAO;
    private SourceNotificationDAO sourceNotificationDAO;
    private ExternalPropertySetDAO externalPropertySetDAO;
    private IntegrationDAO integrationDAO;
    private EventTemplateDAO eventTemplateDAO;
    private OrganizationService organizationService;
    private CompanyConstantService companyConstantService;
    private AttachmentStorageService attachmentStorageService;


    public void setPersonService(PersonService personService)
    {
        this.personService = personService;
    }

    public void setApplicationService(ApplicationService applicationService)
    {
        this.applicationService = applicationService;
    }

    public void setPropertyService(PropertyService propertyService) 
    {
        this.propertyService = propertyService;
    }

    public void setMessagePanelRecipientDAO(MessagePanelRecipientDAO messagePanelRecipientDAO)
    {
        this.messagePanelRecipientDAO = messagePanelRecipientDAO;
    }

    public void setEventTemplateDAO(EventTemplateDAO eventTemplateDAO)
        { this.eventTemplateDAO = eventTemplateDAO; }

    public RebScenarioService getRebScenarioService() 
    {
        return rebScenarioService;
    }
    
    public void setRebScenarioService(RebScenarioService rebScenarioService) 
    {
        this.rebScenarioService = rebScenarioService;
    }
    
    public RecipientDAO getRecipientDAO() {
        return recipientDAO;
    }

    public void setRecipientDAO(RecipientDAO recipientDAO) {
        this.recipientDAO = recipientDAO;
    }

    public void setMessagePanelDAO(MessagePanelDAO messagePanelDAO)
    {
        this.messagePanelDAO = messagePanelDAO;
    }
    
    @Override
    public MessagePanel retrieveMessagePanelById(long id)
    {
        return messagePanelDAO.getById(id);
    }

    @Override
    public MessagePanel retrieveMessagePanelByUuid(String uuid)
    {
        return messagePanelDAO.getByUuid(uuid);
    }

    @Override
    public String getMessagePanelNameById(long panelId)
    {
        return messagePanelDAO.getPanelNameById(panelId);
    }

    @Override
    public String getMessagePanelDescriptionById(long panelId)
    {
        return messagePanelDAO.getPanelDescriptionById(panelId);
    }

    public void setAttachmentStorageService(AttachmentStorageService attachmentStorageService)
    {
        this.attachmentStorageService = attachmentStorageService;
    }

    /**
     * Deletes a panel together with what hangs off it, and the order of steps matters.
     * Subscription domains are removed first, while the panel still exists to be queried. The
     * customer id and presentation id are read before the panel row is deleted, because both are
     * reached through the panel. Sections are deleted before the panel, and default attachments
     * are removed last, using an organization looked up by the saved customer id.
     */
    @Override
    public void deleteMessagePanelById(long messagePanelId)
    {
        List<SubscriptionDomain> subscriptionDomains = getSubscriptionDomainsByMessagePanelId(messagePanelId);
        for(SubscriptionDomain subscriptionDomain : subscriptionDomains)
        {
            // The domain list can hold null entries (the name queries below filter nulls out too),
            // so only non-null domains are passed to removeSubscriptionDomain.
            if(subscriptionDomain != null)
            {
                subscriptionDAO.removeSubscriptionDomain(subscriptionDomain);
            }
        }
        // Captured before deletePanelById, because the organization is found through the panel and
        // could not be looked up once the panel is gone.
        UUID customerId = messagePanelDAO.getOrganizationByMessagePanelId(messagePanelId).getCustomerId();
        // Event templates are keyed by presentation id, and the presentation is reached through
        // the stored panel, so this must also run before the panel is deleted.
        eventTemplateDAO.deleteEventTemplateByPresentationId(messagePanelDAO.getById(messagePanelId).getPresentation().getId());
        messagePanelDAO.deleteSections(messagePanelId);
        messagePanelDAO.deletePanelById(messagePanelId);
        Organization org = organizationService.getOrganization(customerId);
        // Attachment cleanup comes after the database rows are removed. It takes the panel id and
        // the organization resolved from the captured customer id.
        ApplicationMessageUtil.deleteDefaultAttachments(messagePanelId, null, org, attachmentStorageService);

    }

    /**
     * Saves a new or existing panel for a person. Permission on the panel's application is checked
     * first. Both validators then run, and if either reports an error a ValidationException
     * carrying the combined results is thrown and nothing is saved. On success the saved panel
     * from the DAO is returned.
     */
    @Override
    public MessagePanel createOrUpdateMessagePanel(Person person, MessagePanel messagePanel) throws ValidationException
    {
        applicationService.ensurePermission(person.getOrgId(), messagePanel.getApplicationId());
        // Read before saving, so the check reflects the panel as submitted rather than as the DAO
        // returns it.
        boolean isNewPanel = messagePanel.isNew();
        // validate MessagePanel
        ValidationResults results = validator.validateMessagePanel(messagePanel);
        results.addResults(responseChoiceValidator.validateResponseChoices(messagePanel.getPresentation().getResponseChoices(), person.getPreferredLanguageCode()));

        if (!results.hasErrors())
        {
            messagePanel = messagePanelDAO.saveMessagePanel(person, messagePanel);
            // Only panels that are both new and not imports get default sections: a visible
            // RECIPIENTS section at order 0 and a visible CUSTOM_SECTION at order 1, both tied to
            // the id of the panel just saved.
            if (isNewPanel && !messagePanel.isImport()) 
            {
                PanelSection recipientSection = new PanelSection(messagePanel.getId(), null, PanelSectionType.RECIPIENTS);
                recipientSection.setVisible(true);
                PanelSection customSection = new PanelSection(messagePanel.getId(), null, PanelSectionType.CUSTOM_SECTION);
                customSection.setVisible(true);
                // Goes through saveOrUpdateSection rather than the DAO directly. Neither section
                // is HANDLING_OPTIONS, so no system properties are added to them.
                this.saveOrUpdateSection(recipientSection, (short) 0);
                this.saveOrUpdateSection(customSection, (short) 1);
            }
            return messagePanel;
        }
        else
        {

            ValidationException ex = new ValidationException();
            ex.setValidationResults(results);
            throw ex;
        }
    }

    /**
     * The permission check runs before the panels are listed, so a caller without access to the
     * application gets no list.
     */
    @Override
    public List<MessagePanel> getPanelsByAppId(long orgId, long applicationId) {

        applicationService.ensurePermission(orgId, applicationId);
        return messagePanelDAO.getAllPanelsByApplication(orgId, applicationId );
    }
    @Override
    public int getPanelCountByOrgId(long orgId)
    {
        return messagePanelDAO.getPanelCountByOrgId(orgId);
    }

    @Override
    public boolean isPanelPermittedForPerson(Person person, long messagePanelId)
    {
        return messagePanelDAO.isPanelPermittedForPerson(person, messagePanelId);
    }

    /**
     * People with the COMPANY or SUPER role see every panel of the application in their
     * organization; everyone else gets the list the DAO filters by permission, with both extra
     * flags passed as false.
     */
    @Override
    public List<MessagePanel> getPermittedPanelsFor(Person person, long applicationId)
    {
        if( person.hasRole("COMPANY") || person.hasRole("SUPER"))
            return messagePanelDAO.getAllPanelsByApplication(person.getOrgId(), applicationId);
        else
            return messagePanelDAO.getPermittedPanelsByApplication(person, applicationId, false, false);
    }
    
    @Override
    public boolean isMessagePanelNameUnique(MessagePanel panel) {
        return messagePanelDAO.isMessagePanelNameUnique(panel);
    }

    /**
     * A HANDLING_OPTIONS section is first filled with its default system properties if it has no
     * items; sections that already have items, and all other section types, are saved as given at
     * the stated order.
     */
    @Override
    public void saveOrUpdateSection(PanelSection section, short order)
    {
        if ( section.getSectionType() == PanelSectionType.HANDLING_OPTIONS)
            populateHandlingSectionProperties(section);
        messagePanelDAO.saveOrUpdatePanelSection(section, order);
    }

    /**
     * Replaces every section of a panel with the given list, whose order becomes the stored order.
     * Properties are persisted first so that the sections saved afterwards can refer to them.
     * Flags record which special sections are present, and once the sections are saved, the side
     * records of special sections that are missing from the list are deleted or reset. The last
     * step cleans up scenario property values for the panel.
     */
    @Override
    public void savePanelSections(long messagePanelId, List<PanelSection> panelSections, DeviceFilter deviceFilter, MessagePanelSenderOverrides senderOverrides, BridgeTypeSetting bridgeTypeSetting, MessagePanelHandlingOption handlingOption)
    {
        // Read before deleteSections, because afterwards hasSection would report false even if the
        // panel had a handling section before this save.
        boolean hadHandlingOptionSection = messagePanelDAO.hasSection(messagePanelId, PanelSectionType.HANDLING_OPTIONS);
        // Delete all existing PanelSections
        messagePanelDAO.deleteSections(messagePanelId);

        boolean hasDeviceFilterSection = false;
        boolean hasSenderOverridesSection = false;
        boolean hasConferenceBridgeSection = false;
        boolean addingHandlingOptionSection = false;

        // Collects the new links between sections and external property sets. They are stored only
        // after savePanelSections, once the sections they point to have been saved.
        List<PanelSectionExternalPropertySetItem> psepsis = new ArrayList<>();
        // Add the custom PanelSections. Traverse the PanelSectionItems. For each, save the Property if it isnt Hierarchy
        // type. This ensures we persist any new Properties before anything referencing them is attached back.
        for (short i = 0; i < panelSections.size(); ++i)
        {
            PanelSection panelSection = panelSections.get(i);
            panelSection.setOrderForDAO(i);
            PanelSectionType sectionType = panelSection.getSectionType();
            if (sectionType == PanelSectionType.CUSTOM_SECTION)
            {
                for( PanelSectionItem item : panelSection.getItems() )
                {
                    // In custom sections every property except a hierarchy property is persisted
                    // here; the item keeps the property object it already holds.
                    if(item.getProperty().getBaseType() != PropertyBaseType.HIERARCHY)
                        propertyDAO.persist(item.getProperty());
                }
            }
            else if (sectionType == PanelSectionType.HANDLING_OPTIONS)
            {
                // Persist the handling option properties.
                for (PanelSectionItem item : panelSection.getItems())
                    item.setProperty(propertyDAO.persist(item.getProperty()));

                // The handling option record is written only when one is passed in. The flag is
                // set either way, so an existing option is not reset by the check after the loop.
                if (handlingOption != null)
                {
                    messagePanelHandlingOptionDAO.createOrUpdate(handlingOption);
                }
                addingHandlingOptionSection = true;
            }         
            else if (sectionType == PanelSectionType.DEVICE_FILTER)
            {
                // The flag is set even when no filter object is given, which keeps the stored
                // filter; a filter that is given is saved under the section's own panel id.
                hasDeviceFilterSection = true;
                if(deviceFilter != null)
                {
                    createOrUpdateMessagePanelDeviceFilter(panelSection.getMessagePanelId(), deviceFilter);
                }
            }
            else if (sectionType == PanelSectionType.SENDER_OVERRIDES && senderOverrides != null)
            {
                hasSenderOverridesSection = true;
                createOrUpdateMessagePanelSenderOverrides(senderOverrides);
            }     
            else if (sectionType == PanelSectionType.CONFERENCE_BRIDGE && bridgeTypeSetting != null)
            {
                hasConferenceBridgeSection = true;
                createOrUpdatePanelConferenceSetting(messagePanelId, bridgeTypeSetting);
            }
            else if (sectionType == PanelSectionType.EXTERNAL_PROPERTY_SET && panelSection.getPanelSectionExternalPropertySetItem() != null)
            {
                PanelSectionExternalPropertySetItem psepsi = new PanelSectionExternalPropertySetItem();
                psepsi.setPanelSection(panelSection);
                // load the external property set from the db
                ExternalPropertySet eps = externalPropertySetDAO.getExternalPropertySetById(panelSection.getPanelSectionExternalPropertySetItem().getExternalPropertySet().getId());
                psepsi.setExternalPropertySet(eps);
                eps.getPanelSectionExternalPropertySetItems().add(psepsi);
                panelSection.setPanelSectionExternalPropertySetItem(psepsi);
                psepsis.add(psepsi);
            }
        }

        // Save the updated PanelSectionItems and PanelSections. Any references to newly created Properties will now
        // be populated
        messagePanelDAO.savePanelSections(messagePanelId, panelSections);
        // Each collected link is stored only now, after savePanelSections has stored the sections
        // the links point to.
        for (PanelSectionExternalPropertySetItem item : psepsis)
        {
            externalPropertySetDAO.createOrUpdatePanelSectionExternalPropertySetItem(item);
        }

        // Delete entities of sections that are no longer present
        if (!hasDeviceFilterSection) {
            // Runs only when the list had no DEVICE_FILTER section at all; if the section is
            // present, the stored filter is kept or updated.
            messagePanelDeviceFilterDAO.deleteDeviceFilterByMessagePanelId(messagePanelId);
        }
        if (!hasSenderOverridesSection) {
            messagePanelSenderOverridesDAO.deleteSenderOverridesByMessagePanelId(messagePanelId);
        }
        if (!hasConferenceBridgeSection) {
            messagePanelDAO.deleteConferenceSettingByMessagePanelId(messagePanelId);
        }
        
        // The panel had a handling section before this save and the new list has none. The stored
        // handling option is kept, but its voicemail retry values are reset and saved again; if no
        // option is stored, nothing happens.
        if(hadHandlingOptionSection && !addingHandlingOptionSection){
            
            MessagePanelHandlingOption currenthandlingOption = messagePanelHandlingOptionDAO.retrieveHandlingOptionByMessagePanelId(messagePanelId);
            if (currenthandlingOption !=null){
                currenthandlingOption.resetVoicemailRetryValues();
                messagePanelHandlingOptionDAO.createOrUpdate(currenthandlingOption);
            }
            
        }
        // Runs after all sections and side records are settled, so it works on the panel's final
        // set of properties.
        rebScenarioService.deleteOrphanesScenarioPropertyValues(messagePanelId);
    }

    /**
     * Saves sender overrides so a panel keeps at most one overrides record and one detail per
     * type. If a record exists, its id and the ids of details with matching types are copied onto
     * the incoming object, which is then merged. For example, stored details of types A (id 5) and
     * B (id 6) with incoming types B and C give B the id 6, while C keeps its own id. Otherwise
     * the object is created as given, and a null argument does nothing.
     */
    private void createOrUpdateMessagePanelSenderOverrides(MessagePanelSenderOverrides senderOverrides)
    {
        // Reuse existing ids so there is at most one entry per panel and type
        if(senderOverrides != null)
        {
            MessagePanelSenderOverrides existingSenderOverrides = retrieveSenderOverrides(senderOverrides.getMessagePanelId());
            if(existingSenderOverrides != null)
            {
                senderOverrides.setId(existingSenderOverrides.getId());
                for(MessagePanelSenderOverridesDetails details : senderOverrides.getOverrideDetails())
                {
                    for(MessagePanelSenderOverridesDetails existingDetails : existingSenderOverrides.getOverrideDetails())
                    {
                        if(details.getType() == existingDetails.getType())
                        {
                            details.setId(existingDetails.getId());
                        }
                    }
                }
                
                messagePanelSenderOverridesDAO.mergeSenderOverrides(senderOverrides);
            }
            else
            {
                messagePanelSenderOverridesDAO.createOrUpdateSenderOverrides(senderOverrides);
            }
        }
    }

    /**
     * Keeps one conference setting per panel: the stored setting is loaded and updated if there is
     * one, otherwise a new one is created, and then the bridge type and panel id are set and the
     * setting saved.
     */
    private void createOrUpdatePanelConferenceSetting( long messagePanelId, BridgeTypeSetting bridgeTypeSetting )
    {
        // Only allow a single setting
        MessagePanelConferenceSetting conferenceSetting = messagePanelDAO.retrieveConferenceSettingByMessagePanelId(messagePanelId);
        if( conferenceSetting == null )
        {
            conferenceSetting = new MessagePanelConferenceSetting();
        }

        conferenceSetting.setBridgeTypeSetting( bridgeTypeSetting );
        conferenceSetting.setMessagePanelId(messagePanelId);
        messagePanelDAO.createOrUpdateConferenceSetting(conferenceSetting);
    }

    @Override
    public List<PanelSection> getPanelSections(long orgId, long messagePanelId)
    {
        return messagePanelDAO.retrievePanelSections(messagePanelId);
    }

    @Override
    public List<PanelSection> getPanelCustomSections(long messagePanelId)
    {
        return messagePanelDAO.retrievePanelCustomSections(messagePanelId);
    }

    @Override
    public List<SystemPanelSection> getSystemPanelCustomSections(long messagePanelId)
    {
        return messagePanelDAO.retrieveSystemPanelCustomSections(messagePanelId);
    }

    /**
     * Pairs the panel's first HANDLING_OPTIONS section, or null if it has none, with its stored
     * handling option, which may also be null.
     */
    @Override
    public FormHandlingOptionSection getHandlingPanelSection(long messagePanelId)
    {
        List<PanelSection> sections = messagePanelDAO.retrievePanelSections(messagePanelId);
        PanelSection handlingSection = null;
        for (PanelSection section : sections) {
            if( section.getSectionType() == PanelSectionType.HANDLING_OPTIONS) {
                handlingSection = section;
                break;
            }
        }
        return new FormHandlingOptionSection(handlingSection, getHandlingOptionByPanelId(messagePanelId));
    }

    @Override
    public boolean hasSection(long panelId, PanelSectionType type)
    {
        return messagePanelDAO.hasSection(panelId, type);
    }

    @Override
    public List<Property> retrievePropertiesForTextMessageDesigner(long panelId)
    {
        return messagePanelDAO.retrievePropertiesForTextMessageDesigner(panelId);
    }

    @Override
    public List<PanelSectionItem> retrievePanelSectionItemsForTextMessageDesigner(long panelId)
    {
        return messagePanelDAO.retrievePanelSectionItemsForTextMessageDesigner(panelId);
    }

    @Override
    public List<Property> retrieveAvailablePropertiesForAdd(long panelId)
    {
        return messagePanelDAO.retrieveAvailablePropertiesForAdd(panelId);
    }

    /**
     * A property counts as used when the token built from the section item's UUID appears in any
     * email body, email subject or SMS template of the panel's presentation. Only if it is not
     * found there are voice script steps checked, and that check matches by property id and
     * presentation id. The section is used only to find the panel.
     */
    @Override
    public boolean isPropertyInUseByPresentation(Property property, PanelSection panelSection, GwtFriendlyUuid panelSectionItemId)
    {
        MessagePanel messagePanel = messagePanelDAO.getById(panelSection.getMessagePanelId());
        Presentation presentation = messagePanel.getPresentation();

        // check to see if property being used by presentation
        // concat all the possible templates into the list of templates to search through.
        List<String> templates = new ArrayList<String>();
        for(EmailTemplate curr : presentation.getEmailTemplates())
        {
            templates.add(curr.getEmail());
            templates.add(curr.getEmailSubject());
        }

        //check sms templates
        for(SmsTemplate curr : presentation.getSmsTemplates())
        {
            templates.add(curr.getSms());
        }

        // For an item UUID "1234" the token searched for is "${1234}".
        boolean isUsed = ApplicationMessageUtil.isTokenExist(getPropertyToken(panelSectionItemId.getUuid()), templates );

        if(!isUsed)
        {
            // check voice script
            isUsed = messagePanelDAO.isPropertyInUseByVoiceScriptSteps(property.getId(), presentation.getId());
        }

        return isUsed;
    }


    /**
     * For a CONFERENCE_BRIDGE section, three conference bridge items with property id 0 are first
     * inserted at positions 1 to 3. This changes the section passed in, so the caller sees those
     * items afterwards. The method returns true at the first item that is in use and false if none
     * is.
     */
    @Override
    public boolean isPanelInUseByPresentation (PanelSection panelSection)
    {
        if (panelSection.getSectionType().equals(PanelSectionType.CONFERENCE_BRIDGE))
        {
          //add conference bridge properties as needed
            panelSection.addItem(1, new PanelSectionItem(new ConferenceBridgeProperty(0, "xm.tollFreeNumber")));
            panelSection.addItem(2, new PanelSectionItem(new ConferenceBridgeProperty(0, "xm.tollNumber")));
            panelSection.addItem(3, new PanelSectionItem(new ConferenceBridgeProperty(0, "xm.bridgeNumber")));
        }
        
        for(PanelSectionItem sectionItem : panelSection.getItems())
        {
            if(isPropertyInUseByPresentation(sectionItem.getProperty(), panelSection, sectionItem.getUuid()))
                return true;
        }
        return false;
    }

    /**
     * A panel without an email initiation never uses the property, so this gives false rather than
     * failing on null.
     */
    @Override
    public boolean isPropertyInUseByEmailInitiation(long messagePanelId, Property property)
    {
        MessagePanelEmailInitiation emailInitiation = getEmailInitiationByPanelId(messagePanelId);        
        return emailInitiation != null && emailInitiation.isUsingProperty(property);
    }
    
    /**
     * Returns true at the first item whose property the panel's email initiation uses, and false
     * when the panel has no email initiation or the section has no items.
     */
    @Override
    public boolean isPanelInUseByEmailInitiation(PanelSection section)
    {
        MessagePanelEmailInitiation emailInitiation = getEmailInitiationByPanelId(section.getMessagePanelId());
        if (emailInitiation != null)
        {
            for (PanelSectionItem item : section.getItems())
            {
                if (emailInitiation.isUsingProperty(item.getProperty()))
                    return true;
            }
        }
        return false;
    }

    private String getPropertyToken(String uuid)
    {
        return String.format(PROPERTY_TOKEN, uuid);
    }

    @Override
    public Presentation getPresentationById(long presentationId)
    {
        return messagePanelDAO.getPresentationById(presentationId);
    }

    @Override
    public boolean doesMessagePanelHaveSectionType(long panelId, short dbTypeId)
    {
        return messagePanelDAO.doesMessagePanelHaveSectionType(panelId, dbTypeId);
    }

    @Override
    public void updateMessagePanelOrder(List<Long> messagePanelIds)
    {
        messagePanelDAO.updateMessagePanelOrder(messagePanelIds);
    }

    @Override
    public MessagePanel retrieveMessagePanelByName(String name, Long applicationId) {
        return messagePanelDAO.retrieveMessagePanelByName(name, applicationId);
    }

    @Override
    public MessagePanelDeviceFilter retrieveDeviceFilterByMessagePanelId(long messagePanelId)
    {
        return messagePanelDeviceFilterDAO.retrieveDeviceFilterByMessagePanelId(messagePanelId);
    }

    @Override
    public MessagePanelSenderOverrides retrieveSenderOverrides( long messagePanelId )
    {
        return messagePanelSenderOverridesDAO.retrieveSenderOverridesByMessagePanelId(messagePanelId);
    }

    @Override
    public MessagePanelConferenceSetting retrieveConferenceSetting(long messagePanelId)
    {
        return messagePanelDAO.retrieveConferenceSettingByMessagePanelId( messagePanelId );
    }

    public void setPropertyDAO(PropertyDAO propertyDAO)
    {
        this.propertyDAO = propertyDAO;
    }

    /**
     * Fills an empty handling section with seven system properties whose names end in the panel
     * id; panel 42, for example, gets ":system:handling:priority42". A section that already has
     * items is returned unchanged. The properties are only built here, not persisted;
     * savePanelSections persists handling option items. The same section object is returned.
     */
    @Override
    public PanelSection populateHandlingSectionProperties(PanelSection section)
    {
        // Add properties to an empty section
        if(section.getItems().size() == 0)
        {
            // The panel must already be stored, because its application id is read from the stored
            // panel and every property is created for that application.
            long appId = retrieveMessagePanelById( section.getMessagePanelId() ).getApplicationId();
            // create priority property
            SingleSelectListTextProperty priority = (SingleSelectListTextProperty) PropertyServerSideFactory.createProperty(appId, PropertyBaseType.LIST_TEXT_SINGLE_SELECT, ":system:handling:priority" + section.getMessagePanelId());
            // Three priority values, with MEDIUM preselected as the default.
            List<ListPossibleValue> priorityValues = Arrays.asList(new ListPossibleValue(NotificationPriority.LOW.getFormattedName(), false),
                    new ListPossibleValue(NotificationPriority.MEDIUM.getFormattedName(), true),
                    new ListPossibleValue(NotificationPriority.HIGH.getFormattedName(), false));
            priority.setPossibleValues(priorityValues);
            priority.setSystem(true);

            // create expiration property
            DurationProperty expiration = (DurationProperty) PropertyServerSideFactory.createProperty(appId, PropertyBaseType.DURATION, ":system:handling:duration" + section.getMessagePanelId());
            // The default is written as "count|unit", here 3 followed by the formatted name of
            // HOURS.
            expiration.setDefaultValueFromString("3|" + DurationDisplayType.HOURS.getFormattedName());
            expiration.setSystem(true);

            // create overrideDR property
            BooleanProperty overrideDR = (BooleanProperty) PropertyServerSideFactory.createProperty(appId, PropertyBaseType.BOOLEAN, ":system:handling:overrideDeviceRestrictions" + section.getMessagePanelId());
            // All four boolean handling properties default to false and are marked as system
            // properties.
            overrideDR.setDefaultValue(Boolean.FALSE);
            overrideDR.setSystem(true);

            //create the escalation override boolean system property
            BooleanProperty escalationOverride = (BooleanProperty) PropertyServerSideFactory.createProperty(appId, PropertyBaseType.BOOLEAN, ":system:handling:escalationOverride" + section.getMessagePanelId());
            escalationOverride.setDefaultValue(Boolean.FALSE);
            escalationOverride.setSystem(true);

            // create bypassIntro property
            BooleanProperty bypassPhoneIntro = (BooleanProperty) PropertyServerSideFactory.createProperty(appId, PropertyBaseType.BOOLEAN, ":system:handling:bypassPhoneIntro" + section.getMessagePanelId());
            bypassPhoneIntro.setDefaultValue(Boolean.FALSE);        
            bypassPhoneIntro.setSystem(true);

            // create require password property
            BooleanProperty requirePhonePassword = (BooleanProperty) PropertyServerSideFactory.createProperty(appId, PropertyBaseType.BOOLEAN, ":system:handling:requireAuthentication" + section.getMessagePanelId());
            requirePhonePassword.setDefaultValue(Boolean.FALSE);
            requirePhonePassword.setSystem(true);

            // create voice mailbox option property
            SingleSelectListTextProperty voicemailOption = (SingleSelectListTextProperty) PropertyServerSideFactory.createProperty(appId, PropertyBaseType.LIST_TEXT_SINGLE_SELECT, ":system:handling:voiceMailOptions" + section.getMessagePanelId());
            // Four voicemail choices built from the VoiceMailOptions event values, with CALLBACK
            // preselected.
            List<ListPossibleValue> voicemailValues = Arrays.asList(
                                                            new ListPossibleValue(VoiceMailOptions.getEventValue(VoiceMailOptions.CONTENT_AND_CALLBACK), false),
                                                            new ListPossibleValue(VoiceMailOptions.getEventValue(VoiceMailOptions.CONTENT), false),
                                                            new ListPossibleValue(VoiceMailOptions.getEventValue(VoiceMailOptions.CALLBACK), true),
                                                             new ListPossibleValue(VoiceMailOptions.getEventValue(VoiceMailOptions.HANG_UP), false)
            );

            voicemailOption.setPossibleValues(voicemailValues);
            voicemailOption.setSystem(true);

            // create panel section items
            PanelSectionItem prioritySectionItem = new PanelSectionItem(priority);
            prioritySectionItem.setVisible(true);
            PanelSectionItem expirationSectionItem = new PanelSectionItem(expiration);
            expirationSectionItem.setVisible(true);
            PanelSectionItem overrideDRSectionItem = new PanelSectionItem(overrideDR);
            overrideDRSectionItem.setVisible(true);
            PanelSectionItem escalationSectionItem = new PanelSectionItem(escalationOverride);
            escalationSectionItem.setVisible(true);            
            PanelSectionItem bypassPhoneSectionItem = new PanelSectionItem(bypassPhoneIntro);
            bypassPhoneSectionItem.setVisible(true);
            PanelSectionItem requirePasswordSectionItem = new PanelSectionItem(requirePhonePassword);
            requirePasswordSectionItem.setVisible(true);            
            PanelSectionItem voicemailSectionItem = new PanelSectionItem(voicemailOption);
            voicemailSectionItem.setVisible(true);                        

            // add to section order
            section.addItem(0, prioritySectionItem);
            section.addItem(1, expirationSectionItem);
            section.addItem(2, overrideDRSectionItem);
            section.addItem(3, escalationSectionItem);
            section.addItem(4, bypassPhoneSectionItem);
            section.addItem(5, requirePasswordSectionItem);
            section.addItem(6, voicemailSectionItem);
        }
        return section;
    }

    /**
     * Replaces the panel's recipients: the stored list is cleared, the given recipients are added,
     * and the panel is saved. Only when the new list is empty is the section with the given id
     * loaded and saved as visible; otherwise that id is not used.
     */
    @Override
    public void saveMessagePanelRecipients(List<MessagePanelRecipient> recipients, long messagePanelId, GwtFriendlyUuid panelSectionId)
    {

        MessagePanel messagePanel = messagePanelDAO.getById(messagePanelId);
        messagePanel.getRecipients().clear();
        for(MessagePanelRecipient r : recipients)
            messagePanel.addRecipient(r);
        messagePanelDAO.saveOrUpdate(messagePanel);
        
        if(recipients.isEmpty())
        {
            PanelSection panelSection = messagePanelDAO.getPanelSectionById(panelSectionId);
            panelSection.setVisible(true);
            messagePanelDAO.savePanelSection(panelSection);
        }
    }

    /**
     * Does nothing unless a filter is given and the panel id is positive. Loads the panel's stored
     * filter or starts a new one, then replaces its devices and device groups entirely with those
     * in the given filter. Devices are kept only if they match a valid device name of the panel's
     * organization. The map keys of the given filter are ignored; only the values are read.
     */
    private void createOrUpdateMessagePanelDeviceFilter(long messagePanelId, DeviceFilter deviceFilter)
    {
        if(deviceFilter != null && messagePanelId > 0)
        {
            // Only support one entry for a given device id and one entry for a given device type
            MessagePanelDeviceFilter messagePanelDeviceFilter = retrieveDeviceFilterByMessagePanelId(messagePanelId);
            if(messagePanelDeviceFilter == null)
            {
                messagePanelDeviceFilter = new MessagePanelDeviceFilter(messagePanelId);
            }
            List<OrgDeviceName> orgDeviceNames = getOrgDeviceNames(messagePanelId);
            // Collected in a HashSet, so devices that MessagePanelDevice treats as equal end up
            // once.
            Set<MessagePanelDevice> devices = new HashSet<>();
            for(Map.Entry<String, DeviceName> d : deviceFilter.getAvailableDevices().entrySet())
            {
                if (isDeviceNameInList(d.getValue(), orgDeviceNames))
                    devices.add(new MessagePanelDevice(d.getValue().getId(), d.getValue().isSelected(), d.getValue().isVisible()));
            }

            // Clearing and refilling the existing collections, rather than replacing them, keeps
            // the same collection objects on a filter that is already stored.
            messagePanelDeviceFilter.getDevices().clear();
            messagePanelDeviceFilter.getDevices().addAll(devices);

            Set<MessagePanelDeviceGroup> deviceGroups = new HashSet<>();
            for(Map.Entry<String, DeviceNameGroup> d : deviceFilter.getAvailableDeviceGroups().entrySet()) {
                // Each group's name must be the exact name of a DeviceGroupType constant, because
                // valueOf throws IllegalArgumentException for any other text.
                deviceGroups.add(new MessagePanelDeviceGroup(DeviceGroupType.valueOf(d.getValue().getName()), d.getValue().isSelected(), d.getValue().isVisible()));
            }

            messagePanelDeviceFilter.getDeviceGroups().clear();
            messagePanelDeviceFilter.getDeviceGroups().addAll(deviceGroups);

            messagePanelDeviceFilterDAO.createOrUpdateMessagePanelDeviceFilter(messagePanelDeviceFilter);
        }
    }

    @Override
    public void saveMessagePanelDeviceFilter(MessagePanelDeviceFilter messagePanelDeviceFilter)
    {
        messagePanelDeviceFilterDAO.createOrUpdateMessagePanelDeviceFilter(messagePanelDeviceFilter);
    }

    @Override
    public boolean getCollapseFlag(GwtFriendlyUuid panelSectionId)
    {
        PanelSection panelSection = messagePanelDAO.getPanelSectionById(panelSectionId);
        return panelSection.isCollapsed();
    }

    /**
     * Performs one recipient lookup per panel recipient, and the result follows the order of the
     * DAO's list.
     */
    @Override
    public List<Recipient> getRecipientsForMessagePanel(long messagePanelId)
    {
        List<MessagePanelRecipient> panelRecipients = messagePanelRecipientDAO.getMessagePanelRecipients(messagePanelId);
        List<Recipient> recipients = new ArrayList<>();
        for (MessagePanelRecipient messagePanelRecipient : panelRecipients) 
        {
            Recipient oneRecipient = recipientDAO.getRecipient(messagePanelRecipient.getRecipientId());
            recipients.add(oneRecipient);
        }
        return recipients;
    }

    /**
     * Keyed by Recipient, so two panel recipients that resolve to equal Recipient objects leave
     * only the later pairing in the map.
     */
    @Override
    public Map<Recipient, MessagePanelRecipient> getRecipientsMapForMessagePanel(long messagePanelId)
    {
        List<MessagePanelRecipient> panelRecipients = messagePanelRecipientDAO.getMessagePanelRecipients(messagePanelId);
        Map<Recipient, MessagePanelRecipient> recipientsMap = new HashMap<>();
        for (MessagePanelRecipient messagePanelRecipient : panelRecipients) 
        {
            Recipient oneRecipient = recipientDAO.getRecipient(messagePanelRecipient.getRecipientId());
            recipientsMap.put(oneRecipient, messagePanelRecipient);
        }
        return recipientsMap;
    }

    @Override
    public boolean isPanelAndApplicationActive(long panelId) 
    {
        return messagePanelDAO.isPanelAndApplicationActive(panelId);
    }

    @Override
    public String retrieveApplicationName(long panelId) 
    {
        return messagePanelDAO.retrieveApplicationName(panelId);
    }

    @Override
    public List<Recipient> getRecipientsByIds(Collection<Long> recipientIds) {
        return recipientDAO.getRecipientsByIds(recipientIds);
    }
    
    
    public void setMessagePanelDeviceFilterDAO(MessagePanelDeviceFilterDAO messagePanelDeviceFilterDAO)
    {
        this.messagePanelDeviceFilterDAO = messagePanelDeviceFilterDAO;
    }

    public void setMessagePanelSenderOverridesDAO(MessagePanelSenderOverridesDAO messagePanelSenderOverridesDAO)
    {
        this.messagePanelSenderOverridesDAO = messagePanelSenderOverridesDAO;
    }
    
    public void setMessagePanelEmailInitiationDAO(MessagePanelEmailInitiationDAO messagePanelEmailInitiationDAO) {
        this.messagePanelEmailInitiationDAO = messagePanelEmailInitiationDAO;
    }

    public void setMessagePanelHandlingOptionDAO(MessagePanelHandlingOptionDAO messagePanelHandlingOptionDAO) {
        this.messagePanelHandlingOptionDAO = messagePanelHandlingOptionDAO;
    }

    public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO){
        this.subscriptionDAO = subscriptionDAO;
    }
    public void setSourceNotificationDAO(SourceNotificationDAO sourceNotificationDAO){
        this.sourceNotificationDAO = sourceNotificationDAO;
    }
    public void setExternalPropertySetDAO(ExternalPropertySetDAO externalPropertySetDAO)
    {
        this.externalPropertySetDAO = externalPropertySetDAO;
    }

    public void setIntegrationDAO(IntegrationDAO integrationDAO){
        this.integrationDAO = integrationDAO;
    }
    
    public OrganizationService getOrganizationService()
    {
        return organizationService;
    }

    public void setOrganizationService(OrganizationService organizationService)
    {
        this.organizationService = organizationService;
    }
    
    public CompanyConstantService getCompanyConstantService()
    {
        return companyConstantService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService)
    {
        this.companyConstantService = companyConstantService;
    }

    @Override
    public boolean isMessagePanelDeployable(long panelId) 
    {
        return messagePanelDAO.isMessagePanelDeployable(panelId);
    }

    /**
     * Combines the active domains of the panel for the given properties with the wide domains for
     * those requested ids that are also unique to the panel. For example, requested ids [1, 2, 3]
     * and panel ids [2, 3, 4] leave [2, 3] for the wide query. Nulls are removed and the names are
     * sorted ignoring case; duplicate names are kept.
     */
    @Override
    public List<String> getSubscriptionDomainNamesByMessagePanelIdAndProperties(long messagePanelId, List<Long> propertyIds) 
    {
        List<SubscriptionDomain> subscriptionDomains = messagePanelDAO.getActiveSubscriptionDomainByMessagePanelAndProperties(messagePanelId, propertyIds);
        List<Long> uniquePropertyIds = messagePanelDAO.getUniquePropertyIdByMessagePanel(messagePanelId);
        // retainAll changes the list the DAO returned, keeping only ids that were also requested.
        uniquePropertyIds.retainAll(propertyIds);
        if(uniquePropertyIds.size() > 0)
            subscriptionDomains.addAll(messagePanelDAO.getActiveWideSubscriptionDomainByMessagePanelAndProperties(messagePanelId, uniquePropertyIds));
        
        return subscriptionDomains.stream()
                                .filter(Objects::nonNull)
                                .map(SubscriptionDomain::getName)
                                .sorted((o1, o2) -> o1.compareToIgnoreCase(o2))
                                .collect(Collectors.toList());
    }

    /**
     * Wraps the single id in a list and passes it on to the method that takes several properties.
     */
    @Override
    public List<String> getSubscriptionDomainNamesByMessagePanelIdAndProperty(long messagePanelId, long propertyId) 
    {
        return this.getSubscriptionDomainNamesByMessagePanelIdAndProperties(messagePanelId, Lists.newArrayList(propertyId));
    }

    /**
     * Collects the property id of every item in the section, in item order, and looks up domains
     * for the section's panel.
     */
    @Override
    public List<String> getSubscriptionDomainNamesByPanelSection(PanelSection panelSection) 
    {
        List<Long> propertyIds = new ArrayList<>();
        for(PanelSectionItem item : panelSection.getItems())
        {
            propertyIds.add(item.getProperty().getId());
        }

        // wide properties are also checked, adding the rest of the subscription domains that use them
        return this.getSubscriptionDomainNamesByMessagePanelIdAndProperties(panelSection.getMessagePanelId(), propertyIds);
    }
    
    /**
     * Returns the panel's active subscription domains plus wide ones. For the last panel of its
     * plan, all active wide domains of the panel are added; for any other panel, only wide domains
     * tied to its own property ids are added, and none if it has no such ids. The list can hold
     * nulls and duplicates, which callers must handle.
     */
    @Override
    public List<SubscriptionDomain> getSubscriptionDomainsByMessagePanelId(long messagePanelId){
        boolean isLastMessagePanel = messagePanelDAO.isLastMessagePanelOfCommunicationPlan(messagePanelId);
        List<SubscriptionDomain> subscriptionDomains = messagePanelDAO.getActiveSubscriptionDomainByMessagePanel(messagePanelId);
        /*Get Wide Properties of Last Message Panel,
        to Add Them to All Message Panels of Communication Plan*/
        if(isLastMessagePanel)
        {
            subscriptionDomains.addAll(messagePanelDAO.getActiveWideSubscriptionDomainByMessagePanel(messagePanelId));
        }
        else
        {
            //Get property IDs of Current Message Panel
            List<Long> uniquePropertyIds = messagePanelDAO.getUniquePropertyIdByMessagePanel(messagePanelId);

            if(uniquePropertyIds.size() > 0)
                subscriptionDomains.addAll(messagePanelDAO.getActiveWideSubscriptionDomainByMessagePanelAndProperties(messagePanelId, uniquePropertyIds));
        }
        return subscriptionDomains;
    }
    
    @Override
    public List<String> getSubscriptionDomainNamesByMessagePanelId(long messagePanelId){
        // The same domains reduced to names: nulls dropped and sorted ignoring case, with
        // duplicates kept, unlike the live-name query below.
        return this.getSubscriptionDomainsByMessagePanelId(messagePanelId).stream()
                                                                          .filter(subscriptionDomain -> subscriptionDomain != null)
                                                                          .map(subscriptionDomain -> subscriptionDomain.getName())
                                                                          .sorted((o1, o2) -> o1.compareToIgnoreCase(o2))
                                                                          .collect(Collectors.toList());
    }

    /**
     * Lists names of domains that have at least one subscription with a source notification. The
     * TreeSet ordered with CASE_INSENSITIVE_ORDER both sorts and removes duplicates, so "Ops" and
     * "ops" collapse into whichever spelling was added first.
     */
    @Override
    public List<String> getLiveSubscriptionDomainNamesByMessagePanelId(long messagePanelId)
    {
        // Unique names, sorted case-insensitively
        TreeSet<String> domainNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

        List<SubscriptionDomain> subscriptionDomains = getSubscriptionDomainsByMessagePanelId(messagePanelId);
        for(SubscriptionDomain subscriptionDomain : subscriptionDomains)
        {
            if(subscriptionDomain != null)
            {
                for(Subscription sub:subscriptionDomain.getSubscriptions())
                {
                    // One notification lookup per subscription; the name is added again for every
                    // live subscription, and the set ignores the repeats.
                    if (!sourceNotificationDAO.getSourceNotificationBySubscriptionId(sub.getId()).isEmpty())
                    {
                        domainNames.add(subscriptionDomain.getName());
                    }
                }
            }
        }
        return new ArrayList<String>(domainNames);
    }
    
    @Override
    public SystemMessagePanel retrieveSystemMessagePanelByType(SystemMessageType systemMessageType)
    {
        return messagePanelDAO.retrieveSystemMessagePanelByType(systemMessageType);
    }

    @Override
    public GlobalSystemMessagePanel retrieveGlobalSystemMessagePanelByType(GlobalSystemMessageType systemMessageType) {
        return messagePanelDAO.retrieveGlobalSystemMessagePanelByType(systemMessageType);
    }

    @Override
    public List<GlobalSystemMessagePanel> retrieveGlobalSystemMessagePanels() {
        return messagePanelDAO.retrieveGlobalSystemMessagePanels();
    }

    @Override
    public void saveMessagePanelEmailInitiation(MessagePanelEmailInitiation panelEmailInitiation)
    {
        messagePanelEmailInitiationDAO.saveMessagePanelEmailInitiation(panelEmailInitiation);
    }

    @Override
    public MessagePanelEmailInitiation getEmailInitiationByPanelId(long messagePanelId) {
         return messagePanelEmailInitiationDAO.getEmailInitiationByPanelId(messagePanelId);
    }

    @Override
    public void saveMessagePanelHandlingOption(MessagePanelHandlingOption handlingOption)
    {
        messagePanelHandlingOptionDAO.createOrUpdate(handlingOption);
    }

    @Override
    public MessagePanelHandlingOption getHandlingOptionByPanelId(long messagePanelId)
    {
        return messagePanelHandlingOptionDAO.retrieveHandlingOptionByMessagePanelId(messagePanelId);
    }

    @Override
    public MessagePanelEmailInitiation getEmailInitiationByPanelCode(String messagePanelCode, long orgId)
    {
        return messagePanelEmailInitiationDAO.getEmailInitiationByPanelCode(messagePanelCode, orgId);
    }

    @Override
    public MessagePanelEmailInitiation getEmailInitiationById(String uuidString)
    {
        return messagePanelEmailInitiationDAO.getEmailInitiationById(uuidString);
    }

    /**
     * A null panel id or a null list from the DAO gives an empty map. Entries that are null or
     * have no recipient id are skipped, and when the same recipient id appears twice the later
     * entry wins.
     */
    @Override
    public Map<Long, MessagePanelRecipient> getMessagePanelRecipientsMap(Long messagePanelId)
    {
        Map<Long, MessagePanelRecipient> panelRecipientsMap = new HashMap<Long, MessagePanelRecipient>();
        if(messagePanelId != null )
        {
            List<MessagePanelRecipient> panelRecipients = messagePanelRecipientDAO.getMessagePanelRecipients(
                    messagePanelId.longValue());
            
            if(panelRecipients != null)
            {
                for(MessagePanelRecipient r : panelRecipients)
                {
                    if(r != null && r.getRecipientId() != null)
                    {
                        panelRecipientsMap.put(r.getRecipientId(), r);
                    }
                }
            }
        }
        return panelRecipientsMap;
    }

    @Override
    public int countMessagePanelsWithoutUuids() {
        return messagePanelDAO.countMessagePanelsWithoutUuids();
    }
    
    /**
     * The batch size is passed straight to the DAO, and its count of updated panels is returned as
     * is.
     */
    @Override
    public int addUuidToMessagePanels(int batchSize) {
        
        int totalUpdated = messagePanelDAO.addUuidToMessagePanels(batchSize);
             
       return totalUpdated;
   
    }

    @Override
    public int getGeneralFillCount(long messagePanelId) {
        return messagePanelDAO.getGeneralFillCount(messagePanelId);
    }

    /**
     * Adds the panel's outbound integrations to the header as callbacks. The host comes from the
     * webserver URL of the header's company. Each integration becomes a callback stamped with the
     * sender UUID and goes into the list for its trigger; integrations whose callback cannot be
     * built, and triggers not listed, are skipped.
     */
    @Override
    public void injectCallbackConfiguration(ApplicationMessageHeader messageHeader, String senderUuid, long messagePanelId) {
        String cloudIntegrationAgentHost = organizationService.getWebserverUrl(messageHeader.getCompanyId());

        List<Callback> statusCallbacks = new ArrayList<>();
        List<Callback> deliveryCallbacks = new ArrayList<>();
        List<Callback> responseCallbacks = new ArrayList<>();
        List<Callback> annotationCallbacks = new ArrayList<>();
        List<Callback> escalationCallbacks = new ArrayList<>();
        List<Callback> ntfnNoRecipients = new ArrayList<>();


        List<OutboundIntegration> outboundIntegrations = integrationDAO.getOutboundIntegrationsByMsgPanelId(messagePanelId);
        for(OutboundIntegration integration : outboundIntegrations){
            Callback callback = buildWebhookCallback(cloudIntegrationAgentHost, integration);
            
            if (callback == null)
            {
                continue;
            }
            
            callback.setSenderId(senderUuid);
            
            // Six trigger types have their own list; any other trigger falls to default and its
            // callback is dropped.
            switch (integration.getTriggeredBy()){
                case STATUS:
                    statusCallbacks.add(callback);
                    break;
                case DELIVERYSTATUS:
                    deliveryCallbacks.add(callback);
                    break;
                case RESPONSE:
                    responseCallbacks.add(callback);
                    break;
                case ANNOTATION:
                    annotationCallbacks.add(callback);
                    break;
                case ESCALATION:
                    escalationCallbacks.add(callback);
                    break;
                case TARGETEDRECIPIENTFAILURE:
                    ntfnNoRecipients.add(callback);
                    break;
                default:
                    break;
            }
        }

        // Only non-empty lists are put into the header's callback map. A type with no callbacks
        // leaves any entry already there unchanged, while a non-empty list replaces the existing
        // entry for that type.
        if (!statusCallbacks.isEmpty())
        {
            messageHeader.getCallbacks().put(CallbackType.STATUS, statusCallbacks);
        }

        if (!deliveryCallbacks.isEmpty())
        {
            messageHeader.getCallbacks().put(CallbackType.DELIVERYSTATUS, deliveryCallbacks);
        }

        if (!responseCallbacks.isEmpty())
        {
            messageHeader.getCallbacks().put(CallbackType.RESPONSE, responseCallbacks);
        }

        if (!annotationCallbacks.isEmpty())
        {
            messageHeader.getCallbacks().put(CallbackType.ANNOTATION, annotationCallbacks);
        }

        if (!escalationCallbacks.isEmpty())
        {
            messageHeader.getCallbacks().put(CallbackType.ESCALATION, escalationCallbacks);
        }
        
        if (!ntfnNoRecipients.isEmpty())
        {
            messageHeader.getCallbacks().put(CallbackType.TARGETEDRECIPIENTFAILURE, ntfnNoRecipients);
        }
    }

    /**
     * Combines the integration with its application's API key, which may be null, and a webhook
     * URL built from the host, the integration's deployed flag and its UUID string.
     */
    private Callback buildWebhookCallback(String cloudIntegrationAgentHost, OutboundIntegration integration)
    {
        return Callback.from(integration, getIntegrationBuilderCallbackEndpointApiKey(integration.getApplicationId()),
                CloudIntegrationAgentUtil.buildWebhookInitiationURL(
                        cloudIntegrationAgentHost, integration.isDeployed(), integration.getUuid().toString()));
    }

    /**
     * Only the first QUABELOR endpoint of the application is used. The key is the API person's
     * UUID, encrypted and then encoded. No endpoint, no API person, a missing person, or any
     * exception during encryption all give null.
     */
    private String getIntegrationBuilderCallbackEndpointApiKey(Long applicationId)
    {
        List<IntegrationEndpoint> endpoints = integrationDAO.getIntegrationEndpointsByTypeAndApplicationId(IntegrationEndpointType.QUABELOR, applicationId);
        String apiKey = null;
        if(endpoints.size() == 0){
            return null;
        }
        try
        {
            // Only the first endpoint in the DAO's list is read; any further endpoints of the same
            // type are ignored.
            IntegrationEndpoint endpoint = endpoints.get(0);
            if(endpoint != null && endpoint.getApiPersonId() != null) {
                Person person = personService.getPerson(endpoint.getApiPersonId());
                apiKey =  (person != null) ? StringUtility.encode(StringUtility.aesEncrypt(PermissionConstants.INTEGRATION_ENCRYPTION_KEY, person.getUuid())) : null;
            }            
            return apiKey;
        }
        catch(Exception e)
        {
            return null;
        }
    }
    
    /**
     * Throws ForbiddenException when the panel does not belong to the organization; returns
     * normally otherwise.
     */
    @Override
    public void ensureFormBelongsToOrg(long panelId, long orgId)
    {
        if (!messagePanelDAO.doesFormBelongsToOrg(panelId, orgId))
            throw new ForbiddenException("Unauthorized access to a Communication Plan in a different company");
    }

    /**
     * A device name matches when its type equals an organization device name's type and the names
     * are equal ignoring case, so "Work Email" matches "work email" of the same type. A null
     * device name or null list gives false.
     */
    private boolean isDeviceNameInList(DeviceName deviceName, List<OrgDeviceName> orgDeviceNames)
    {
        boolean isInList = false;
        if (deviceName != null && orgDeviceNames != null)
        {
            for (OrgDeviceName orgDeviceName : orgDeviceNames)
            {
                if (deviceName.getType().equals(orgDeviceName.getType()) &&
                        deviceName.getName().equalsIgnoreCase(orgDeviceName.getName()))
                {
                    isInList = true;
                    break;
                }
            }
        }
        return isInList;
    }

    /**
     * Resolves the panel's organization and asks the organization service for that organization's
     * valid device names.
     */
    private List<OrgDeviceName> getOrgDeviceNames(long messagePanelId)
    {
        Organization org = messagePanelDAO.getOrganizationByMessagePanelId(messagePanelId);
        List<OrgDeviceName> orgDeviceNames = organizationService.getValidOrgDeviceNames(org);
        return orgDeviceNames;
    }
    
    @Override
    public Organization getOrganizationByMessagePanelId(long messagePanelId)
    {
        return messagePanelDAO.getOrganizationByMessagePanelId(messagePanelId);
    }

    /**
     * Adds language-specific templates to the system panels. For each system message type with an
     * entry in SYSTEM_PANELS, and each organization language with templates under its language
     * description, the stored panel gets an email template, an SMS template and, if given, a
     * localized response choice. The presentation is saved once per type and language pair.
     */
    @Override
    public void addSystemPanels(Set<OrgLanguage> orgLanguages)
    {
        for (SystemMessageType type : SystemMessageType.values())
        {
            for (OrgLanguage language : orgLanguages)
            {
                // This lookup does not depend on the language, so a type without templates is
                // skipped once per language.
                Map<String, Map<String, String>> templates = SystemMessageType.SYSTEM_PANELS.get(type);
                if (templates == null)
                    continue;
                SystemMessagePanel panel = retrieveSystemMessagePanelByType(type);
                // Templates are looked up by the language description, not by the language code,
                // and a language without templates is skipped for this type.
                Map<String, String> langTemplate = templates.get(language.getLanguage().getDescription());
                if (langTemplate == null)
                    continue;
                panel.getPresentation().addEmailTemplate(new EmailTemplate(language.getId(), language.getCode(), langTemplate.get("emailSubj"), langTemplate.get("email"), panel.getPresentation()));
                panel.getPresentation().addSMSTemplate(new SmsTemplate(language.getId(), language.getCode(), langTemplate.get("sms"), panel.getPresentation()));
                if (langTemplate.containsKey("respChoice"))
                {
                    // The same text serves as the description, the text response and the voice
                    // prompt of the localized choice. It is added to the presentation's first
                    // response choice, so that presentation must have at least one.
                    String choiceText = langTemplate.get("respChoice");
                    InternationalizedResponseChoice choice = new InternationalizedResponseChoice();
                    choice.setLanguageCode(language.getCode());
                    choice.setDescription(choiceText);
                    choice.setOrgLanguageId(language.getId());
                    choice.setTextResponse(choiceText);
                    choice.setVoicePrompt(choiceText);
                    ((ResponseChoice)panel.getPresentation().getResponseChoices().get(0)).getInternationalizedChoices().add(choice);
                }
                messagePanelDAO.save(panel.getPresentation());
            }
        }
    }

    /**
     * Builds a sample JSON payload for a form found by name in the application. Recipients are
     * grouped by target name, and the properties of all custom sections are taken in section and
     * item order. Properties, recipients and any conference part are appended as text. The text is
     * then parsed and pretty-printed by Gson, so malformed output fails at the parse step rather
     * than being returned.
     */
    @Override
    public String getSamplePayloadForForm(long applicationId, String formName, boolean newPayload)
    {
        MessagePanel mp = retrieveMessagePanelByName(formName, applicationId);

        // groupingBy gives no ordering guarantee for its map, so the order of targets in the
        // payload need not follow the order of the panel's recipients.
        Map<String, List<Recipient>> recipientMap = getRecipientsForMessagePanel(mp.getId()).stream()
                .collect(Collectors.groupingBy(ContentRecipient::getTargetName));
        List<PanelSection> sections = getPanelCustomSections(mp.getId());
        List<Property> properties = new ArrayList<>();
        for (PanelSection section : sections)
        {
            for (PanelSectionItem item : section.getItems())
            {
                properties.add(item.getProperty());
            }
        }

        StringBuilder json = new StringBuilder();
        json.append("{");
        // The comma after properties is written unconditionally, so recipients always follow
        // properties in the payload.
        appendProperties(json, properties, newPayload);
        json.append(", ");
        appendRecipients(json, recipientMap, newPayload);

        MessagePanelConferenceSetting confSetting = retrieveConferenceSetting(mp.getId());
        StringBuilder confSb = new StringBuilder();
        appendConferences(confSb, confSetting, newPayload);
        // Conferences are written into a separate buffer so the comma is only added when that
        // buffer has content; appendConferences writes nothing for no setting, or for
        // QUABELOR_BRIDGES_ONLY in the old format.
        if (confSb.length() > 0)
            json.append(", ").append(confSb);

        json.append("}");
        // Parsing and printing again turns the compact appended text into indented JSON.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonParser parser = new JsonParser();
        JsonElement je = parser.parse(json.toString());
        return gson.toJson(je);
    }

    /**
     * Writes nothing when there is no setting. The new format always writes a "conference" object
     * with a bridgeId placeholder and a type; EXTERNAL_BRIDGES_ONLY, for example, gives
     * {"bridgeId": "ENTER_BRIDGE_NAME_HERE","type": "EXTERNAL"}. The old format writes a
     * "conferences" array with one placeholder name, unless the setting is QUABELOR_BRIDGES_ONLY,
     * in which case it writes nothing.
     */
    protected void appendConferences(StringBuilder sb, MessagePanelConferenceSetting confSetting, boolean newPayload)
    {
        if (confSetting != null)
        {
            BridgeTypeSetting bridgeType = confSetting.getBridgeTypeSetting();
            if (newPayload)
            {
                sb.append("\"conference\": {");
                // Bridge Id
                switch (bridgeType)
                {
                    case QUABELOR_BRIDGES_ONLY:
                        sb.append("\"bridgeId\" : \"BRIDGE_NAME or remove to create new bridge\",");
                        break;
                    default:
                        sb.append("\"bridgeId\": \"ENTER_BRIDGE_NAME_HERE\",");
                        break;
                }

                // Bridge Type
                switch (bridgeType)
                {
                    case QUABELOR_BRIDGES_ONLY:
                        sb.append(String.format("\"type\": \"%s\"", "BRIDGE"));
                        break;
                    case EXTERNAL_BRIDGES_ONLY:
                        sb.append(String.format("\"type\": \"%s\"", "EXTERNAL"));
                        break;
                    // Settings that allow both kinds of bridge get a type text naming both
                    // choices, which the user has to replace.
                    default:
                        sb.append(String.format("\"type\": \"%s\"", "BRIDGE (quabeLor-hosted) or EXTERNAL (externally-hosted)"));
                        break;
                }

                sb.append("}");
            }
            else
            {
                if (bridgeType != BridgeTypeSetting.QUABELOR_BRIDGES_ONLY)
                {
                    sb.append("\"conferences\":[");

                    sb.append("{\"name\": \"").append("ENTER_CONFERENCE_BRIDGE_NAME_HERE").append("\"}");

                    sb.append("]");
                }
            }
        }
    }

    /**
     * Writes the "recipients" array. The new format is a flat list of strings: the target name
     * alone, or "target|device" for a DEVICE recipient, so target "Ops" with a person and a device
     * named "Email" gives "Ops", "Ops|Email". The old format writes one object per target with its
     * targetName and, when there are device recipients, a devices array. Both formats write a
     * placeholder target when the map is empty.
     */
    protected void appendRecipients(StringBuilder sb, Map<String, List<Recipient>> recipientMap, boolean newPayload)
    {
        boolean isFirstRecipient = true;

        // Recipients
        sb.append("\"recipients\":[");
        if (newPayload)
        {
            if (recipientMap.isEmpty())
            {
                sb.append("\"ENTER_TARGET_NAME_HERE\"");
            }
            else
            {
                for (Map.Entry<String, List<Recipient>> target : recipientMap.entrySet())
                {
                    if (isFirstRecipient)
                        isFirstRecipient = false;
                    else
                        sb.append(", ");

                    // Each recipient of the target becomes one quoted string, and joining with a
                    // quote, comma and quote between them plus outer quotes yields the list of
                    // strings for the target.
                    String recipsForTarget = target.getValue().stream()
                            .map(r -> getJSONEscapedStringValue(target.getKey()) +
                                    (r.getCategory() == RecipientCategory.DEVICE ? "|" + getJSONEscapedStringValue(r.getDeviceName().getName()) : ""))
                            .collect(Collectors.joining("\", \"", "\"", "\""));
                    if (!recipsForTarget.equals("{\"\"}"))
                        sb.append(recipsForTarget);
                }
            }
        }
        else
        {
            for (Map.Entry<String, List<Recipient>> target : recipientMap.entrySet())
            {
                if (isFirstRecipient)
                    isFirstRecipient = false;
                else
                    sb.append(", ");

                // One object per target, starting with the escaped target name; device names are
                // added only if the target has DEVICE recipients.
                sb.append("{\"targetName\": ").append("\"").append(getJSONEscapedStringValue(target.getKey())).append("\"");
                String devices = target.getValue().stream()
                        .filter(r -> r.getCategory() == RecipientCategory.DEVICE)
                        .map(r -> getJSONEscapedStringValue(r.getDeviceName().getName()))
                        .collect(Collectors.joining("\", \"", "[\"", "\"]"));
                // With no DEVICE recipients the joining collector still writes its prefix and
                // suffix, giving [""], which this check treats as no devices, so the key is left
                // out.
                if (!devices.equals("[\"\"]"))
                    sb.append(", \"devices\": ").append(devices);

                sb.append("}");
            }

            if (recipientMap.isEmpty())
            {
                sb.append("{\"targetName\": \"ENTER_TARGET_NAME_HERE\"}");
            }
        }
        sb.append("]");
    }

    /**
     * Writes the "properties" object with one entry per property, in list order. In the new format
     * a BOOLEAN is written unquoted as its default, or true when there is none. Every other case
     * uses the type switch, and types it does not handle throw FoundationInvalidArgumentException,
     * which aborts the whole payload.
     */
    protected void appendProperties(StringBuilder sb, List<Property> properties, boolean newPayload)
    {
        boolean isFirstProperty = true;
        // Properties
        sb.append("\"properties\": {");
        for (Property item : properties)
        {
            if (isFirstProperty)
                isFirstProperty = false;
            else
                sb.append(", ");

            sb.append("\"").append(getJSONEscapedStringValue(item.getName())).append("\": ");

            // Non-empty only for a BOOLEAN in the new format; when it stays empty the type switch
            // below writes the value.
            StringBuffer override = new StringBuffer();
            if (newPayload)
            {
                switch (item.getBaseType())
                {
                    case BOOLEAN:
                        // A default of false is written as false without quotes, and a missing
                        // default gives true.
                        override.append(item.getDefaultValue() == null ? "true" : item.getDefaultValue());
                        break;
                    default:
                        break;
                }
            }

            if (override.length() > 0)
            {
                sb.append(override);
            }
            else
            {
                switch (item.getBaseType())
                {
                    // Text-like types, including BOOLEAN in the old format, are written as quoted
                    // strings: the escaped default value, or ENTER_VALUE_HERE when there is none.
                    case TEXT:
                    case DATE_TIME:
                    case BOOLEAN:
                    case PASSWORD:
                        sb.append("\"");
                        sb.append(item.getDefaultValue() == null ? "ENTER_VALUE_HERE" : getJSONEscapedStringValue(item.getDefaultValue()));
                        sb.append("\"");
                        break;
                    case LIST_TEXT_SINGLE_SELECT:
                        SingleSelectListTextProperty p = (SingleSelectListTextProperty) item;
                        sb.append("\"");
                        // Without a default, the first possible value is used, which requires the
                        // list to have at least one entry.
                        sb.append(p.getDefaultValue() == null ? getJSONEscapedStringValue(p.getPossibleValues().get(0).getValue()) : getJSONEscapedStringValue(p.getDefaultValue().getListValue()));
                        sb.append("\"");
                        break;
                    case NUMBER:
                    case DECIMAL:
                        // Numbers are written unquoted, so the default's text goes in as it is and
                        // a missing default becomes -1.
                        sb.append(item.getDefaultValue() == null ? "-1" : item.getDefaultValue());
                        break;
                    case HIERARCHY:
                        //if default value is null, pick the first tree path
                        HierarchyProperty hierarchyProperty = (HierarchyProperty) propertyService.getById(item.getId());
                        if (hierarchyProperty.getDefaultValue() != null)
                        {
                            appendHierarchyDefaultValues(sb, hierarchyProperty.getDefaultValue(), hierarchyProperty.getCategory(), newPayload);
                        }
                        else
                        {
                            List<String> firstPath = new ArrayList<>();
                            HierarchyTreeNode node = hierarchyProperty.getRootNode();
                            // Follows the first child at each level below the root and collects
                            // their values; the root's own value is not included. A tree root, A,
                            // A1 gives the path [A, A1].
                            while (node.getChildNodes().size() > 0)
                            {
                                node = node.getChildNodes().get(0);
                                firstPath.add(node.getValue());
                            }

                            appendHierarchyDefaultValues(sb, firstPath, hierarchyProperty.getCategory(), newPayload);
                        }
                        break;
                    case LIST_TEXT_MULTI_SELECT:
                        MultiSelectListTextProperty listProperty = (MultiSelectListTextProperty) item;
                        if (listProperty.getDefaultValue() != null)
                        {
                            appendListDefaultValues(sb, listProperty.getDefaultValue());
                        }
                        else
                        {
                            // Without a default, a one-element array holding the first possible
                            // value is written, which again needs at least one possible value.
                            sb.append("[\"")
                                    .append(getJSONEscapedStringValue(listProperty.getPossibleValues().get(0).getValue()))
                                    .append("\"]");
                        }
                        break;
                    default:
                        throw new FoundationInvalidArgumentException("Unsupported property type " + item.getBaseType());
                }
            }
        }
        sb.append("}");
    }

    /**
     * Writes the default values as a JSON array of escaped strings, in the set's iteration order.
     */
    private void appendListDefaultValues(StringBuilder sb, Set<PropertyValueItem> defaultValues)
    {
        sb.append("[");
        boolean isFirstValue = true;
        for (PropertyValueItem i : defaultValues)
        {
            if (isFirstValue)
                isFirstValue = false;
            else
                sb.append(", ");

            sb.append("\"").append(getJSONEscapedStringValue(i.getListValue())).append("\"");
        }
        sb.append("]");
    }

    /**
     * In the old format the values are written as a plain string array. In the new format each
     * value becomes an object that also carries the category at the same depth, so values [A, A1]
     * with categories [Region, Site] give [{"category" :"Region","value" :"A"}, {"category"
     * :"Site","value" :"A1"}]. The categories list must be at least as long as the values list.
     */
    private void appendHierarchyDefaultValues(StringBuilder sb, List<String> values, List<String> categories, boolean newPayload)
    {
        sb.append("[");
        boolean isFirstValue = true;
        int depth = 0;
        for (String value : values)
        {
            if (isFirstValue)
                isFirstValue = false;
            else
                sb.append(", ");

            if (newPayload)
            {
                sb.append("{");
                sb.append("\"category\" :");
                sb.append("\"").append(getJSONEscapedStringValue(categories.get(depth))).append("\"");
                sb.append(",");
                sb.append("\"value\" :");
            }

            sb.append("\"").append(getJSONEscapedStringValue(value)).append("\"");
            if (newPayload)
                sb.append("}");
            ++depth;
        }
        sb.append("]");
    }

    /**
     * null becomes an empty string; anything else is turned into text and escaped by json-simple,
     * which escapes quotes, backslashes and control characters so the value can sit inside a JSON
     * string.
     */
    private String getJSONEscapedStringValue(Object object)
    {
        return object == null ? "" : JSONObject.escape(object.toString());
    }

    @Override
    public List<String> getBuiltInResponseChoiceTexts(long messagePanelId)
    {
        return messagePanelDAO.getBuiltInResponseChoiceTexts(messagePanelId);
    }
}
