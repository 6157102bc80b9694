/*
 * Starts a phone call-out that records a spoken phrase for a company and keeps the stored resource
 * records in step with it. startVoiceRecording validates the request and finds the resource detail
 * for the company, event domain and phrase, creating it when absent. It then reads the current
 * recording version for the chosen language and asks the notification service to place the call.
 * Only when the resource was newly created does it also persist a voice message, whose dependency
 * comes from the call-out's event id, the recording source or the company. The collaborating
 * services are injected through setters and must be set before a recording is started.
 */
package com.quabelor.reb.services.panel;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.messaging.VoiceMessage;
import com.mitebex.apex.model.messaging.VoiceMessageDependencyType;
import com.mitebex.apex.model.messaging.VoiceMessageImpl;
import com.mitebex.apex.model.resource.ResourceItem;
import com.mitebex.apex.model.resource.ResourceItemDetail;
import com.mitebex.apex.model.resource.ResourceItemType;
import com.mitebex.apex.services.ResourceServiceImpl;
import com.mitebex.apex.services.messaging.VoiceMessageService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.node.ResourceService;
import com.mitebex.apex.services.view.PersonService;
import com.quabelor.reb.client.panel.AddVoiceRecordingDTO;
import com.quabelor.reb.client.panel.RecordingSource;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.NullUtil;

import java.util.Iterator;
import java.util.Set;

public class VoiceInteractionServiceImpl implements VoiceInteractionService
{
	/**
	 * Collaborators injected through the setters below; startVoiceRecording calls resourceService,
	 * personService and notificationService on every valid request, and voiceMessageService when a
	 * new resource is created.
	 */
	VoiceMessageService voiceMessageService;
	ResourceService	resourceService;
	NotificationService notificationService;
	PersonService personService;

	/**
	 * The validator used for voice recording.
	 */
	AddVoiceRecordingServerSideValidator voiceRecordingValidator;

	/**
	 * Returns the version of the existing recording in the selected language, or -1 when none
	 * matches. Validation runs first, so an invalid DTO throws ValidationException carrying its
	 * results before any lookup, persistence or call-out happens.
	 */
	@Override
	public long startVoiceRecording(long loggedInUserId, long companyId, AddVoiceRecordingDTO recordingDto) throws ValidationException
	{
		// A new validator is built on each call and stored in the field, replacing whatever the
		// field held before.
		this.voiceRecordingValidator = new AddVoiceRecordingServerSideValidator();
		ValidationResults results = voiceRecordingValidator.validateVoiceRecording(recordingDto);
		if (results.hasErrors())
		{
			ValidationException ex = new ValidationException();
			ex.setValidationResults(results);
			throw ex;
		}

		String phrase = recordingDto.getName();
		String language = recordingDto.getSelectedLanguage();
		String eventDomain = recordingDto.getEventDomain();
		String description = recordingDto.getDescription();
		// The DTO must carry a selected device, since its id is read here without a null check.
		long deviceId = recordingDto.getSelectedDevice().getId();

		// The lookup key is company, event domain and phrase; a null result means no resource
		// exists for this phrase yet.
		ResourceItemDetail resourceDetail = resourceService.getResourceDetail(companyId, eventDomain, phrase);

		boolean createVoiceMsg = false;

		// A missing resource is created and persisted, and flagged so a voice message is written
		// after the call-out. An existing one only has its description updated and is reattached,
		// and no voice message is created for it.
		if (resourceDetail == null ) {
			resourceDetail = createResourceItemDetail(phrase, description, companyId, eventDomain, recordingDto.isRuntime());
			createVoiceMsg = true;
		} else {
			resourceDetail.setDescription(description);
			resourceService.attachResourceItemDetail(resourceDetail);
		}

		Long resourceId = resourceDetail.getId();

		// check if the recording exists for the current language, and if so record what the 
		// current version is, otherwise use -1
		long version = getRecordingVersionForLanguage(resourceDetail.getItems(), language);

		Person loggedInUser = personService.getPerson(loggedInUserId);
		// Runtime recordings speak the free-text prompt, cleaned by NullUtil.nullCleanString,
		// while other recordings speak the phrase itself. For example, a runtime DTO with prompt
		// "Press one" calls out with that prompt, not its name.
		String phraseForCallout = recordingDto.isRuntime() ? NullUtil.nullCleanString(recordingDto.getTextPrompt()) : phrase;

		// The resource id is passed as a string. The returned event id is needed as the dependency
		// id of runtime voice messages, which is why the voice message is created only after this
		// call.
		long eventId = notificationService.initiatePhoneRecordingCallOut(loggedInUser, deviceId, resourceId.toString(), language, false, companyId, eventDomain, false, 
				true, phraseForCallout);

		if (createVoiceMsg) {
			// a newly created recording also gets a persisted voice message tied to its dependency
			createVoiceMessage(phrase, companyId, eventDomain, language, recordingDto, eventId);
		}

		return version;
	}

	public VoiceMessageService getVoiceMessageService()
	{
		return voiceMessageService;
	}

	public void setVoiceMessageService(VoiceMessageService voiceMessageService)
	{
		this.voiceMessageService = voiceMessageService;

	}

	public ResourceService getResourceService()
	{
		return resourceService;
	}

	public void setResourceService(ResourceService resourceService)
	{
		this.resourceService = resourceService;
	}

	public NotificationService getNotificationService()
	{
		return notificationService;
	}

	public void setNotificationService(NotificationService notificationService)
	{
		this.notificationService = notificationService;
	}

	public PersonService getPersonService()
	{
		return personService;
	}

	public void setPersonService(PersonService personService)
	{
		this.personService = personService;
	}

	/**
	 * Returns the version of the first item whose resource set's voice language equals the given
	 * language ignoring case, so "EN" matches "en". It returns -1 when language is null or nothing
	 * matches.
	 */
	private long getRecordingVersionForLanguage(Set<ResourceItem> set, String language) {
		long version = -1;
		Iterator<ResourceItem> iterator = set.iterator();
		while(iterator.hasNext()) {
			ResourceItem item = iterator.next();
			if (language!=null && language.equalsIgnoreCase(item.getResourceSet().getVoiceLanguage())) {
				version = item.getVersion();
				break;
			}
		}
		return version;
	}

	/**
	 * Dependency rules: a runtime RESPONSE_CHOICE source links to the source id, and a runtime
	 * REB_SCENARIO source links to the event id. Any other runtime case, including a null source,
	 * becomes EVENT with the event id. Non-runtime messages become ORGANIZATION with the company
	 * id.
	 */
	private VoiceMessage createVoiceMessage(String phrase, long companyId, String eventDomain, String language, AddVoiceRecordingDTO recordingDto, long eventId) {
		VoiceMessage voiceMsg = new VoiceMessageImpl(phrase, companyId, eventDomain, language);
		if (recordingDto.isRuntime()) {
			RecordingSource source = recordingDto.getRecordingSource();
			if (source != null && source.getType() == RecordingSource.Type.RESPONSE_CHOICE) {
				voiceMsg.setDependencyType(VoiceMessageDependencyType.REB_RESPONSE_CHOICE.getName());
				voiceMsg.setDependencyId(recordingDto.getRecordingSource().getSourceId());
			} else if (source != null && source.getType() == RecordingSource.Type.REB_SCENARIO) {
				voiceMsg.setDependencyType(VoiceMessageDependencyType.REBSCENARIO.getName());
				voiceMsg.setDependencyId(eventId);
			} else {
				voiceMsg.setDependencyType(VoiceMessageDependencyType.EVENT.getName());
				voiceMsg.setDependencyId(eventId);
			}
		} else { // saved permanently against the org
			voiceMsg.setDependencyType(VoiceMessageDependencyType.ORGANIZATION.getName());
			voiceMsg.setDependencyId(companyId);
		}
		// The instance returned by attachVoiceMessage replaces the local one, and that instance is
		// what gets persisted and returned.
		voiceMsg = getVoiceMessageService().attachVoiceMessage(voiceMsg);
		getVoiceMessageService().persistVoiceMessage(voiceMsg);
		return voiceMsg;
	}

	/**
	 * Builds a PHRASE-type detail whose resource identifier is derived from the phrase by
	 * buildRecordingFileName. The transient flag mirrors the runtime flag. The detail is persisted
	 * here, before the caller reads its id.
	 */
	private ResourceItemDetail createResourceItemDetail(String phrase, String description, long companyId, String eventDomain, boolean isRuntime) {
		ResourceItemDetail resourceDetail = resourceService.createResourceItemDetail();
		resourceDetail.setRecordingPhrase(phrase);
		resourceDetail.setResourceItemType(ResourceItemType.PHRASE);
		resourceDetail.setDescription(description);
		resourceDetail.setResourceIdentifier(ResourceServiceImpl.buildRecordingFileName(phrase));
		resourceDetail.setEventDomain(eventDomain);
		resourceDetail.setOrgId(companyId);
		resourceDetail.setTransient(isRuntime);
		getResourceService().persistResourceItemDetail(resourceDetail);
		return resourceDetail;
	}
}
