/*
 * Turns a composed application message (header, property values and response choices) into a
 * stored event or a scheduled event template, and sends events from such templates. For a direct
 * send, the header and properties are validated first. Two token maps are then built: event tokens
 * (recipients, per-language property values, recordings, attachments, sender overrides, other
 * handling options) and event metadata tokens (device filter, metadata options, conference bridge,
 * callbacks, fill count, response choices, preview). The event is added through EventService, and
 * a shared post step writes audit records, settles response choices, may store an email subject
 * and links voice recordings. Conference-bridge events also get a repeating status job from the
 * scheduler, and every collaborator is injected through setters before use.
 */
package com.quabelor.reb.services.deploy;

import com.google.gson.Gson;
import com.mitebex.apex.audit.AlarmPointAuditEvent;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.ProcessAuditEvent;
import com.mitebex.apex.audit.messages.RebEventCreateMessage;
import com.mitebex.apex.audit.messages.ResponseDefinedMessage;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.EventCommodity;
import com.mitebex.apex.component.communication.EventEmailMessage;
import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.component.hub.MessageTransformer;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.event.EventStatus;
import com.mitebex.apex.model.event.EventTemplate;
import com.mitebex.apex.model.event.EventTemplateImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.location.OrganizationStatus;
import com.mitebex.apex.model.messaging.ConferenceBridgeType;
import com.mitebex.apex.model.time.ScheduleFrequency;
import com.mitebex.apex.services.messaging.VoiceMessageService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.ResourceService;
import com.mitebex.apex.services.reportstatus.Callback;
import com.mitebex.apex.services.reportstatus.CallbackType;
import com.mitebex.apex.services.reportstatus.Callbacks;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.type.Priority;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.gwt.group.shared.RecurrenceType;
import com.quabelor.model.integrations.IntegrationOperation;
import com.quabelor.reb.client.deploy.ConferenceBridge;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.deploy.DocumentUpload;
import com.quabelor.reb.client.event.EventResponseChoices;
import com.quabelor.reb.client.panel.FillCountRecipient;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.MessagePanelRecipient;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.panel.RebFillCount;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.client.panel.RuntimeResponseChoice;
import com.quabelor.reb.client.properties.Translation;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.ListUtil;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.panel.MessagePanelService;
import com.quabelor.reb.services.properties.PropertyService;
import com.quabelor.reb.services.scenario.RebScenarioService;
import com.quabelor.reb.util.EventMetadataUtil;
import com.quabelor.scheduler.sdk.SchedulingServiceSdk;
import com.quabelor.scheduler.shared.domain.scheduling.ConferenceStatusJobDO;
import com.quabelor.scheduler.shared.domain.scheduling.ScheduleTriggerDO;
import com.quabelor.services.AttachmentStorageService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.quartz.CronTrigger;

public class ApplicationMessageDeliveryServiceImpl implements
		ApplicationMessageDeliveryService {
	private static final FormattedLogging LOGGER = FormattedLogging
			.getLogger(ApplicationMessageDeliveryServiceImpl.class);
	
	/**
	 * Id given to the validation result that flags a device filter with no selected devices; see
	 * validateDeviceFilter.
	 */
	private static final String DEVICE_FILTER = "deviceFilter";
	
	private EventService eventService;
	private PropertyService propertyService;
	private MessagePanelService messagePanelService;
	private AuditService auditService;
	private ResourceService resourceService;
	private VoiceMessageService voiceMessageService;
	private RebScenarioService rebScenarioService;
	private PersonService personService;
	private OrganizationService organizationService;
	private PresentationService presentationService;
	private ApplicationMessageService applicationMessageService;
	private SchedulingServiceSdk schedulingServiceSdk;
	private CompanyConstantService companyConstantService;
	/**
	 * Delay in milliseconds, set by setter, between sending a conference-bridge event and the
	 * start of its status job window; it stays 0 when never set, so the window then starts at
	 * once.
	 */
	private int conferenceStatusTriggerAfterMillis;
	private AttachmentStorageService attachmentStorageService;

	/**
	 * Convenience overload that passes an empty map of additional tokens, so the event tokens hold
	 * only what generateEventTokens builds.
	 */
	@Override
	public Event sendApplicationMessage(final ApplicationMessageHeader messageHeader, 
		final List<PropertyValue> propertyValueList, final EventResponseChoices responseChoices,
		final boolean isPreview) throws ValidationException {

		return sendApplicationMessage(messageHeader, propertyValueList, responseChoices, isPreview, new HashMap<String, String>());
	}

	/**
	 * Validation runs before any token is built, so a ValidationException is thrown before any
	 * event is added. recordingPhrases is filled as a side effect of generateEventTokens and later
	 * handed to the post step, which links those recordings to the new event.
	 */
	@Override
	public Event sendApplicationMessage(final ApplicationMessageHeader messageHeader, 
		final List<PropertyValue> propertyValueList, final EventResponseChoices responseChoices,
		final boolean isPreview, final Map<String, String> additionalEventTokens) throws ValidationException {

		List<String> recordingPhrases = new ArrayList<String>();

		// The same handling options feed both token builders, which split them by
		// EventMetadataTokens.isOptionHandlingToken; the post step later reads the duration option
		// from this map.
		Map<String, String> options = messageHeader.getOptionHandling().getOptionHandlingMap();

		validateEventData(messageHeader, propertyValueList);

		Hashtable<String, String> eventTokens = generateEventTokens(messageHeader, propertyValueList, isPreview, recordingPhrases, options);
    	// Added after the generated tokens, so a caller-supplied key replaces a generated token of
    	// the same name.
    	eventTokens.putAll(additionalEventTokens);
		// Can also throw ValidationException, for instance when an external conference bridge
		// lacks an id or a name.
		Hashtable<String, String> eventMetadataTokens = generateEventMetadataTokens(messageHeader, isPreview, responseChoices, options);
    	return createApplicationEvent(messageHeader, propertyValueList, eventTokens, eventMetadataTokens, recordingPhrases, responseChoices, options);
	}

	/**
	 * Sends from a stored template without re-validating it; the template's commodity is copied
	 * first, so the event gets its own commodity and, when cloning succeeds, its own attachments
	 * directory.
	 */
	@Override
	public Event sendApplicationMessage( final EventTemplate eventTemplate )
	{
		List<String> recordingPhrases = new LinkedList<String>();
		
		EventCommodity eventCommodityCopy = copyEventCommodity(eventTemplate.getCompanyId(), eventTemplate.getEventCommodity());
		// The template priority reaches the event as the xm_priority commodity value, using the
		// priority's name.
		eventCommodityCopy.addData("xm_priority", eventTemplate.getPriority().getName());
		EventMetadata eventMetadataCopy = EventMetadataUtil.copy(eventTemplate.getEventMetadata());
		
		/**
		* create a map with the handling options so we can get the duration even though the event commodity is null
		*/
		Map<String, String> options = EventMetadataUtil.getHandlingOptions(eventMetadataCopy);
		
		// No response choices are passed for events sent from a template
		 	
		EventResponseChoices responseChoices = null;
	  	// A null conference flag on the template counts as false, so no status job is submitted;
	  	// template sends never pass a conference id.
	  	boolean isConferenceBridge = eventTemplate.isConferenceBridge()!=null ? eventTemplate.isConferenceBridge() : false;
	  	Long conferenceId = null;
	  		
	  	// The two trailing nulls sit where the header path passes the integration UUID and request
	  	// id from the message header.
	  	Event event = eventService.addEvent(
                eventTemplate.getCompanyId(),
                eventTemplate.getCompanyName(),
                eventTemplate.getApplicationName(),
                eventTemplate.getMessagePanelName(),
                eventTemplate.getSystemMessageType(),
                eventTemplate.getSender(),
                eventTemplate.getDomainName(),
                eventTemplate.getApplicationId(),
                eventTemplate.getMessagePanelId(),
                eventTemplate.getPresentationId(),
                eventTemplate.getPropertyValues(), eventCommodityCopy,
                eventMetadataCopy, 
                isConferenceBridge,
                conferenceId,
                null,
                null);

	    // When the lookup returns a list, even an empty one, it is passed as the runtime list, so
	    // the post step saves a copy of each choice against the new event and audits those instead
	    // of the presentation's choices.
	    List<ResponseChoice> runtimeResponseChoices = presentationService.getResponseChoicesByEventTemplate(eventTemplate);
	    createApplicationEventPostAction(event, recordingPhrases, responseChoices, options, runtimeResponseChoices);
	    if (isConferenceBridge) {
			submitConferenceStatusJob(event);
		}
	    return event;
	}
	
	/**
	 * Checks run in a fixed order: required header fields, then property values, then the device
	 * filter. Property errors are thrown before the device filter is looked at, so a caller sees
	 * only property results when both are invalid. An empty recipient string is allowed and only
	 * logged as a warning.
	 */
	void validateEventData(ApplicationMessageHeader messageHeader, List<PropertyValue> propertyValueList) throws ValidationException {
		// If any of these are null, something has gone horribly wrong. This
		// method is just a safety net.
		NullUtil.assertNotNull(messageHeader.getCompanyName(), "messageHeader.CompanyName");
		NullUtil.assertNotNull(messageHeader.getSenderTargetName(), "messageHeader.SenderTargetName");
		NullUtil.assertNotNull(messageHeader.getSenderFullName(), "messageHeader.SenderFullName");
		NullUtil.assertNotNull(messageHeader.getDomainName(), "messageHeader.DomainName");
		NullUtil.assertNotNull(messageHeader.getRecipients(), "messageHeader.Recipients");
		// Target names are read once and reused for both the null check and the empty check below.
		String recipientsTargetNames = messageHeader.getRecipients().getTargetNamesAsString();
		NullUtil.assertNotNull(recipientsTargetNames, "messageHeader.Recipients");
		NullUtil.assertNotNull(messageHeader.getOptionHandling(), "messageHeader.OptionHandling");
		NullUtil.assertNotNull(messageHeader.getOptionHandling().getPriority(), "optionHandling.Priority");
		if (recipientsTargetNames.isEmpty()) {
			LOGGER.warn(LogMessages.EVENT_RECIPIENTS_NOT_SPECIFIED);
		}
		
        ValidationResults results = validateProperties(propertyValueList);
		if (results.hasErrors()) {
        	ValidationException ex = new ValidationException();
        	ex.setValidationResults(results);
        	throw ex;
        }

		// validate selected devices
		ValidationResults deviceFilterValidationResults = validateDeviceFilter(messageHeader.getDeviceFilter());
        if (deviceFilterValidationResults.hasErrors()) {
        	ValidationException ex = new ValidationException();
        	ex.setValidationResults(deviceFilterValidationResults);
        	throw ex;
        }
	}
	
	/**
	 * Builds the event token map. recordingPhrases is an output parameter: each recording name
	 * resolved for a text property is appended to it.
	 */
	Hashtable<String, String> generateEventTokens(ApplicationMessageHeader messageHeader,
		List<PropertyValue> propertyValueList, boolean isPreview, List<String> recordingPhrases, Map<String, String> options) {

		// Hashtable accepts no null keys or values, which is why values below are null-checked, or
		// replaced with an empty string, before each put.
		Hashtable<String, String> eventTokens = new Hashtable<String, String>();
		eventTokens.put("recipients", messageHeader.getRecipients().getTargetNamesAsString());
		if(!StringUtility.isEmptyString(messageHeader.getEventTeams())){
			eventTokens.put("xm_event_teams", messageHeader.getEventTeams());
		}
		

		// each property
		for (PropertyValue p : propertyValueList) {
			// Null entries in the property list are skipped rather than rejected.
			if(p != null){
				// Only internal text properties get per-language tokens and recordings; external
				// text properties and every other property type fall to the single-value branch
				// below.
				if (p instanceof TextPropertyValue && 
					p.getProperty().isExternal() == false) {
                
				    TextPropertyValue textPropertyValue = (TextPropertyValue) p;
				
				    // each translation
				    for (Translation translation : textPropertyValue.getValue())
				    {
				    	// If the current value is null or an empty String, don't 
				    	// create tokens for it.
				    	String value = NullUtil.nullCleanString(translation.getValue());
				    	// Example: a property named Subject with a translation tagged en and value
				    	// Hello gives key xAppProp_Lang_Subject#en with value Hello; a blank
				    	// translation gives no key at all.
				    	if (value.isEmpty() == false) {
					
				    		// xAppProp_Lang_ + the property's name + "#" + language
				    		String tokenKey = "xAppProp_Lang_" + 
				    			p.getProperty().getName() + "#" + translation.getLanguage();
					
				    		eventTokens.put(tokenKey, translation.getValue());
				    	}
				    }

				    String recordingName = textPropertyValue.getRecordingName();
					// Runs for every internal text property, even when all its translations were
					// blank; a null recording name adds nothing.
					processTextPropertyRecording(textPropertyValue, recordingName, recordingPhrases, eventTokens);				

			    } 
				else {
                
					// If the current value is null, use an empty String.
					String propertyValue = StringUtility.isEmptyString(p
						.getValueAsString()) ? "" : p.getValueAsString();

        	        // xAppProp_ + the property's name attribute value
		            String messagePropertyPrefix = "xAppProp_";
		            
			        if (p.getProperty().isExternal())
			        {
		                messagePropertyPrefix = "xAppExtProp_";
			        }
                	eventTokens.put(messagePropertyPrefix + p.getProperty().getName(),
                        propertyValue);
				}
			}
		}

		// Preview events carry the DEV_ incident prefix; the same flag also adds isPreview to the
		// metadata tokens.
		if (isPreview) {
			eventTokens.put("incident_id_prefix", "DEV_");
		}

		// Adds the attachment directory and file list tokens only when an upload with a path and
		// at least one file name is present.
		addFileAttachments(messageHeader.getDocumentUpload(), eventTokens);
		eventTokens.put("initiator", messageHeader.getSenderFullName());

		// Site names are stored as one string built by ListUtil with a comma separator; a null or
		// empty list adds no token.
		if (messageHeader.getSiteNames() != null && messageHeader.getSiteNames().isEmpty() == false)
		{
			eventTokens.put("siteNames", ListUtil.listToString(
				messageHeader.getSiteNames(), ","));
		}

		// Each override is added on its own; a null display name or caller id leaves that token
		// out.
		if (messageHeader.getSenderOverrides() != null)
		{
			String emailDisplayName = messageHeader.getSenderOverrides().getEmailDisplayName();
			String callerId = messageHeader.getSenderOverrides().getCallerId();

			if (emailDisplayName != null) {
				eventTokens.put("xm_emailSenderOverride",
					emailDisplayName);
			}
			if (callerId != null) {
				eventTokens.put("xm_callerIdOverride", callerId);
			}
		}

		// Handling options that are not metadata tokens go into the event tokens.
		for (String optionKey : options.keySet()) {
			
			String optionVal = options.get(optionKey);
			if (!ValidationHelper.isEmpty(optionKey) && !EventMetadataTokens.isOptionHandlingToken(optionKey)){
				eventTokens.put(optionKey, optionVal);
		    }
		}
		
		return eventTokens;
	}

	/**
	 * Builds the metadata token map from the header's device filter, options, conference bridge,
	 * callbacks, fill count, response choices and preview state, calling EventService for replayed
	 * callbacks and MessagePanelService for a panel's default fill count.
	 */
	Hashtable<String, String> generateEventMetadataTokens(ApplicationMessageHeader messageHeader,
		boolean isPreview, EventResponseChoices responseChoices, Map<String, String> options)
		throws ValidationException {

		Hashtable<String, String> eventMetadataTokens = new Hashtable<String, String>();
		// Always present, even as false, so every event records whether a web service started it.
		eventMetadataTokens.put("xm_webServiceInitiated",
			Boolean.toString(messageHeader.isWebServiceInitiated()));

		// devices
		if (messageHeader.getDeviceFilter() != null) {
			String deviceNames = messageHeader.getDeviceFilter().getSelectedDeviceNamesAsString();
			// An empty device name string adds no filter token; validateDeviceFilter has already
			// rejected a filter with no selected devices.
			if (deviceNames != null && !deviceNames.isEmpty()) {
				eventMetadataTokens.put("deviceNameFilter", deviceNames);
			}
		}

		for (String optionKey : options.keySet()) {
			
			String optionVal = options.get(optionKey);
			if (!ValidationHelper.isEmpty(optionKey) && EventMetadataTokens.isOptionHandlingToken(optionKey) && 
				!ValidationHelper.isEmpty(optionVal)) {
				eventMetadataTokens.put(optionKey, optionVal);
		    }
		}

		// bridge
		ConferenceBridge conferenceBridge = messageHeader.getConferenceBridge();
		// Only the two bridge types below are handled; any other type adds no bridge tokens.
		if (conferenceBridge!=null)
		{
			// The conference id is stored as text here and parsed to a Long later in
			// createApplicationEvent and createApplicationEventTemplate.
			if(ConferenceBridgeType.QUABELOR_BRIDGE.equals(conferenceBridge.getType()))
			{
				if(conferenceBridge.getConferenceId()!=null)
				{
					try
					{
						eventMetadataTokens.put("conferenceId", conferenceBridge.getConferenceId());
					}
					catch(NumberFormatException nfe){/* the conference ID is left unset */}
				}
				// Set even without a conference id; createApplicationEvent reads it back to decide
				// whether to schedule a conference status job.
				eventMetadataTokens.put("IsConferenceBridge", String.valueOf(Boolean.TRUE));
			}
			else if (ConferenceBridgeType.EXTERNAL_BRIDGE.equals(conferenceBridge.getType()))
			{
				// An external bridge needs both an id and a name; missing either fails the whole
				// send with a CONFERENCE_BRDIGE validation result.
				if (StringUtility.isEmptyString(conferenceBridge.getConferenceId()) || 
					StringUtility.isEmptyString(conferenceBridge.getName()))
				{
					ValidationException ex = new ValidationException();
					ex.setValidationResults(
						ValidationResults.singleResult(
								new ValidationResult("An external conference bridge is required for conferencing", 
				        		ValidationResult.Type.CONFERENCE_BRDIGE)));
					throw ex;
				}
				// Example: name Main with bridge number 1234 gives Main|1234; with no number the
				// token is just Main.
				if (StringUtils.isEmpty(conferenceBridge.getBridgeNumber()))
				{
					eventMetadataTokens.put("conferenceBridge", conferenceBridge.getName());
				}
				else
				{
					eventMetadataTokens.put("conferenceBridge", conferenceBridge.getName() + '|' + conferenceBridge.getBridgeNumber());
				}
			}
		}

		// From replaying a message
		if (messageHeader.getReplayEventId() != null) {
			Event replayEvent = eventService.getEvent(messageHeader.getReplayEventId()
				.longValue());
			if (replayEvent != null) {
				String callbacks = replayEvent.getEventMetadata().getCallbacks();
				if (!StringUtility.isEmptyString(callbacks)) {
					eventMetadataTokens.put("callbacks", updateCallbacks(callbacks));
				}
			}
		} else if (!messageHeader.getCallbacks().isEmpty()) {
			eventMetadataTokens.put("callbacks", messageHeader.getCallbacks()
				.toJson());
		}

		// An enabled fill count on the header wins. Otherwise, outside preview, the panel's
		// default is used when the panel enables it, so a disabled header fill count still lets
		// the panel default apply.
		if (messageHeader.getFillCount() != null &&
			messageHeader.getFillCount().isEnableFillCount()) {
			eventMetadataTokens.put("fillCount", new Gson()
				.toJson(messageHeader.getFillCount()));
		} else if (!isPreview && messageHeader.getMessagePanelId() != null) {
			MessagePanel messagePanel = messagePanelService.retrieveMessagePanelById(messageHeader
				.getMessagePanelId());
			RebFillCount defaultRebFillCount = buildDefaultRebFillCount(messagePanel);
			if (defaultRebFillCount != null && defaultRebFillCount.isEnableFillCount()) {
				eventMetadataTokens.put("fillCount", new Gson()
					.toJson(defaultRebFillCount));
			}
		}

		// The selected response choices travel as JSON; the post step separately uses them to
		// filter the presentation's choices for auditing.
		if (responseChoices != null) {
			eventMetadataTokens.put("responseChoices",
				new Gson().toJson(responseChoices));
		}

		if (isPreview) {
			eventMetadataTokens.put("isPreview", "true");
		}
		
		// Only the presence of a runtime list is recorded here; the choices themselves are saved
		// with the event or the template elsewhere.
		if(messageHeader.getRuntimeResponseChoiceList()!=null){
			eventMetadataTokens.put("useRuntimeResponses", "true");
		}
		
		return eventMetadataTokens;
	}

	/**
	 * <p>
	 * Update the callbacks. For any callback that has a missing trigger, add one based on
	 * the key in the Callbacks Map.
	 * </p>
	 */
	private String updateCallbacks(String callbackData) {
		Callbacks callbacks = Callbacks.fromJson(callbackData);
		for (Map.Entry<CallbackType, List<Callback>> cbe : callbacks.entrySet()) {

			for (Callback callback : cbe.getValue()) {
				
				// Callbacks that already have a trigger type are left exactly as parsed. Example
				// for the rest: a callback under a key whose getType() returns T gets the
				// integration name Outbound Integration Override - T.
				if (callback.getTriggerType() == null) {
					callback.setTriggerType(cbe.getKey());
					callback.setIntegrationName("Outbound Integration Override - "
							+ callback.getTriggerType().getType());
					try {
						// An operation already set is kept. An IA-scheme callback gets SEND_TO_IA
						// and, as service name, its URL without the first five characters; any
						// other gets SEND_WEBHOOK with a fixed service name. If URISyntaxException
						// is thrown here, the callback keeps whatever was set before it.
						if (callback.getOperation() == null) {
							if (callback.isIaScheme()) {
								callback.setOperation(IntegrationOperation.SEND_TO_IA);
								callback.setIntegrationAgentServiceName(callback.getUrl().substring(5));
							} else {
								callback.setOperation(IntegrationOperation.SEND_WEBHOOK);
								callback.setIntegrationAgentServiceName("Outbound Integration Override");
							}
						}
					} catch (URISyntaxException e) {
						// invalid URL: the callback is left as it is
					}
				}
			}
		}
		// The rewritten set is returned as JSON for the callbacks metadata token.
		return callbacks.toJson();
	}

	/**
	 * Reads the conference flag and id back from the metadata tokens, refuses organizations that
	 * are neither active nor assigned, then adds the event, runs the post step and, for conference
	 * bridges, schedules the status job.
	 */
	private Event createApplicationEvent(ApplicationMessageHeader messageHeader, List<PropertyValue> propertyValues,
			Hashtable<String, String> eventTokens,
			Hashtable<String, String> eventMetadataTokens, 
			List<String> recordingPhrases, 
			EventResponseChoices responseChoices, 
			Map<String, String> options) throws ValidationException 
	{
		boolean isConferenceBridge = false;
		String isConferenceBridgeStr = eventMetadataTokens.get("IsConferenceBridge");
		// A missing flag means no conference bridge; Boolean.valueOf turns any value other than
		// true, ignoring case, into false.
		if (!StringUtility.isEmptyString(isConferenceBridgeStr)){
			isConferenceBridge = Boolean.valueOf(isConferenceBridgeStr);
		}
		
		Long conferenceId = null;
		String conferenceBridgeIdStr = eventMetadataTokens.get("conferenceId");
		// The id was stored as text by generateEventMetadataTokens; a value that is not a whole
		// number makes Long.parseLong throw NumberFormatException.
		if (!StringUtility.isEmptyString(conferenceBridgeIdStr)){
			conferenceId = Long.parseLong(conferenceBridgeIdStr);
		}
		
		// This organization status check belongs to the header send path only; template creation
		// and template sends do not apply it.
		OrganizationStatus status = getOrganizationService().getOrganization(messageHeader.getCompanyId()).getStatus();
		if (!(status.isActive() || status.isAssigned()))
		{
			ValidationException validationException = new ValidationException();
			ValidationResults results = new ValidationResults();
			results.addResult(new ValidationResult().addErrorMessage(ValidationMessageKey.INACTIVE_ORGANIZATION));
			validationException.setValidationResults(results);
			throw validationException;
		}
			
		// Unlike the template path, this passes the integration UUID and request id from the
		// header, and the header's presentation id is boxed to a Long.
		Event event = eventService.addEvent(
			messageHeader.getCompanyId(), messageHeader.getCompanyName(),
			messageHeader.getApplicationName(), messageHeader.getMessagePanelName(),
			messageHeader.getSystemMessageType(),
			messageHeader.getSenderTargetName(), messageHeader.getDomainName(),
			messageHeader.getApplicationId(), messageHeader.getMessagePanelId(),
			Long.valueOf(messageHeader.getPresentationId()), propertyValues,
			eventTokens, eventMetadataTokens, isConferenceBridge, conferenceId,
			messageHeader.getIntegrationUuid(), messageHeader.getRequestId());

		createApplicationEventPostAction(event, recordingPhrases, 
				responseChoices, options, messageHeader.getRuntimeResponseChoiceList());
		
		if (isConferenceBridge) {
			submitConferenceStatusJob(event);
		}
		
		return event;
	}

	/**
	 * Schedules a repeating job that polls the event's conference status. Example: with a 30000 ms
	 * delay, a job created at 12:00:00 starts its window at 12:00:30 and ends it 14 days later.
	 */
	private void submitConferenceStatusJob(Event event) {
		Organization org = event.getDomain().getOrganization();
		UUID customerId = org.getCustomerId();
    	Instant startTime = Instant.now().plusMillis(conferenceStatusTriggerAfterMillis);
    	Instant endTime = startTime.plus(14, ChronoUnit.DAYS);
    	// Quartz-style cron with seconds first: 1/15 fires at seconds 1, 16, 31 and 46 of each
    	// minute.
    	String cron = "1/15 * * * * ?"; // cron for every 15 seconds
		ScheduleTriggerDO trigger = ScheduleTriggerDO.newRepeatingTrigger(startTime, endTime, cron);
		// The job id is random, while the name is derived from the customer and conference UUIDs;
		// the trial flag comes from OrganizationService.
		ConferenceStatusJobDO job = ConferenceStatusJobDO.newBuilder()
				.useRandomId()
				.conferenceId(event.getConference().getUuid())
				.jobName(createJobName(customerId, event.getConference().getUuid()))
				.isTrial(organizationService.isTrial(org))
				.trigger(trigger)
				.build();
    	// Submitted under the organization's customer id, the same id used in the job name.
    	schedulingServiceSdk.submit(job, customerId);
	}

	/**
	 * Example: customer c and conference k give c.k.ConferenceStatusJob, one name for each
	 * customer and conference pair.
	 */
	private String createJobName(UUID customerId, UUID conferenceId) {
		return customerId + "." + conferenceId + ".ConferenceStatusJob";
	}

	/**
	 * Creates and persists an Event Template from a Scheduled Event composition
	 */
	@Override
	public EventTemplate createApplicationEventTemplate(Person sender, String eventTemplateName, 
			ApplicationMessageHeader messageHeader, List<PropertyValue> propertyValueList, 
			EventResponseChoices responseChoices, CronTrigger cronTrigger, 
			Integer scheduleOccurrences, ScheduleFrequency frequency) 
		throws ValidationException
	{
		// Tokens are built exactly as for a send, but always as non-preview and without additional
		// tokens, so no DEV_ prefix or isPreview flag is stored and the panel's default fill count
		// can apply.
		List<String> recordingPhrases = new ArrayList<String>();
		Map<String, String> options = messageHeader.getOptionHandling().getOptionHandlingMap();
		
		validateEventData(messageHeader, propertyValueList);
		Hashtable<String, String> eventTokens = generateEventTokens(messageHeader, propertyValueList, false, recordingPhrases, options);
		Hashtable<String, String> eventMetadataTokens = generateEventMetadataTokens(messageHeader, false, responseChoices, options);
		
		EventTemplate eventTemplate = new EventTemplateImpl();
    	eventTemplate.setCreationDate(new Date());
    	eventTemplate.setStatus(EventStatus.ACTIVE);
    	eventTemplate.setName(eventTemplateName);
    	eventTemplate.setCronExpression(cronTrigger.getCronExpression());
    	eventTemplate.setScheduleOccurrences(scheduleOccurrences);
    	eventTemplate.setScheduleFrequency(frequency);
    	eventTemplate.setStartTime(cronTrigger.getStartTime());
    	eventTemplate.setEndTime(cronTrigger.getEndTime());
    	// A one-time schedule with no end time gets its start time as end time. With no cron end
    	// time and a repeating frequency, zero or more occurrences give END_BY_OCCURRENCE and null
    	// or negative give NEVER; every other case, one-time schedules included, gives
    	// END_BY_DATE. Example: weekly, no end, 5 occurrences gives END_BY_OCCURRENCE.
    	if (frequency==ScheduleFrequency.ONETIME && cronTrigger.getEndTime()==null) eventTemplate.setEndTime(cronTrigger.getStartTime());
    	if (cronTrigger.getEndTime()==null && frequency != ScheduleFrequency.ONETIME) 
    	{
    		if (scheduleOccurrences!=null && scheduleOccurrences >= 0)
    			eventTemplate.setRecurrenceType(RecurrenceType.END_BY_OCCURRENCE);
    		else
    			eventTemplate.setRecurrenceType(RecurrenceType.NEVER);
    	} 
    	else 
    	{
    		eventTemplate.setRecurrenceType(RecurrenceType.END_BY_DATE);
    	}
    	eventTemplate.setCompanyId(messageHeader.getCompanyId());
    	eventTemplate.setCompanyName(messageHeader.getCompanyName());
    	eventTemplate.setApplicationId(messageHeader.getApplicationId());
    	eventTemplate.setApplicationName(messageHeader.getApplicationName());
    	eventTemplate.setMessagePanelName(messageHeader.getMessagePanelName());
    	eventTemplate.setSystemMessageType(messageHeader.getSystemMessageType());
    	eventTemplate.setOwner(sender);
		// A sender key can only come from a handling option here, since other generated tokens use
		// fixed names or xApp prefixes and no additional tokens are passed; without it the header
		// sender is used.
		if (eventTokens.containsKey("sender"))
			eventTemplate.setSender(eventTokens.get("sender"));
		else
			eventTemplate.setSender(messageHeader.getSenderTargetName());
    	eventTemplate.setDomainName(messageHeader.getDomainName());
    	// The domain is looked up from the template's fields set so far, so company and domain
    	// name must be set before this call.
    	eventTemplate.setDomain((EventDomain) eventService.findEventDomain(eventTemplate).getRight());
    	eventTemplate.setMessagePanelId(messageHeader.getMessagePanelId());
    	eventTemplate.setPresentationId(messageHeader.getPresentationId());
    	eventTemplate.setLastActionUser(messageHeader.getSenderTargetName());
    	// This replaces the owner set from the sender argument above; the stored owner is the
    	// person found by the header's sender id.
    	eventTemplate.setOwner(personService.getPerson(messageHeader.getSenderId()));
    	// Priority comes only from a handling option named xm_priority, given as a Priority name;
    	// without it no priority is set here.
    	if (eventTokens.containsKey("xm_priority"))
    		eventTemplate.setPriority(Priority.valueOf((eventTokens.get("xm_priority"))));
    	// MessageTransformer regroups the flat tokens into lists; special data and recipients are
    	// added to the commodity first, and removeSpecialDataKeys is called before the generic
    	// loop works through the remaining tokens.
    	MessageTransformer messageTransformer = new MessageTransformer();
    	Hashtable<String, List<String>> listTokens = messageTransformer.transformEventDataList(eventTokens);
    	Hashtable<String,String> specialTokens = messageTransformer.extractSpecialData(listTokens);
    	for (String key : specialTokens.keySet()){
    		eventTemplate.getEventCommodity().addData(key, specialTokens.get(key));
		}
    	List<String> recipients = new ArrayList<String>();
    	messageTransformer.extractRecipientList(listTokens, recipients);
    	eventTemplate.getEventCommodity().addData("recipients", recipients);
    	messageTransformer.removeSpecialDataKeys(listTokens);
    	for (String key : listTokens.keySet()) {
    		// Event teams are always stored as a list; long values are split into chunks
    		if(key.equalsIgnoreCase("xm_event_teams")){
    			String eventTeams = listTokens.get(key).get(0);
    			if(!StringUtility.isEmptyString(eventTeams) && eventTeams.length() > 2000){
    				List<String> splitEventTeams = ApplicationMessageUtil.splitInChunks(eventTeams);
    				eventTemplate.getEventCommodity().addData(key, splitEventTeams);
    			}else{
    				eventTemplate.getEventCommodity().addData(key, listTokens.get(key));
    			}
    		}else{
    			// Other keys keep a single value when they have one and a list when they have
    			// several.
    			if (listTokens.get(key).size() == 1){
    				eventTemplate.getEventCommodity().addData(key, listTokens.get(key).get(0));
    			}else{
    				eventTemplate.getEventCommodity().addData(key, listTokens.get(key));
    			}
    		}
    	}
    	// Keys that EventMetadataUtil.addCommonEventMetadata does not handle are dropped, except
    	// deviceNameFilter, which ListUtil splits on the comma and Gson stores as a JSON array, so
    	// Email,Pager becomes ["Email","Pager"].
    	for (String key : eventMetadataTokens.keySet())
    	{
    		if (!EventMetadataUtil.addCommonEventMetadata(key, eventMetadataTokens.get(key), eventTemplate))
    		{
	    		if (key.equals("deviceNameFilter"))
	    		{
	    			Gson gson = new Gson();
	    			eventTemplate.getEventMetadata().setDeviceNameFilter(gson.toJson(ListUtil.stringToList(eventMetadataTokens.get(key), ",")));
	    		}
    		}
    	}
    	// Property values are converted by PropertyService against the template being built and
    	// appended to its list.
    	eventTemplate.getPropertyValues().addAll(propertyService.makeEventProperties(eventTemplate, propertyValueList));
    	// Same parsing of the conference flag and id as in createApplicationEvent, but stored on
    	// the template, where sendApplicationMessage(EventTemplate) reads the flag.
    	String isConferenceBridgeStr = eventMetadataTokens.get("IsConferenceBridge");
		if (!StringUtility.isEmptyString(isConferenceBridgeStr)){
			eventTemplate.setConferenceBridge(Boolean.valueOf(isConferenceBridgeStr));
		}
		String conferenceBridgeIdStr = eventMetadataTokens.get("conferenceId");
		if (!StringUtility.isEmptyString(conferenceBridgeIdStr)){
			eventTemplate.setConferenceId(Long.parseLong(conferenceBridgeIdStr));
		}
		// Persisted before the runtime response choices are saved, since each of those carries
		// this template's id.
		eventService.addEventTemplate(eventTemplate);

		/** save runtime response choices for event templates **/
		if(messageHeader.getRuntimeResponseChoiceList()!=null){
			for(ResponseChoice rc : messageHeader.getRuntimeResponseChoiceList()){
				RuntimeResponseChoice rrc = new RuntimeResponseChoice(rc);
				rrc.setEventTemplateId(eventTemplate.getId());
				presentationService.saveRuntimeResponseChoice(rrc);
			}
		}
		
		return eventTemplate;
	}

    /**
     * A null filter means no device filtering and passes; a filter with no selected devices fails
     * with DEVICES_REQUIRED.
     */
    private ValidationResults validateDeviceFilter(DeviceFilter deviceFilter) {

        ValidationResults results = new ValidationResults();
        if (deviceFilter != null && !deviceFilter.hasSelectedDevices()) {

			// Required
			ValidationResult result = new ValidationResult.Builder().id(DEVICE_FILTER)
				.type(ValidationResult.Type.DEVICEFILTER).status(ValidationResult.Status.ERROR)
				.key(ValidationMessageKey.DEVICES_REQUIRED).build();
            results.addResult(result);
		}

		return results;
	}

	/**
	 * Delegates entirely to PropertyService; validateEventData throws only when the returned
	 * results contain errors.
	 */
	private ValidationResults validateProperties(List<PropertyValue> propertyValues)
		throws ValidationException {

		return propertyService.validateProperties(propertyValues);

	}

    public void setEventService(EventService eventService) {
		this.eventService = eventService;
	}

	public void setPropertyService(PropertyService propertyService) {
		this.propertyService = propertyService;
	}

	public void setMessagePanelService(MessagePanelService messagePanelService) {
		this.messagePanelService = messagePanelService;
	}

	public AuditService getAuditService() {
		return auditService;
	}

	public void setAuditService(AuditService auditService) {
		this.auditService = auditService;
	}

	public void setResourceService(ResourceService resourceService) {
		this.resourceService = resourceService;
	}

	public void setVoiceMessageService(final VoiceMessageService voiceMessageService) {
		this.voiceMessageService = voiceMessageService;
	}

	public RebScenarioService getRebScenarioService() {
		return rebScenarioService;
	}

	public void setRebScenarioService(RebScenarioService rebScenarioService) {
		this.rebScenarioService = rebScenarioService;
	}

	public PersonService getPersonService() {
        return personService;
    }

    public void setPersonService(PersonService personService) {
        this.personService = personService;
    }

    public OrganizationService getOrganizationService() {
		return organizationService;
	}

	public void setOrganizationService(OrganizationService organizationService) {
		this.organizationService = organizationService;
	}

	public PresentationService getPresentationService() {
		return presentationService;
	}

	public void setPresentationService(PresentationService presentationService) {
		this.presentationService = presentationService;
	}

	public ApplicationMessageService getApplicationMessageService() {
		return applicationMessageService;
	}

	public void setApplicationMessageService(ApplicationMessageService applicationMessageService) {
		this.applicationMessageService = applicationMessageService;
	}

	/**
	 * Adds nothing unless an upload has a path and at least one file name. Example: names
	 * a&amp;b.pdf and c.txt give xAppAttachments = a&b.pdf/c.txt after HTML unescaping, with /
	 * recorded as the list delimiter.
	 */
	private void addFileAttachments(DocumentUpload docUpload,
		Hashtable<String, String> eventTokens)
	{
        if (docUpload == null ||
            StringUtility.isEmptyString(docUpload.getFilepath()) ||
            docUpload.getFilenames() == null ||
            docUpload.getFilenames().size() == 0)
        {
			return;
		}

		eventTokens.put("xAppAttachmentsDirectory", docUpload.getFilepath());
		List<String> fileNames = docUpload.getFilenames();
		eventTokens.put("xAppAttachments-list-item-delimiter",
			"/");
		eventTokens.put("xAppAttachments",
			StringEscapeUtils.unescapeHtml(ListUtil.listToString(fileNames,
				"/")));
	}
	
	/**
	 * For a property with a recording, creates a runtime resource and uses the name
	 * ResourceService returns, both in recordingPhrases for later linking to the event and as
	 * token xAppPropPhrase_ plus the property name.
	 */
	private void processTextPropertyRecording(TextPropertyValue p, String recordingName,
										List<String> recordingPhrases, 
										Hashtable<String, String> eventTokens){
		
		if (recordingName != null) {
			recordingName = resourceService.createRuntimeResourceForRebScenarios(recordingName);
			recordingPhrases.add(recordingName);

			eventTokens.put("xAppPropPhrase_" +
				p.getProperty().getName(), recordingName);
		}
	
	}

	/**
	 * Returns null when the panel is missing or fill count is disabled. Panel counts are kept by
	 * recipient id, and a duplicate id keeps the later count. Only recipients that PersonService
	 * returns and that are in that map are added: a count above zero makes a group recipient, zero
	 * or less a general one. Example: counts 7→3 and 9→0 put 7 in the group list and 9 in the
	 * general list.
	 */
	private RebFillCount buildDefaultRebFillCount(MessagePanel messagePanel) {

		RebFillCount rebFillCount = null;
		
		if (messagePanel != null && messagePanel.isEnableFillCount()) {

			rebFillCount = new RebFillCount(messagePanel.isEnableFillCount(),
				messagePanel.getGeneralFillCount(), true);
			Set<MessagePanelRecipient> recipients = messagePanel.getRecipients();
			if (recipients != null && !recipients.isEmpty()) {

				List<Long> recipientIds = new ArrayList<Long>();
				Map<Long, Integer> recipientCounts = new HashMap<Long, Integer>();
				for (MessagePanelRecipient r : recipients) {
					recipientIds.add(r.getRecipientId());
					recipientCounts.put(r.getRecipientId(), r.getFillCount());
				}
				
				List<FillCountRecipient> fillCountRecipients = personService.getRecipientsForFillCount(recipientIds);
				if (fillCountRecipients != null) {
					for (FillCountRecipient r : fillCountRecipients) {
						
						if (recipientCounts.containsKey(r.getRecipientId())) {
							
							FillCountRecipient fillCountRecipient = new FillCountRecipient(r.getRecipientId(), 
								r.getTargetName(), r.getRecipientCategory(),
								recipientCounts.get(r.getRecipientId())); 
							// Each recipient also records how many persons PersonService counts
							// under its id.
							fillCountRecipient.setRecipientCount(personService.countNumberOfPersons(r.getRecipientId().longValue()));

							if (recipientCounts.get(r.getRecipientId()) > 0) {
								rebFillCount.addGroupFillCountRecipient(fillCountRecipient);
							} else  {
								rebFillCount.addGeneralFillCountRecipient(fillCountRecipient);							
							}
						}
					}
				}
			}
		}
		return rebFillCount;
	}

	/**
	 * Runs after the event exists, for both send paths: audits the creation with a timestamp and
	 * duration, picks the response choices to audit, may store an email subject and links voice
	 * recordings to the event.
	 */
	private void createApplicationEventPostAction(Event event, List<String> recordingPhrases, 
			EventResponseChoices responseChoices, Map<String, String> options,
			List<ResponseChoice> runtimeResponseList){
		
		// Audit that somebody sent the message
    	AlarmPointAuditEvent ae = ProcessAuditEvent.createEvent(event, AlarmPointAuditEventType.REB_EVENT_CREATE, Long
            .valueOf(event.getCompanyId()));
    	// The duration option is in seconds and must be a whole number; a missing or non-numeric
    	// value makes Long.parseLong throw NumberFormatException. Example: duration 60 gives 60000
    	// ms.
    	long durationInMs = Long.parseLong(options.get("duration")) * 1000L;

    	ae.setTokenMessage(new RebEventCreateMessage(System.currentTimeMillis(), durationInMs).getTokenMessage());
        this.auditService.saveOrUpdateAuditEvent(ae);
        Presentation presentation = messagePanelService.getPresentationById(event.getPresentationId());
        List<ResponseChoice> availableResponseChoices = new ArrayList<ResponseChoice>();

        // Presentation choices are used only when no runtime list is given and the event metadata
        // does not ask for runtime responses. With a runtime list, each choice is saved against
        // this event with its template id cleared, and the saved copies are audited. Otherwise
        // nothing is audited.
        if(presentation != null && runtimeResponseList == null && !event.getEventMetadata().isUseRuntimeResponses())
        {
        	availableResponseChoices = presentation.getResponseChoices();

        	// If responseChoices are enabled we will only send audit events for the responseChoices
           	// that are a subset of the responseChoices already defined on the presentation.
        	if(responseChoices != null && responseChoices.isEnabled() && responseChoices.getResponseChoiceIds() != null){
        		// Subset of response choices
        		Iterator<ResponseChoice> responseChoicesIter= availableResponseChoices.iterator();
        		// Example: presentation choices with ids 1, 2 and 3 and selected ids [2] leave
        		// only choice 2.
        		while(responseChoicesIter.hasNext()){
        			if(!responseChoices.getResponseChoiceIds().contains(responseChoicesIter.next().getId())){
        				responseChoicesIter.remove();
        			}
        		}
        	}
        }
        else if(runtimeResponseList != null){
        	for(ResponseChoice rc: runtimeResponseList){
        		RuntimeResponseChoice rrc = new RuntimeResponseChoice(rc);
        		rrc.setEventId(event.getId());
        		rrc.setEventTemplateId(null);
        		availableResponseChoices.add(presentationService.saveRuntimeResponseChoice(rrc));
        	}
        }
        
        // An email subject is generated only when the presentation defines at least one email
        // template.
        if (presentation != null && presentation.getEmailTemplates().size() > 0) {
            generateEventSubject(event);
        }
        
        // One RESPONSE_DEFINED audit event per choice; an empty list writes none.
        for (ResponseChoice choice : availableResponseChoices) { 
        	ProcessAuditEvent pae = ProcessAuditEvent.createEvent(event, AlarmPointAuditEventType.RESPONSE_DEFINED, Long.valueOf(event.getCompanyId()));
			pae.setTokenMessage( new ResponseDefinedMessage(choice).getTokenMessage());
			auditService.saveOrUpdateAuditEvent(pae);
        }

         // Only phrases collected while building tokens are linked; the template path passes an
         // empty list, so it never calls VoiceMessageService.
         if (!recordingPhrases.isEmpty()) {
			this.voiceMessageService.updateEventIdForRuntimeVoiceMessages(event.getId(),
					recordingPhrases);
		}		
	}
	
	/**
	 * Looks up the sender by target name within the event's company when a name is set, otherwise
	 * passes null. Person name and web login are overridden with placeholders such as [First
	 * Name], under lowercased keys such as person.firstname.
	 */
	private void generateEventSubject(Event event){
		String senderName = event.getSender();
        Person sender = null;
        if (!StringUtility.isEmptyString(senderName)) {
            sender = personService.getPersonByTargetNameInOrg(senderName, event.getCompanyId());
        }
        Map<String, String> personPropertyOverrides = new HashMap<String, String>();
        personPropertyOverrides.put("person.firstName".toLowerCase(), "[First Name]");
        personPropertyOverrides.put("person.lastName".toLowerCase(), "[Last Name]");
        personPropertyOverrides.put("person.webLogin".toLowerCase(), "[Web Login]");
        String emailSubject = applicationMessageService.generateSubject(event, sender, personPropertyOverrides);
        
        // An empty subject is not stored.
        if (!StringUtility.isEmptyString(emailSubject)) {
            EventEmailMessage msg = new EventEmailMessage();
            msg.setEvent(event);
            msg.setMessageSubject(emailSubject);
            eventService.saveOrUpdateEventEmailMessage(msg);
        }
	}
	
	/**
	 * Copies the event commodity. The attachments directory is cloned to a new
	 * directory when possible; otherwise the original directory is kept.
	 */
	EventCommodity copyEventCommodity(long orgId, EventCommodity commodity)
	{
		EventCommodity copy = new EventCommodity();
		// Every field is cloned except the attachments directory, matched ignoring case, which is
		// added again below only when the commodity has an xAppAttachments field.
		for (Iterator<CommodityField> itr = commodity.getFieldIterator(); itr.hasNext();)
		{
			CommodityField commodityField = itr.next();
			//If it is xAppAttachmentsDirectory, ignore it, we will add a different one later.
			if ("xAppAttachmentsDirectory".equalsIgnoreCase(commodityField.getName()))
			{
				continue;
			}
			
			copy.addData(commodityField.clone());
		}
		if (commodity.fieldExists("xAppAttachments"))
		{
			boolean directoryCloned = false;
			String fileDir = commodity.getStringValue("xAppAttachmentsDirectory");
			String newFileDir = null;
			// If there are no files attached, do not replicate the directory.
			if (!StringUtility.isEmptyString(fileDir))
			{
				// The copy gets the path with its UUID replaced; a null result or a failed clone
				// keeps the original directory, so the template and the new event then point at
				// the same one.
				newFileDir = ApplicationMessageUtil.replaceUUIDInPath(fileDir);
				if (newFileDir!=null)
				{
					try
					{
						// An IOException is caught and logged, and a false return from
						// cloneDirectory likewise leaves directoryCloned false.
						directoryCloned = attachmentStorageService.cloneDirectory(organizationService.getOrganization(orgId), 
								Paths.get(fileDir), Paths.get(newFileDir));
					}
					catch(IOException e)
					{
						directoryCloned = false;
						LOGGER.warn("Unable to clone the directory from {} to {}", fileDir, newFileDir);
					}
				}
			}
			// Assign the new file directory
			if (directoryCloned)
			{
				copy.addData("xAppAttachmentsDirectory", newFileDir);
			}
			else
			{
				//Either no directory was found or we were unable to clone directory.
				copy.addData("xAppAttachmentsDirectory", fileDir);
			}
		}
		
		// Choice and message fields are cloned separately when present, and case sensitivity is
		// copied, so the copy matches the source on these too.
		CommodityField choicesCommodityField = commodity.getChoicesCommodityField();
		if (choicesCommodityField!=null)
		{
			copy.setChoicesCommodityField(choicesCommodityField.clone());
		}
		CommodityField messageCommodityField = commodity.getMessageCommodityField();
		if (messageCommodityField!=null)
		{
			copy.setMessageCommodityField(messageCommodityField.clone());
		}
		copy.setCaseSensitive(commodity.isCaseSensitive());
		
		return copy;
	}
	
	public void setSchedulingServiceSdk(SchedulingServiceSdk schedulingServiceSdk) {
		this.schedulingServiceSdk = schedulingServiceSdk;
	}

	public void setCompanyConstantService(CompanyConstantService companyConstantService) {
		this.companyConstantService = companyConstantService;
	}
	
	public void setConferenceStatusTriggerAfterMillis(int triggerAfterMillis) {
		this.conferenceStatusTriggerAfterMillis = triggerAfterMillis;
	}
	
	public void setAttachmentStorageService(AttachmentStorageService attachmentStorageService)
	{
		this.attachmentStorageService = attachmentStorageService;
	}
	
}
