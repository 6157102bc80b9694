/*
 * Declares the operations that turn an Event, Recipient and Presentation into content for each
 * channel: HTML and plain-text email, subjects, SMS and mobile previews, voice XML and response
 * choices. handleResponse receives a NotificationCommodity, which is the type that
 * handleApplicationMessage returns for a recipient, device type and notification. Implementations
 * also expose the property maps used to replace tokens in SMS and email content. The constants
 * here supply the shared delimiter, the email wrapper markup and two key names.
 */
package com.quabelor.reb.services.deploy;

import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.services.node.ResourceService;
import com.mitebex.apex.services.view.PersonService;
import com.quabelor.reb.client.conference.ExternalConference;
import com.quabelor.reb.client.panel.EmailTemplate;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.helper.xstream.voice.VoiceXML;

import java.util.List;
import java.util.Map;

public interface ApplicationMessageService {

	/**
	 * Shared semicolon delimiter; as an interface field it is implicitly public, static and final.
	 */
	String CNS_DELIMITER = ";";

	/**
	 * String.format pattern with one placeholder that wraps CSS text in a style element.
	 */
	String APPLICATIONS_EMAIL_CSS_STYLE = "<style>%s</style>";
	/**
	 * Format pattern with two placeholders joined by one space inside a single div in the body;
	 * formatting it with a and b yields <body><div>a b</div></body>.
	 */
	String APPLICATIONS_EMAIL_TEMPLATE = "<body><div>%s %s</div></body>";
	/**
	 * SUBJECT_KEY and BODY_KEY are the literal strings subject and body, available for use as map
	 * keys.
	 */
	String SUBJECT_KEY = "subject";
	String BODY_KEY = "body";

	String generateHtmlEmail(Event event, Recipient emailRecipient);

	/**
	 * Takes the same inputs as the form above plus a String-to-String URL map.
	 */
	String generateHtmlEmail(Event event, Recipient emailRecipient, Map<String, String> urlMap);

	String generateSmsPreview(Recipient recipient, Presentation presentation, Map<String, String> eventProperties, Map<String, String> sanitizedEventProperties, List<ResponseChoice> responseChoices);
	
	/**
	 * Returns, for one event, a map from each EmailTemplate to a String-to-String map rather than
	 * a single string, so a caller gets a result for every template in one call.
	 */
	Map<EmailTemplate,Map<String,String>> generateEventEmails(Event event, Map<String, String> urlMap);

	String generateSmsResponsePreview(Recipient recipient, List<ResponseChoice> responseChoices);

	/**
	 * The mobile and HTML email previews take an explicit presentationVersion, so each preview is
	 * tied to one version of the presentation.
	 */
	String generateMobilePreview(Presentation presentation, long presentationVersion, Map<String, String> eventProperties, Recipient recipient, Map<String, String> urlReplacements);

	List<String> generateMobileResponsePreview(Presentation presentation, Recipient recipient, List<ResponseChoice> responseChoices);
	
	String generateHtmlEmailPreview(Presentation presentation, long presentationVersion, Map<String, String> eventProperties, Recipient recipient, Map<String, String> urlReplacements, List<ResponseChoice> responseChoices);

	String generatePlainTextEmail(Event event, Recipient emailRecipient);
	
	String generateSubject(Event event, Recipient emailRecipient);
	
	String generateSubject(Event event, Recipient emailRecipient, Map<String, String> urlMap);
	
	String generateSubject(Recipient recipient, Presentation presentation, Map<String, String> urlReplacements);
	
	/**
	 * Generates the initiation email's HTML content for the recipient.
	 */
	String generateInitiationHtmlContent(Event event, Recipient recipient);
	
	/**
	 * Generates the initiation email's plain text content for the recipient.
	 */
	String generateInitiationPlainTextContent(Event event, Recipient recipient);
	
	/**
	 * Generates the initiation email's subject for the recipient.
	 */
	String generateInitiationSubject(Event event, Recipient recipient);
	
	/**
	 * Generates the conclusion email's HTML content for the recipient.
	 */
	String generateConclusionHtmlContent(Event event, Recipient recipient);
	
	/**
	 * Generates the conclusion email's plain text content for the recipient.
	 */
	String generateConclusionPlainTextContent(Event event, Recipient recipient);
	
	/**
	 * Generates the conclusion email's subject for the recipient.
	 */
	String generateConclusionSubject(Event event, Recipient recipient);
	
	/**
	 * The NotificationCommodity returned here is the same type that handleResponse takes as its
	 * third argument.
	 */
	NotificationCommodity handleApplicationMessage(Recipient recipient, Event event, DeviceType deviceType, Notification notification);
	
	void handleResponse(SourceNotification sourceNotification, NotificationEvent notificationEvent, NotificationCommodity notificationCommodity);

	/**
	 * Looks up voice content by event id and presentation version and returns it as a VoiceXML
	 * object.
	 */
	VoiceXML getVoiceContentAsVoiceXml(long eventId, long presentationVersion);

	List<ResponseChoice> getConferenceResponses(long eventId);

	List<ResponseChoice> getResponseChoices(Event event, Presentation presentation, Notification notification);
	
	/**
	 * Returns the map of properties used to replace tokens in SMS content.
	 */
	Map<String, String> getPropertyMapForSmsContent(Event event, Recipient recipient, ResourceService resourceService, PersonService personService, Presentation presentation, String message);
	
	/**
	 * Returns the map of properties used to replace tokens in email content.
	 */
	Map<String, String> getPropertyMapForEmailContent(String subjectTemplate, Recipient recipient, long presentationVersion, Presentation presentation, String privateTemplate, String publicTemplate, String smsTemplate, ExternalConference externalConference);
	
	/**
	 * Selects the SMS template text by presentation version and language code.
	 */
	String getSmsMessageTemplate(long presentationVersion, String language);
	
	/**
	 * Returns url after replacing its tokens with values taken from the event and recipient.
	 */
	String generateTokenReplacedRedirectUrl(final Event event, final Recipient recipient, String url);
	
}
