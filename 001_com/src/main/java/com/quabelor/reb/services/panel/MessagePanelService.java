package com.quabelor.reb.services.panel;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.panel.BridgeTypeSetting;
import com.quabelor.reb.client.panel.FormHandlingOptionSection;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.MessagePanelConferenceSetting;
import com.quabelor.reb.client.panel.MessagePanelDeviceFilter;
import com.quabelor.reb.client.panel.MessagePanelEmailInitiation;
import com.quabelor.reb.client.panel.MessagePanelHandlingOption;
import com.quabelor.reb.client.panel.MessagePanelRecipient;
import com.quabelor.reb.client.panel.MessagePanelSenderOverrides;
import com.quabelor.reb.client.panel.PanelSection;
import com.quabelor.reb.client.panel.PanelSectionItem;
import com.quabelor.reb.client.panel.PanelSectionType;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.system.GlobalSystemMessagePanel;
import com.quabelor.reb.client.system.GlobalSystemMessageType;
import com.quabelor.reb.client.system.SystemMessagePanel;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.client.system.SystemPanelSection;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.deploy.ApplicationMessageHeader;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service contract for message panels (forms) and their sections, recipients, device filter,
 * sender overrides, email initiation and handling option.
 */
public interface MessagePanelService {

	public MessagePanel retrieveMessagePanelById(long messagePanelId);
	public MessagePanel retrieveMessagePanelByUuid(String uuid);
	public String getMessagePanelNameById(long messagePanelId);
	public String getMessagePanelDescriptionById(long messagePanelId);
	public void deleteMessagePanelById(long messagePanelId);
	public MessagePanel createOrUpdateMessagePanel(Person person, MessagePanel messagePanel) throws ValidationException;

	public List<MessagePanel> getPanelsByAppId(long applicationId, long organizationId);
	public int getPanelCountByOrgId(long organizationId);
	public boolean isPanelPermittedForPerson(Person person, long messagePanelId);
	public List<MessagePanel> getPermittedPanelsFor(Person person, long applicationId);

	/**
	 * Pos gives the section's position within the panel.
	 */
	public void saveOrUpdateSection(PanelSection section, short pos);
	/**
	 * The server-side validator adds a name-in-use error when this returns false.
	 */
	public boolean isMessagePanelNameUnique(MessagePanel messagePanel);
	public List<PanelSection> getPanelSections(long appId, long panelId);
	public List<PanelSection> getPanelCustomSections(long panelId);
	public List<SystemPanelSection> getSystemPanelCustomSections(long organizationId);
	public FormHandlingOptionSection getHandlingPanelSection(long messagePanelId);
	public boolean hasSection(long messagePanelId, PanelSectionType type);
	/**
	 * Retrieves a list of properties for a particular message panel that are
	 * eligible to be associated or used by text message template designer.
	 * List of properties should be returned in order configured in form.
	 * 
	 * @param messagePanelId message panel ID
	 * @return List of properties
	 */
	public List<Property> retrievePropertiesForTextMessageDesigner(long messagePanelId);

	/**
	 * Get all message panel section items selectable by the designer for text output
	 * @param messagePanelId
	 * @return List of Section Items
	 */
	public List<PanelSectionItem> retrievePanelSectionItemsForTextMessageDesigner(long messagePanelId);

	/**
	 * Retrieves a list of properties for a particular message panel that can be 
	 * added to the template for conditions or rules.
	 * 
	 * @param messagePanelId
	 * @return List of properties
	 */
	public List<Property> retrieveAvailablePropertiesForAdd(long messagePanelId);
	/**
	 * The section and row uuid narrow the check to one text message row. Use
	 * isPropertyInUseByEmailInitiation when that match is not possible.
	 */
	public boolean isPropertyInUseByPresentation(Property property, PanelSection textMessageSection, GwtFriendlyUuid textMessageRowUuid);
	public boolean isPanelInUseByPresentation(PanelSection section);
	public Presentation getPresentationById(long presentationId);
	public boolean doesMessagePanelHaveSectionType(final long messagePanelId, final short sectionType);
	/**
	 * The order of the ids in the list gives the new panel order.
	 */
	public void updateMessagePanelOrder(List<Long> messagePanelIds);

	/**
	 * Retrieves a message panel by name and organization id
	 * 
	 * @param messagePanelName
	 * @param orgId
	 */
	public MessagePanel retrieveMessagePanelByName(String messagePanelName, Long orgId);
	
	/**
	 * Retrieves a list of message recipients for a particular message panel
	 * @param messagePanelId 
	 * @return List<Recipient>
	 */
	public List<Recipient> getRecipientsForMessagePanel(long messagePanelId);

	/**
	 * Retrieves a map of message recipients for a particular message panel
	 * @param messagePanelId 
	 * @return Map<Recipient, MessagePanelRecipient>
	 */
	public Map<Recipient, MessagePanelRecipient> getRecipientsMapForMessagePanel(long messagePanelId);
	
	/**
	 * Returns true if a message panel is editable (active) and its corresponding application is also active
	 * @param messagePanelId
	 */
	public boolean isPanelAndApplicationActive(long messagePanelId);
	/**
	 * Retrieves collapse flag (on or off) for a sub section in panel 
	 * 
	 * @param panelSectionUuid GwtFriendlyUuid
	 * @return boolean
	 */
	public boolean getCollapseFlag(GwtFriendlyUuid panelSectionUuid);
	/**
	 * Saves recipients to MessagePanelRecipients table
	 * @param recipientIds List<MessagePanelRecipient>
	 * @param messagePanelId long
	 * @param uuid GwtFriendlyUuid
	 */
	public void saveMessagePanelRecipients(List<MessagePanelRecipient> recipientIds, long messagePanelId, GwtFriendlyUuid uuid);
	/**
	 * Retrieves an application name by applicationId
	 * @param appId
	 */
	public String retrieveApplicationName(long appId);
	/**
	 * Retrieve the full section from the DB with properties set.
	 */
	public PanelSection populateHandlingSectionProperties(PanelSection section);
	/**
	 * Retrieves the recipients with the given ids
	 * @param recipientIds
	 * @return List<Recipient>
	 */
	public List<Recipient> getRecipientsByIds(Collection<Long> recipientIds);

	/**
	 * Retrieves the device filter for a particular message panel
	 * @param messagePanelId 
	 * @return MessagePanelDeviceFilter
	 */
	public MessagePanelDeviceFilter retrieveDeviceFilterByMessagePanelId(long messagePanelId);
	/**
	 * Saves the device filter for the specified message panel
	 * 
	 * @param deviceFilter the device filter
	 */
	public void saveMessagePanelDeviceFilter(MessagePanelDeviceFilter deviceFilter);
	/**
	 * Checks the deployability of a message panel and returns true if the panel
	 * has all minimum required associations in order to deploy an application.
	 * 
	 * @param messagePanelId message panel id
	 */
	boolean isMessagePanelDeployable(long messagePanelId);
	/**
	 * Saves all relevent panel info for a panel (includes sections, device filter, sender overrides, bridge type, handling option)
	 * @param messagePanelId message panel id
	 * @param sectionRows   list of all sections
	 * @param deviceFilterToSave Device Filter
	 * @param senderOverrides sender overrides object
	 * @param bridgeTypeSetting bridge type to save
	 * @param handlingOption handling option
	 * @throws ValidationException if validation fails
	 */
	public void savePanelSections(final long messagePanelId,
			final List<PanelSection> sectionRows,
			final DeviceFilter deviceFilterToSave,
            final MessagePanelSenderOverrides senderOverrides,
            final BridgeTypeSetting bridgeTypeSetting,
            final MessagePanelHandlingOption handlingOption)
			throws ValidationException;
	
	/**
	 * These look up subscription domain names tied to the panel, one property, a list of
	 * properties, or a section. The live variant is limited to live domains.
	 */
	public List<String> getSubscriptionDomainNamesByMessagePanelIdAndProperties(long messagePanelId, List<Long> propertyIds);
	public List<String> getSubscriptionDomainNamesByMessagePanelIdAndProperty(long messagePanelId, long propertyId);
	public List<String> getSubscriptionDomainNamesByPanelSection(PanelSection section);
	public List<SubscriptionDomain> getSubscriptionDomainsByMessagePanelId(long messagePanelId);
	public List<String> getSubscriptionDomainNamesByMessagePanelId(long messagePanelId);
	public List<String> getLiveSubscriptionDomainNamesByMessagePanelId(long messagePanelId);
	
	/**
	 * Retrieves sender overrides for specified form
	 * @param messagePanelId message panel id
	 * @return sender overrides object for form
	 */
	public MessagePanelSenderOverrides retrieveSenderOverrides(final long messagePanelId);

	public SystemMessagePanel retrieveSystemMessagePanelByType(SystemMessageType systemType);
	public GlobalSystemMessagePanel retrieveGlobalSystemMessagePanelByType(GlobalSystemMessageType systemType);
	/**
	 * Global system panels are not scoped to an organisation, unlike system panels by type.
	 */
	public List<GlobalSystemMessagePanel> retrieveGlobalSystemMessagePanels(); 

	public void saveMessagePanelEmailInitiation(MessagePanelEmailInitiation messagePanelEmailInitiation);

	public MessagePanelEmailInitiation getEmailInitiationByPanelId(long messagePanelId); 

	/**
	 * The panel code is matched case-insensitively within the organisation. Returns null when
	 * nothing matches.
	 */
	public MessagePanelEmailInitiation getEmailInitiationByPanelCode(String messagePanelCode, long orgId);

	/**
	 * The argument must be a string form that GwtFriendlyUuid accepts.
	 */
	public MessagePanelEmailInitiation getEmailInitiationById(String uuidString);

	public MessagePanelConferenceSetting retrieveConferenceSetting(long messagePanelId);
	
	/**
	 * Use this instead of {@link #isPropertyInUseByPresentation(Property, PanelSection, GwtFriendlyUuid)}
	 * if you can't match and/or separate out email initiation properties by section and uuid.
	 * @param messagePanelId
	 * @param property
	 */
	boolean isPropertyInUseByEmailInitiation(long messagePanelId, Property property);
	
	public boolean isPanelInUseByEmailInitiation(PanelSection section);

	/**
	 * Keyed by a Long id, each mapped to the panel's MessagePanelRecipient row.
	 */
	public Map<Long, MessagePanelRecipient> getMessagePanelRecipientsMap(Long messagePanelId);
	
	/** 
	 * Adds a uuid value to any Message Panels that are missing a uuid value. 
	 * It is important to use a small batchSize 
	 * because it can have a large impact on load and performance.
	 * @param batchSize, number of uuids to create
	 * @return number of Message Panels updated with uuids
	 */
	int addUuidToMessagePanels(final int batchSize);
	
	/**
	 * Counts the number of message panels that don't yet have a unique identifier
	 * @return count
	 */
	int countMessagePanelsWithoutUuids();

	public int getGeneralFillCount(long orgId);
	
	/**
	 * Adds callback settings for the panel with the given code and organisation to the header.
	 */
	public void injectCallbackConfiguration(ApplicationMessageHeader header, String messagePanelCode, long orgId);
		
	public MessagePanelHandlingOption getHandlingOptionByPanelId(long messagePanelId);
	
	public void saveMessagePanelHandlingOption(MessagePanelHandlingOption handlingOption);

	/**
	 * Meant to reject a panel id from another organisation. Callers should not rely on a return
	 * value.
	 */
	public void ensureFormBelongsToOrg(long messagePanelId, long orgId);

	public Organization getOrganizationByMessagePanelId(long messagePanelId);

	public void addSystemPanels(Set<OrgLanguage> orglangs);

	/**
	 * When includeSystemFields is true, system fields are included in the sample alongside the
	 * form's own fields.
	 */
	public String getSamplePayloadForForm(long messagePanelId, String language,
			boolean includeSystemFields);
	
	List<String> getBuiltInResponseChoiceTexts(long messagePanelId);
}
