/*
 * Stores and edits a message panel's scenarios, and keeps each panel's scenario order numbers
 * consecutive when a scenario is added, moved or deleted. Saving runs the scenario validator
 * first, then writes the scenario, then its optional device filter, option handling and sender
 * overrides, each keyed by the scenario uuid. For every option the user could not see, the edit
 * keeps the value already stored rather than the value sent from the form. Default attachments
 * live in storage under a path built from the panel and scenario ids, and can be listed with
 * download links, cloned for a notification, or removed with the scenario. Most other methods hand
 * their work straight to the DAOs, and all collaborators are injected through setters.
 */
package com.quabelor.reb.services.scenario;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.services.node.ResourceService;
import com.mitebex.apex.services.node.VoiceMailOptions;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.deploy.DeviceName;
import com.quabelor.reb.client.deploy.DeviceNameGroup;
import com.quabelor.reb.client.deploy.OptionHandling;
import com.quabelor.reb.client.deploy.SenderOverrides;
import com.quabelor.reb.client.panel.DeviceGroupType;
import com.quabelor.reb.client.panel.PanelSection;
import com.quabelor.reb.client.panel.PanelSectionItem;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.reporting.EventAttachmentDTO;
import com.quabelor.reb.client.scenario.RebScenario;
import com.quabelor.reb.client.scenario.RebScenarioDevice;
import com.quabelor.reb.client.scenario.RebScenarioDeviceFilter;
import com.quabelor.reb.client.scenario.RebScenarioDeviceGroup;
import com.quabelor.reb.client.scenario.RebScenarioOptionHandling;
import com.quabelor.reb.client.scenario.RebScenarioPermission;
import com.quabelor.reb.client.scenario.RebScenarioPropertyValue;
import com.quabelor.reb.client.scenario.RebScenarioSenderOverrides;
import com.quabelor.reb.client.scenario.RebScenarioVoiceMailOption;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.UuidGeneratorHelper;
import com.quabelor.reb.services.deploy.ApplicationMessageUtil;
import com.quabelor.reb.services.panel.MessagePanelService;
import com.quabelor.services.AttachmentStorageService;
import com.quabelor.services.FileDetail;
import com.quabelor.userupload.UploadPathing;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RebScenarioServiceImpl implements RebScenarioService {
	
	 /**
	  * Used only to log a storage failure while listing default attachments.
	  */
	 private static final FormattedLogging LOGGER = FormattedLogging.getLogger(RebScenarioServiceImpl.class);

	
	/**
	 * Collaborators are injected through the setters below, as there is no constructor; any method
	 * reaching one that was never set fails with a NullPointerException.
	 */
	private RebScenarioDAO rebScenarioDAO;
	private RebScenarioDeviceFilterDAO rebScenarioDeviceFilterDAO;
	private RebScenarioPermissionDAO rebScenarioPermissionDAO;
	private RebScenarioOptionHandlingDAO rebScenarioOptionHandlingDAO;
	private RebScenarioSenderOverridesDAO rebScenarioSenderOverridesDAO;
	private MessagePanelService messagePanelService;
	private ResourceService resourceService;
	private OrganizationService organizationService;
	private AttachmentStorageService attachmentStorageService;
	
	
	/**
	 * The validator is built with a reference to this service and is created with the instance,
	 * before any setter has run.
	 */
	private final RebScenarioServerSideValidator validator = new RebScenarioServerSideValidator(this);
	
	@Override
	public List<RebScenario> retrieveRebScenarios(long panelId){
		return rebScenarioDAO.retrieveRebScenarios(panelId);
	}
	
	@Override
	public List<RebScenario> retrieveRebScenariosForUser(long panelId, Person person) {
		// Role ids come from the permission DAO, so the scenario query can match permissions given
		// to the person directly or through their roles.
		List<Long> roleIdList = rebScenarioPermissionDAO.getRoleIds(person);
		return rebScenarioDAO.retrieveRebScenariosForUser(panelId, person.getId(), roleIdList);
	}
	
	@Override
	public void createOrUpdateRebScenario(RebScenario scenario) throws ValidationException{
		// Validation runs before any lookup or write, so an invalid scenario leaves storage
		// untouched and the caller receives every collected error in one exception.
		ValidationResults results = validator.validateScenario(scenario);
		if (results.hasErrors()){
			ValidationException ex = new ValidationException();
			ex.setValidationResults(results);
			throw ex;				
		}
		RebScenario existingScenario = rebScenarioDAO.getById(scenario.getUuid());
		// Holds the panel's current highest order number, for example 4 when scenarios are ordered
		// 1 to 4.
		short order = rebScenarioDAO.getMaxRebScenarioOrderNum(scenario.getMessagePanelId());
		if(existingScenario == null) {
			// A new scenario goes to the end: with a maximum of 4 it gets order 5. It also copies
			// the panel's general fill count, which an update leaves as it is.
			order++;
			scenario.setOrder(order);
			int generalFillCount = messagePanelService.getGeneralFillCount(scenario.getMessagePanelId());
			scenario.setGeneralFillCount(generalFillCount);
		} else {
			// An existing scenario keeps the order it was sent with, unless that order is
			// negative. In that case it takes the current maximum without incrementing it.
			if(scenario.getOrder() < 0) {
				scenario.setOrder(order);
			}
		}
		rebScenarioDAO.saveOrUpdate(scenario);
	}
	
	@Override
	public void createOrUpdateRebScenario(RebScenario scenario, DeviceFilter deviceFilter, OptionHandling optionHandling, 
			SenderOverrides senderOverrides, boolean isNew, long orgId) throws ValidationException {

		// Recording phrases are handled before the scenario is saved. For a new scenario each
		// non-empty phrase is replaced by the value returned from copying the resource. For an
		// existing one the phrase is left as it is and its recording is converted for scenario
		// use.
		if(scenario.getPropertyValues() != null){
			for(RebScenarioPropertyValue value : scenario.getPropertyValues()){
				if(!StringUtility.isEmptyString(value.getRecordingPhrase())){
					if(isNew){
						value.setRecordingPhrase(resourceService.copyResourceForRebScenarios(value.getRecordingPhrase()));
					}else{
						resourceService.convertRuntimeRecordingToScenarioUsage(value.getRecordingPhrase());
					}
				}	
			}
		}

		// The scenario is saved before its child records, so a validation failure on the scenario
		// stops before any child is written. A failure in option handling only comes after the
		// scenario and device filter have already been passed to their DAOs.
		createOrUpdateRebScenario(scenario);
		
		// Child records are keyed by the scenario uuid and are skipped if it is null. Each one is
		// written only when its argument is non-null, so a null argument leaves any stored record
		// unchanged.
		if(scenario.getUuid() != null){
			if(deviceFilter != null){
				createOrUpdateRebScenarioDeviceFilter(scenario.getUuid(), deviceFilter);
			}
						
			if(optionHandling != null){
				createOrUpdateRebScenarioOptionHandling(scenario.getUuid(), optionHandling);
			}
			
			if(senderOverrides != null){
				createOrUpdateRebScenarioSenderOverrides(scenario.getUuid(), senderOverrides);
			}
			
		}
		
	}
	
	@Override
	public void updateScenarioOrder(RebScenario scenario, short newPosition) {
		
		short max;
		short min;
		
		// The affected order range lies between the old and new positions. Moving from 2 to 5
		// gives min 2 and max 5, and moving from 5 to 2 gives the same range.
		if(newPosition > scenario.getOrder()) {
			max = newPosition;
			min = scenario.getOrder();
		} else {
			max = scenario.getOrder();
			min = newPosition;
		}
		
		List<RebScenario> allScenarios = rebScenarioDAO.retrieveRebScenarios(scenario.getMessagePanelId());
		
		for (final RebScenario rebScenario : allScenarios) {
		
			// The moved scenario, matched by id, and any scenario outside the range keep their
			// order.
			if(rebScenario.getId().equals(scenario.getId()) || (rebScenario.getOrder() < min || rebScenario.getOrder() > max)) {
				continue;
			}
			
			// Moving up, from 5 to 2, shifts the scenarios at 2, 3 and 4 down the list to 3, 4 and
			// 5. The one at the target position counts because the old order is greater than the
			// new.
			if(newPosition < rebScenario.getOrder() || (newPosition == rebScenario.getOrder() && scenario.getOrder() > newPosition)) {

				short currentOrder = rebScenario.getOrder();
				currentOrder++;
				rebScenario.setOrder(currentOrder);
				rebScenarioDAO.mergeRebScenario(rebScenario);

			} else if(newPosition > rebScenario.getOrder() || (newPosition == rebScenario.getOrder() && scenario.getOrder() < newPosition)) {

				short currentOrder = rebScenario.getOrder();
				currentOrder--;
				rebScenario.setOrder(currentOrder);
				rebScenarioDAO.mergeRebScenario(rebScenario);
				
			}
		}
		
		// The moved scenario takes its new position only after the others have been shifted, so
		// the panel's orders stay a consecutive run.
		scenario.setOrder(newPosition);
		rebScenarioDAO.mergeRebScenario(scenario);
		
	}
	
	@Override
	public RebScenarioDAO getRebScenarioDAO() {
		return rebScenarioDAO;
	}

	@Override
	public void setRebScenarioDAO(RebScenarioDAO rebScenarioDAO) {
		this.rebScenarioDAO = rebScenarioDAO;
	}

	@Override
	public void deleteScenario(GwtFriendlyUuid scenarioUuid) {
		
		// The uuid must name a stored scenario, because its order and panel id are read from the
		// result with no null check.
		RebScenario toDelete = rebScenarioDAO.getById(scenarioUuid);
		short toDeleteOrder = toDelete.getOrder();
		
		List<RebScenario> allScenarios = rebScenarioDAO.retrieveRebScenarios(toDelete.getMessagePanelId());
		
		for (final RebScenario oneScenario : allScenarios) {
			
			short currentOrder = oneScenario.getOrder();
			
			// Every scenario ordered after the deleted one moves up by one. Deleting order 3 from
			// 1 to 5 turns 4 and 5 into 3 and 4.
			if(currentOrder > toDeleteOrder) {
				
				currentOrder--;
				oneScenario.setOrder(currentOrder);
				rebScenarioDAO.mergeRebScenario(oneScenario);
				
			}
			
		}
		
		// The panel id and uuid read earlier are still used after the row is deleted, to find the
		// organization and remove the scenario's default attachment files from storage.
		rebScenarioDAO.deleteScenario(scenarioUuid);
		Organization org = messagePanelService.getOrganizationByMessagePanelId(toDelete.getMessagePanelId());
		ApplicationMessageUtil.deleteDefaultAttachments(toDelete.getMessagePanelId(), scenarioUuid.getUuid(), org, attachmentStorageService);
		
	}

	@Override
	public RebScenario getScenarioById(GwtFriendlyUuid scenarioId) {
		return rebScenarioDAO.getById(scenarioId);
	}

	@Override
	public boolean isScenarioNameUnique(RebScenario scenario) {
		return rebScenarioDAO.isScenarioNameUnique(scenario);
	}
	
	@Override
	public RebScenarioDeviceFilter retrieveDeviceFilterByScenarioId(GwtFriendlyUuid scenarioId) {
		return rebScenarioDeviceFilterDAO.retrieveDeviceFilterByScenarioId(scenarioId);
	}

	@Override
	public RebScenarioOptionHandling retrieveOptionHandlingByScenarioId(GwtFriendlyUuid scenarioId) {
		return rebScenarioOptionHandlingDAO.retrieveOptionHandlingByScenarioId(scenarioId);
	}

	@Override
	public RebScenarioSenderOverrides retrieveSenderOverridesByScenarioId(GwtFriendlyUuid scenarioId) {
		return rebScenarioSenderOverridesDAO.retrieveSenderOverridesByScenarioId(scenarioId);
	}
	
	private void createOrUpdateRebScenarioDeviceFilter(GwtFriendlyUuid scenarioId, DeviceFilter deviceFilter) throws ValidationException {
		
		// Updates the stored filter if one exists, or starts a new one for this scenario.
		RebScenarioDeviceFilter rebScenarioDeviceFilter = retrieveDeviceFilterByScenarioId(scenarioId);
		if(rebScenarioDeviceFilter == null){
			rebScenarioDeviceFilter = new RebScenarioDeviceFilter(scenarioId);
		}

		Map<Long, Boolean> storedDevices = deviceFilter.getStoredDeviceIds();
		
		Set<RebScenarioDevice> devices = new HashSet<>();
		for(Map.Entry<String, DeviceName> d : deviceFilter.getAvailableDevices().entrySet()){
			boolean selected = false;
			// A device hidden from the user keeps its stored selection when it has one. Visible
			// devices, and hidden ones never stored, take the flag sent from the form. For
			// example, a hidden device stored as selected stays selected even if the form sent
			// false.
			if(!d.getValue().isVisible() && storedDevices.containsKey(d.getValue().getId())){
				selected = storedDevices.get(d.getValue().getId());
			}else{
				selected = d.getValue().isSelected();
			}
			devices.add(new RebScenarioDevice(d.getValue().getId(), selected));
		}
		// The entity's collection is cleared and refilled in place rather than replaced with a new
		// set.
		rebScenarioDeviceFilter.getDevices().clear();
		rebScenarioDeviceFilter.getDevices().addAll(devices);

		
		Set<RebScenarioDeviceGroup> deviceGroups = new HashSet<>();
		for(Map.Entry<String, DeviceNameGroup> d : deviceFilter.getAvailableDeviceGroups().entrySet()){
			// Each group name must match a DeviceGroupType constant exactly, or valueOf throws
			// IllegalArgumentException.
			deviceGroups.add(new RebScenarioDeviceGroup(DeviceGroupType.valueOf(d.getValue().getName()), d.getValue().isSelected()));
		}
		rebScenarioDeviceFilter.getDeviceGroups().clear();
		rebScenarioDeviceFilter.getDeviceGroups().addAll(deviceGroups);
		
		rebScenarioDeviceFilterDAO.createOrUpdateRebScenarioDeviceFilter(rebScenarioDeviceFilter);
		
	}
	
	private void createOrUpdateRebScenarioOptionHandling(GwtFriendlyUuid scenarioId, OptionHandling optionHandling) throws ValidationException {

		// Collects the expiration parse error, so the exception is thrown only after every other
		// field has been set.
		ValidationResults validationResults = new ValidationResults();
		
		RebScenarioOptionHandling rebScenarioOptionHandling = retrieveOptionHandlingByScenarioId(scenarioId);		
		
		if(rebScenarioOptionHandling == null){
			rebScenarioOptionHandling = new RebScenarioOptionHandling(scenarioId);
		}
		
		RebScenarioOptionHandling storedOptionHandling = optionHandling.getStoredOptionHandling();
		
		// With no stored options, every field below takes the form value, whether or not it was
		// visible.
		boolean noStoredOptionHandling =  storedOptionHandling == null ? true : false;
				
		// Each option follows one rule: a hidden option keeps its stored value, and a visible one
		// takes the value from the form.
		if(!optionHandling.isBypassPhoneIntroVisible() && !noStoredOptionHandling){
			rebScenarioOptionHandling.setBypassPhoneIntro(storedOptionHandling.isBypassPhoneIntro());
		}else{
			rebScenarioOptionHandling.setBypassPhoneIntro(optionHandling.isBypassPhoneIntro());
		}
		
		if(!optionHandling.isEscalationOverrideVisible() && !noStoredOptionHandling){
			rebScenarioOptionHandling.setEscalationOverride(storedOptionHandling.isEscalationOverride());
		}else{
			rebScenarioOptionHandling.setEscalationOverride(optionHandling.isEscalationOverride());
		}
		
		if(!optionHandling.isOverrideDeviceRestVisible() && !noStoredOptionHandling){
			rebScenarioOptionHandling.setOverrideDeviceRestriction(storedOptionHandling.isOverrideDeviceRestriction());
		}else{
			rebScenarioOptionHandling.setOverrideDeviceRestriction(optionHandling.isOverrideDeviceRest());
		}
		
		if(!optionHandling.isRequirePhonePasswordVisible() && !noStoredOptionHandling){
			rebScenarioOptionHandling.setRequirePhonePassword(storedOptionHandling.isRequirePhonePassword());
		}else{
			rebScenarioOptionHandling.setRequirePhonePassword(optionHandling.isRequirePhonePassword());
		}
		
		if(!optionHandling.isPriorityVisible() && !noStoredOptionHandling){
			rebScenarioOptionHandling.setPriority(storedOptionHandling.getPriority());
		}else{
			// The priority text is upper-cased before lookup, so the form may send it in any case,
			// but it must then name a NotificationPriority constant.
			rebScenarioOptionHandling.setPriority(NotificationPriority.valueOf(optionHandling.getPriority().toUpperCase()));
		}
		
		VoiceMailOptions selectedOption = null;
		// The voice mail choice, retry count and interval come from the form when it sent a choice
		// and it was visible or nothing is stored. Otherwise they come from the stored record. If
		// neither applies, no option is selected and the retry settings stay as they were on the
		// entity.
		if(optionHandling.getVoiceOptions() != null && (optionHandling.isVoiceOptionsVisible() || noStoredOptionHandling)){
			selectedOption = VoiceMailOptions.getValue(optionHandling.getVoiceOptions());
			rebScenarioOptionHandling.setVoicemailNumRetries(optionHandling.getVoicemailNumRetries());
			rebScenarioOptionHandling.setVoicemailRetryInterval(optionHandling.getVoicemailRetryInterval());
		}else if(!noStoredOptionHandling){
			selectedOption = storedOptionHandling.getSelectedVoiceMailOption();
			rebScenarioOptionHandling.setVoicemailNumRetries(storedOptionHandling.getVoicemailNumRetries());
			rebScenarioOptionHandling.setVoicemailRetryInterval(storedOptionHandling.getVoicemailRetryInterval());
		}
		
		Set<RebScenarioVoiceMailOption> options = new HashSet<>();
	
		// Every possible voice mail option is written, and at most the one matching the chosen
		// option is marked selected.
		for(VoiceMailOptions o : optionHandling.getPossibleVoiceOptions()){
			RebScenarioVoiceMailOption option = new RebScenarioVoiceMailOption(o, false);
			if(selectedOption != null && o == selectedOption){
				option.setSelected(true);
			}
			options.add(option);
		}
		
		rebScenarioOptionHandling.getVoiceMailOptions().clear();
		rebScenarioOptionHandling.getVoiceMailOptions().addAll(options);
		
		// The expiration defaults to 3. When the form text does not parse, for example "abc", it
		// stays 3, a MUST_BE_POSITIVE_INTEGER error is recorded, and nothing is saved because the
		// exception is thrown below.
		long expiration = 3;
		if(!optionHandling.isExpirationVisible() && !noStoredOptionHandling){
			expiration = storedOptionHandling.getExpiration();
		}else{
			
			try {
				expiration = Long.parseLong(optionHandling.getExpiration());
			}catch(NumberFormatException e){
				ValidationResult errorResult = new ValidationResult();
				errorResult.addErrorMessage(ValidationMessageKey.MUST_BE_POSITIVE_INTEGER);
				validationResults.addResult(errorResult);
			}
			
		}
		rebScenarioOptionHandling.setExpiration(expiration);

		// The expiration unit always comes from the form, even when the expiration itself was kept
		// from storage.
		rebScenarioOptionHandling.setExpirationUnit(optionHandling.getExpirationUnit());

		if(validationResults.hasErrors()){
			ValidationException validationException = new ValidationException();
			validationException.setValidationResults(validationResults);
			throw validationException;
		}
		
		rebScenarioOptionHandlingDAO.createOrUpdateRebScenarioOptionHandling(rebScenarioOptionHandling);
		
	}
	
	private void createOrUpdateRebScenarioSenderOverrides(GwtFriendlyUuid scenarioId, SenderOverrides senderOverrides) {

		RebScenarioSenderOverrides rebScenarioSenderOverrides = retrieveSenderOverridesByScenarioId(scenarioId);
		
		// A new record has only the scenario id set before the form values are copied in.
		if(rebScenarioSenderOverrides == null){
			rebScenarioSenderOverrides = new RebScenarioSenderOverrides();
			rebScenarioSenderOverrides.setScenarioId(scenarioId);
		}

		// Both values are overwritten from the argument every time, so a null caller id or display
		// name there replaces the stored value.
		rebScenarioSenderOverrides.setCallerId(senderOverrides.getCallerId());
		rebScenarioSenderOverrides.setEmailDisplayName(senderOverrides.getEmailDisplayName());

		rebScenarioSenderOverridesDAO.createOrUpdateScenarioSenderOverrides(rebScenarioSenderOverrides);
		
	}

	@Override
	public long getRebScenarioCount(long messagePanelId) {
		return rebScenarioDAO.getRebScenarioCount(messagePanelId);
	}
	
	public RebScenarioDeviceFilterDAO getRebScenarioDeviceFilterDAO() {
		return rebScenarioDeviceFilterDAO;
	}

	public void setRebScenarioDeviceFilterDAO(RebScenarioDeviceFilterDAO rebScenarioDeviceFilterDAO) {
		this.rebScenarioDeviceFilterDAO = rebScenarioDeviceFilterDAO;
	}

	public void setRebScenarioPermissionDAO(RebScenarioPermissionDAO rebScenarioPermissionDAO) {
		this.rebScenarioPermissionDAO = rebScenarioPermissionDAO;
	}
	
	public RebScenarioPermissionDAO getRebScenarioPermissionDAO() {
		return rebScenarioPermissionDAO;
	}
	
	@Override
	public void addRebScenarioPermission(RebScenarioPermission permission) {
		rebScenarioPermissionDAO.addRebScenarioPermission(permission);		
	}

	public RebScenarioOptionHandlingDAO getRebScenarioOptionHandlingDAO() {
		return rebScenarioOptionHandlingDAO;
	}

	public void setRebScenarioOptionHandlingDAO(RebScenarioOptionHandlingDAO rebScenarioOptionHandlingDAO) {
		this.rebScenarioOptionHandlingDAO = rebScenarioOptionHandlingDAO;
	}

	public RebScenarioSenderOverridesDAO getRebScenarioSenderOverridesDAO() {
		return rebScenarioSenderOverridesDAO;
	}

	public void setRebScenarioSenderOverridesDAO(RebScenarioSenderOverridesDAO rebScenarioSenderOverridesDAO) {
		this.rebScenarioSenderOverridesDAO = rebScenarioSenderOverridesDAO;
	}

	@Override
	public List<RebScenarioPermission> getRebScenarioPermissions(GwtFriendlyUuid rebScenarioId) {
		return rebScenarioPermissionDAO.findPermissionByRebScenarioId(rebScenarioId);
	}

	@Override
	public void saveScenarioPermissions(GwtFriendlyUuid rebScenarioId, Set<RebScenarioPermission> rebScenarioPermissions) {
		rebScenarioPermissionDAO.saveScenarioPermissions(rebScenarioId, rebScenarioPermissions);
	}
	
	public void setMessagePanelService(MessagePanelService messagePanelService) {
		this.messagePanelService = messagePanelService;
	}
	
	public void setOrganizationService(OrganizationService organizationService) {
		this.organizationService = organizationService;
	}
	
	public void setResourceService(ResourceService resourceService) {
		this.resourceService = resourceService;
	}
	
	@Override
	public boolean isPropertyInUseByScenarios(long messagePanelId, long propertyId) {
		// Wraps the single id in a list so the same DAO query used for whole sections can be
		// reused.
		List<Long> propertyIds = new ArrayList<>();
		propertyIds.add(propertyId);
		return rebScenarioDAO.isPropertiesWithScenarioValues(messagePanelId, propertyIds);
	}
	
	@Override
	public boolean isPanelSectionInUseByScenarios(PanelSection section) {
		List<Long> propertyIds = new ArrayList<>();
		// Gathers the property id of every item in the section, so one DAO query decides whether
		// any of them has scenario values.
		for(PanelSectionItem item : section.getItems()){
			propertyIds.add(item.getProperty().getId());
		}
		return rebScenarioDAO.isPropertiesWithScenarioValues(section.getMessagePanelId(), propertyIds);
	}

	@Override
	public String getScenarioNameById(GwtFriendlyUuid scenarioId) {
		final RebScenario scenario = getScenarioById(scenarioId);
		// Returns null when no scenario has this id.
		return scenario == null ? null : scenario.getName();
	}

	@Override
	public List<EventAttachmentDTO> retrieveDefaultAttachments(Long messagePanelId, GwtFriendlyUuid scenarioId) {
		// Passes no user id, so each returned attachment has a null download URL.
		return retrieveDefaultAttachments(messagePanelId, scenarioId, null);
	}
	
	@Override
	public List<EventAttachmentDTO> retrieveDefaultAttachments(final Long messagePanelId, final GwtFriendlyUuid scenarioId, final String encryptedUserId) {
		final List<EventAttachmentDTO> attachments = new ArrayList<>();
		Organization org = messagePanelService.getOrganizationByMessagePanelId(messagePanelId);
		// The trailing slash makes the listed path a directory. Each attachment's relative path is
		// this path plus another slash and the file name.
		final String defaultAttachmentRelativePath = ApplicationMessageUtil.getRelativeDefaultAttachmentsPath(String.valueOf(messagePanelId), scenarioId.toString()) + "/";
		try {
			final List<FileDetail> fileDetails = attachmentStorageService.listAttachments(org, Paths.get(defaultAttachmentRelativePath));
			for (final FileDetail fileDetail : fileDetails) {
				final EventAttachmentDTO attachmentDTO = new EventAttachmentDTO();
				attachmentDTO.setFileName(fileDetail.getFilename());
				attachmentDTO.setFileSizeBytes(fileDetail.getSize());
				// The download URL is null when the encrypted user id is empty.
				attachmentDTO.setDownloadUrl(createDownloadURL(encryptedUserId, messagePanelId.toString(), scenarioId.toString(), fileDetail.getFilename()));
				attachmentDTO.setRelativeFilePath(defaultAttachmentRelativePath + "/" + fileDetail.getFilename());
				attachmentDTO.setFileExists(true);
				attachments.add(attachmentDTO);
			}
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}

		return attachments;
	}

	@Override
	public String copyDefaultAttachmentsForNotification(Long messagePanelId, GwtFriendlyUuid scenarioId, UploadPathing uploadPathing, String filePath) {
		final String relativeDefaultAttachmentPath = ApplicationMessageUtil.getRelativeDefaultAttachmentsPath(String.valueOf(messagePanelId), scenarioId.toString());
		// When no target path is given, a new one is made under the panel with a fresh uuid, for
		// example "/applications/12/<uuid>/" for panel 12.
		String relativeNotificationPath = filePath != null ? filePath : null;
		if (relativeNotificationPath == null) {
			final String uuid = UuidGeneratorHelper.uuid();
			relativeNotificationPath = "/applications/" + messagePanelId + "/" + uuid + "/";
		}
		Organization org = messagePanelService.getOrganizationByMessagePanelId(messagePanelId);
		try {
			// Copies the scenario's whole default attachment directory to the target and returns
			// the target path for the caller to use. A failure is rethrown unchecked with both
			// paths in the message.
			attachmentStorageService.cloneDirectory(org, Paths.get(relativeDefaultAttachmentPath), Paths.get(relativeNotificationPath));
			return relativeNotificationPath;
		} catch (IOException e) {
			throw new RuntimeException("There was a problem in cloning the directory " + relativeDefaultAttachmentPath  + " into " + relativeNotificationPath, e);
		}   
		
	}
	
	private String createDownloadURL(final String encryptedUserId, final String messagePanelId, final String scenarioId, final String fileName) {
		// Without an encrypted user id no link is built, since that id becomes the link's token
		// parameter.
		if(StringUtility.isEmptyString(encryptedUserId)){
			return null;
		}
		final String DOWNLOAD_SERVLET_ENTRY_POINT = "/alarmpoint/gwt/FileDownloadServlet";
		final String FILE_DOWNLOAD_TYPE = "fileDownloadType";
		final String EVENT_ATTACHMENT_DOWNLOAD = "defaultAttachmentDownload";
		final String PARAM_OWNER_ITEM_ID = "ownerItem";
		final String PARAM_MESSAGE_PANEL_ID = "msgPanelId";
		final String PARAM_FILE_NAME = "fname";
		final String PARAM_XSRF_TOKEN = "token";
		
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(DOWNLOAD_SERVLET_ENTRY_POINT).append("?")
			.append(FILE_DOWNLOAD_TYPE).append("=").append(EVENT_ATTACHMENT_DOWNLOAD).append("&")
			.append(PARAM_MESSAGE_PANEL_ID).append("=").append(messagePanelId).append("&")
			.append(PARAM_OWNER_ITEM_ID).append("=").append(scenarioId).append("&")
			.append(PARAM_FILE_NAME).append("=").append(URLEncoder.encode(fileName,"UTF-8")).append("&")
			.append(PARAM_XSRF_TOKEN).append("=").append(encryptedUserId);
		} catch (UnsupportedEncodingException ignore) {
		}
		return sb.toString();
	}

	@Override
	public void deleteOrphanesScenarioPropertyValues(final long panelId) {
		// With no properties returned for the panel the method returns early and makes no DAO
		// call. Otherwise the ids of all returned properties are passed to the DAO together.
		final List<Property> properties = messagePanelService.retrieveAvailablePropertiesForAdd(panelId);
		if (properties.isEmpty()) {
			return;
		}
		final List<Long> propIds = new ArrayList<>();
		for (Property property : properties) {
			propIds.add(property.getId());
		}
		rebScenarioDAO.deleteOrphanesScenarioPropertyValues(panelId, propIds);
	}

	@Override
	public boolean hasScenarioSuperPermission(Person person, GwtFriendlyUuid scenarioId) {
		return rebScenarioPermissionDAO.hasScenarioSuperPermission(scenarioId, person);
	}

	@Override
	public boolean hasBuildApplicationPermission(Person loggedInUser) {
		// Returns true when the user holds either of the two permissions, and false only when both
		// are missing.
		if (!loggedInUser.hasPermission("ability.act.EditApplication") && !loggedInUser.hasPermission("ability.act.DeleteApplication")) {
			return false;
		} else {
			return true;	
		}	
	}

	@Override
	public void addRebScenarioForPerson(GwtFriendlyUuid scenarioId, Person loggedInUser) {
		rebScenarioPermissionDAO.addRebScenarioForPerson(scenarioId, loggedInUser);
	}

	@Override
	public void mergeScenario(RebScenario rebScenario) {
		rebScenarioDAO.mergeRebScenario(rebScenario);
	}

	@Override
	public boolean hasScenarioInitiatorPermission(Long messagePanelId, Person person) {
		return rebScenarioPermissionDAO.hasScenarioInitiatorPermission(messagePanelId, person);
	}

	@Override
	public boolean hasScenarioSpecificInitiatorPermission(final GwtFriendlyUuid scenarioId, final Person loggedInUser) {
		return rebScenarioPermissionDAO.hasScenarioSpecificInitiatorPermission(scenarioId, loggedInUser);
	}

	
	@Override
	public Map<Long, String> getTextPropertyRecordingPhrase(GwtFriendlyUuid scenarioId, List<Long> propertyIds) {
		return rebScenarioDAO.getTextPropertyRecordingPhrase(scenarioId, propertyIds);
	}
	public void setAttachmentStorageService(AttachmentStorageService attachmentStorageService) {
		this.attachmentStorageService = attachmentStorageService;
	}
}
