/*
 * Builds the content a notification carries to each device type from an event's presentation, and
 * turns replies to that content into event actions. handleApplicationMessage checks the
 * presentation and recipient, then picks the initiation, conclusion or normal builder; the
 * resulting NotificationCommodity holds chunked "message", "htmlmessage" and "subject" data that
 * later steps rejoin, edit before the last </body> and split again. Token values come from the
 * getPropertyMapFor... methods. handleResponse maps a reply to a ResponseChoiceAction, updates
 * fill-count tracking, audits it and then delivers, delinks, escalates, terminates or requeues.
 * Services are set only through setters, so they must be set before use.
 */
package com.quabelor.reb.services.deploy;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.mitebex.apex.audit.AlarmPointAuditEvent;
import com.mitebex.apex.audit.AlarmPointAuditEventType;
import com.mitebex.apex.audit.AnnotationAuditEvent;
import com.mitebex.apex.audit.NotificationAuditEvent;
import com.mitebex.apex.audit.messages.RebResponseActionMessage;
import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.component.device.engine.phone.PlayType;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.exceptions.AlarmPointExecutionException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.EventDomainConstant;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.alias.URLAlias;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationContentGeneratorImpl;
import com.mitebex.apex.model.notifications.NotificationEvent;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.NotificationVariable;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.live.LiveNotification;
import com.mitebex.apex.model.notifications.live.LiveNotificationState;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.time.Group;
import com.mitebex.apex.services.ExternalConferenceService;
import com.mitebex.apex.services.alias.URLAliasService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.node.RecipientService;
import com.mitebex.apex.services.node.ResourceService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.EventDomainConstantService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.conference.ExternalConference;
import com.quabelor.reb.client.conference.PhoneNumberType;
import com.quabelor.reb.client.event.EventResponseChoices;
import com.quabelor.reb.client.panel.Choice;
import com.quabelor.reb.client.panel.EmailTemplate;
import com.quabelor.reb.client.panel.FillCountRecipient;
import com.quabelor.reb.client.panel.InternationalizedVoiceScriptStep;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.panel.RebFillCount;
import com.quabelor.reb.client.panel.RebFillCountCalcResult;
import com.quabelor.reb.client.panel.RebFillCountTracking;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.client.panel.ResponseChoiceAction;
import com.quabelor.reb.client.panel.ResponseChoiceWithMatchedLocalizedText;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.helper.NumberUtil;
import com.quabelor.reb.helper.VoiceXMLUtil;
import com.quabelor.reb.helper.xstream.voice.SayAs;
import com.quabelor.reb.helper.xstream.voice.VoiceXML;
import com.quabelor.reb.server.annotation.Response;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.deploy.ApplicationMessageUtil.HtmlEscapeOption;
import com.quabelor.reb.services.deploy.statusupdate.ApplicationStatusUpdateConstants;
import com.quabelor.reb.services.deploy.statusupdate.ApplicationStatusUpdateData;
import com.quabelor.reb.services.deploy.statusupdate.ApplicationStatusUpdateService;
import com.quabelor.reb.services.dictionary.DictionaryService;
import com.quabelor.reb.services.report.TrackingReportService;
import com.quabelor.reb.util.TwilioRestUtil;
import com.quabelor.userupload.UploadPathing;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.apache.commons.lang.StringEscapeUtils.escapeHtml;
import org.springframework.util.CollectionUtils;

/**
 * Application Message Service Implementation
 *
 */
public class ApplicationMessageServiceImpl extends FoundationObject implements ApplicationMessageService {
    /**
     * Event domain constant "Enabled HTML Email"
     */
    static public final String EVENT_DOMAIN_CONST_ENABLE_HTML_EMAIL = "enablehtmlemail";

    /**
     * HTML message template for event conclusion
     */
    static public final String DEFAULT_CONCLUSION_EMAIL_HTML_MESSAGE_TEMPLATE = "<body style=\"background-color: #eeeeee; padding: 0; margin: 0; font-family: 'Lucida Grande', 'Droid Sans', 'Arial', sans-serif; color: #666666;\">\r\n" +
            "<table cellspacing=\"0\" cellpadding=\"20\" width=\"100%\"><tr><td bgcolor=\"#eeeeee\"><style>td { font-family: 'Lucida Grande', 'Droid Sans', 'Arial', sans-serif; color: #666666; }</style>\r\n" +
            "<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" width=\"600\" align=\"center\">\r\n" +
            "<tr>\r\n" +
            "<td>\r\n" +
            "<img src=\"{serverUrl}/static/images/email/logo.gif\" width=\"235\" height=\"65\" alt=\"quabeLor, inc.\">\r\n" +
            "</td>\r\n" +
            "<td align=\"right\" style=\"color: #333333; font-size: 16px;\">{engineName}</td>\r\n" +
            "</tr>\r\n" +
            "</table> \r\n" +
            "<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" width=\"600\" align=\"center\">\r\n" +
            "<tr>\r\n" +
            "<td colspan=\"3\" height=\"1\" bgcolor=\"#aaaaaa\" style=\"background-color: #aaaaaa\"></td>\r\n" +
            "</tr>\r\n" +
            "<tr>\r\n" +
            "<td width=\"1\" bgcolor=\"#aaaaaa\" style=\"background-color: #aaaaaa\"></td>\r\n" +
            "<td bgcolor=\"#ffffff\" style=\"background-color: #ffffff; color: #666666; font-size: 14px; padding: 20px;\">\r\n" +
            "<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\">\r\n" +
            "<tr>\r\n" +
            "<td>\r\n" +
            "<img src=\"{serverUrl}/static/images/icons/info32.gif\" width=\"32\" height=\"32\" alt=\"\" style=\"margin: 0 10px 0 0;\">\r\n" +
            "</td>\r\n" +
            "<td style=\"font-size: 24px; color: #666666;\">\r\n" +
            "<span style=\"color: #333333\">{formName}</span> event has concluded\r\n" +
            "</td>\r\n" +
            "</tr>\r\n" +
            "</table>\r\n" +
            "<br />\r\n" +
            "<div style=\"line-height: 1.8em;\">\r\n" +
            "<span style=\"color: #333333\">{initiator}</span> initiated the {formName} form on\r\n" +
            "<span style=\"color: #333333\">{dateSubmitted} at {timeSubmitted}</span>\r\n" +
            "and the event concluded on\r\n" +
            "<span style=\"color: #333333\">{dateCompleted} at {timeCompleted}</span>\r\n" +
            "</div>\r\n" +
            "<br />\r\n" +
            "<div style=\"line-height: 1.8em;\">\r\n" +
            "You can track this event using the following identifier:\r\n" +
            "<span style=\"color: #333333\">{incidentId}</span>\r\n" +
            "</div>\r\n" +
            "<br />\r\n" +
            "<table border=\"1\" bordercolor=\"#cccccc\" cellspacing=\"0\" cellpadding=\"5\" width=\"100%\" style=\"border-collapse:collapse; border-color: #cccccc; color:#333333; font-size: 14px;\">\r\n" +
            "<tr>\r\n" +
            "<td style=\"background-color:#eeeeee; font-weight: bold;\" colspan=\"2\">User Delivery</td>\r\n" +
            "</tr>\r\n" +
            "<tr>\r\n" +
            "<td width=\"60%\" style=\"background-color:#ffffff;\">Total Users</td>\r\n" +
            "<td style=\"background-color:#ffffff;\">{totalCount}</td>\r\n" +
            "</tr>\r\n" +
            "<tr>\r\n" +
            "<td style=\"background-color:#f6f6f6;\">Not Notified</td>\r\n" +
            "<td style=\"background-color:#f6f6f6;\">{pendingCount}</td>\r\n" +
            "</tr>\r\n" +
            "<tr>\r\n" +
            "<td style=\"background-color:#ffffff;\">Delivered</td>\r\n" +
            "<td style=\"background-color:#ffffff;\">{deliveredCount}</td>\r\n" +
            "</tr>\r\n" +
            "<tr>\r\n" +
            "<td style=\"background-color:#f6f6f6;\">Responded</td>\r\n" +
            "<td style=\"background-color:#f6f6f6;\">{respondedCount}</td>\r\n" +
            "</tr>\r\n" +
            "<tr>\r\n" +
            "<td style=\"background-color:#ffffff;\">Failed</td>\r\n" +
            "<td style=\"background-color:#ffffff;\">{failedCount}</td>\r\n" +
            "</tr>\r\n" +
            "</table>\r\n" +
            "<br/>\r\n" +
            "<table border=\"1\" bordercolor=\"#cccccc\" cellspacing=\"0\" cellpadding=\"5\" width=\"100%\" style=\"border-collapse:collapse; border-color: #cccccc; color:#333333; font-size: 14px;\">\r\n" +
            "<tr>\r\n" +
            "<td style=\"background-color:#eeeeee; font-weight: bold;\" width=\"60%\">Response</td>\r\n" +
            "<td style=\"background-color:#eeeeee; font-weight: bold;\"># of Responses</td>\r\n" +
            "</tr>\r\n" +
            "{responseCounts}\r\n" +
            "</table>\r\n" +
            "<br />\r\n" +
            "<table border=\"1\" bordercolor=\"#cccccc\" cellspacing=\"0\" cellpadding=\"5\" width=\"100%\" style=\"border-collapse:collapse; border-color: #cccccc; color:#333333; font-size: 14px;\">\r\n" +
            "<tr>\r\n" +
            "<td width=\"60%\" style=\"background-color:#eeeeee; font-weight: bold;\">Recipient</td>\r\n" +
            "<td style=\"background-color:#eeeeee; font-weight: bold;\">Type</td>\r\n" +
            "</tr>\r\n" +
            "{recipientNameTypes}\r\n" +
            "</table>\r\n" +
            "</td>\r\n" +
            "<td width=\"1\" bgcolor=\"#aaaaaa\" style=\"background-color: #aaaaaa\"></td>\r\n" +
            "</tr>\r\n" +
            "<tr>\r\n" +
            "<td colspan=\"3\" height=\"1\" bgcolor=\"#aaaaaa\" style=\"background-color: #aaaaaa\"></td>\r\n" +
            "</tr>\r\n" +
            "</table>\r\n" +
            "</td></tr></table>\r\n" +
            "</body>";

    /**
     * Style to wrap response choices.
     * Add on the HTML email.
     */
    static public final String STYLE_RESPONSE_CHOICES = "response-choices";

    private static final String DEVICE_TYPE_TOKEN = "deviceType";
    /**
     * Key under which voice content stores INTERACTION_SCRIPT_NOTIFY. Both the normal voice
     * content and the voice error content put this pair into the commodity.
     */
    private static final String INTERACTION_SCRIPT_TOKEN = "interactionScript";
    /**
     * Key for the development-message flag in voice content. Normal voice content copies
     * event.isDevMessage(), while initiation and conclusion voice content always store false here.
     */
    private static final String DEV_MESSAGE_TOKEN = "isDevMessage";
    /**
     * Key for the validation-event flag in voice content. Its value comes from
     * notificationService.isValidationEvent for the event being sent.
     */
    private static final String IS_VALIDATION = "isValidation";
    private static final String INTERACTION_SCRIPT_NOTIFY = "notify";
    /**
     * Field name for the list of text responses. It is used both for the response choices of a
     * normal notification and for the single "Remove" choice in initiation and conclusion browser
     * content.
     */
    private static final String CHOICES_TOKEN = "choices";
    private static final int INVALID_NOTIFICATION_ID = 0;
    /**
     * Passed as the delay argument to notificationService.requeue when an unrecognized reply
     * causes the recipient to be notified again.
     */
    private static final int NO_DELAY = 0;
    /**
     * Subject and body used by generateErrorNotificationMessage when building content throws an
     * exception that is not a database error. The recipient then gets this fixed text instead of
     * the event message.
     */
    private static final String CONTENT_GENERATION_ERROR_EMAIL_SUBJECT = "Unable to generate message.";
    private static final String CONTENT_GENERATION_ERROR_MSG = "An unexpected error has occurred. Your response has not been processed.";
    /**
     * Audit texts for a reply that matched no valid choice; the %s receives the raw reply text.
     * The device-validation variant is used only when the event is a validation event, which is
     * then terminated.
     */
    private static final String INVALID_RESPONSE_AUDIT_MESSAGE = "Received unrecognized response [%s]";
    private static final String INVALID_RESPONSE_FOR_DEVICE_VALIDATION_MSG = "Received unrecognized response [%s]. Device marked as tested.";
    /**
     * Banner texts that addInvalidResponseContent puts in front of requeued content, with the last
     * reply filled into %s. The text variant is for SMS; the email variant is for the plain-text
     * part of email and browser content.
     */
    private static final String UNRECOGNIZED_REPLY_TEXT = "Unrecognized reply [%s].\n\r";
    private static final String UNRECOGNIZED_REPLY_EMAIL = "Your response \"%s\" was not recognized. Review the valid responses and try again.\n\r";
    private static final String UNRECOGNIZED_REPLY_HTML_PREFIX = "<h1 style='color:#cc0000;font-size:1.2em;'>";
    private static final String UNRECOGNIZED_REPLY_HTML_POSTFIX = "</h1>";

    /**
     * HTML form of the email banner: the same sentence wrapped in a red h1.
     * createEmailDeviceContent puts it in front of the HTML body of a requeued email.
     */
    private static final String UNRECOGNIZED_REPLY_EMAIL_HTML = 
        UNRECOGNIZED_REPLY_HTML_PREFIX + UNRECOGNIZED_REPLY_EMAIL + UNRECOGNIZED_REPLY_HTML_POSTFIX;
    
    /**
     * Used instead of the normal banner once the recipient's stored invalid-response count reaches
     * 3. From then on handleResponse stops requeueing the notification, so this is the last banner
     * the recipient sees.
     */
    private static final String INVALID_RESPONSE_NO_MORE_RETRY_TEXT = "Please provide a valid response. Your response [%s] is your third invalid response. You will not receive messages regarding additional invalid responses.\n\r";
    private static final String INVALID_RESPONSE_NO_RETRY_HTML = 
        "<h1 style='color:#cc0000;font-size:1.2em;'>" + INVALID_RESPONSE_NO_MORE_RETRY_TEXT + "</h1>";
    /**
     * Audit text written by isValidRecipient when a device owner's notification target name cannot
     * be resolved in the company; %s receives that target name.
     */
    private static final String UNABLE_TO_RESOLVE_RECIPIENT = "Unable to resolve the target name: [%s] to a valid recipient.";
    /**
     * Fax response instruction templates. configureResponseInstructions picks one depending on
     * which of the web URL and the call-in number are enabled and non-empty.
     */
    private static final String FAX_INSTRUCTIONS_URL_DIALIN = "To respond to this message, sign in to the application at %s, or call %s";
    private static final String FAX_INSTRUCTIONS_URL = "To respond to this message, sign in to the application at %s";
    private static final String FAX_INSTRUCTIONS_DIALIN = "To respond to this message, call %s";
    
    /**
     * Appended at the very end of the email HTML by constructHTMLResponse, after the response
     * choices. It is written as an HTML comment, so a mail client does not render it.
     */
    private static final String POP_RESPONSE_TOKEN = "<!--<_XM_POP_RESPONSE_INSTRUCTIONS_REPLACEMENT_TOKEN_>-->";
    /**
     * Prefix placed before each resolved attachment path, giving entries such as "file:" followed
     * by the saved absolute path.
     */
    private static final String FILE_PROTOCOL = "file:";
    
    /**
     * Text used for the toll-free, toll and bridge-number tokens whenever
     * organizationService.isForTeams reports the company, instead of the company's real conference
     * numbers.
     */
    private static final String FOR_TEAMS_CONFERENCE_NUMBER_MSG = "Not available in the free version of quabeLor.";
    /**
     * Upper bound, in seconds, that an ASSIGN_TO_USER reply waits for queued audit events to be
     * persisted before delinkAllExcept runs. When the wait times out, a warning is logged and the
     * delink still goes ahead.
     */
    private static final int AUDIT_SERVICE_WAIT_FOR_PERSIST_SECONDS = 60;

    /**
     * Collaborators set only through the setters at the end of the class; nothing here fills them
     * in. A method that reaches a service whose setter was not called fails with a
     * NullPointerException.
     */
    private CompanyConstantService companyConstantService;
    private URLAliasService urlAliasService;
    private EventDomainConstantService eventDomainConstantService;
    private NotificationService notificationService;
    private PresentationService presentationService;
    private AuditService auditService;
    private OrganizationService organizationService;
    private ApplicationStatusUpdateService applicationStatusUpdateService;
    private ResourceService resourceService;
    private RecipientService recipientService;
    private DictionaryService dictionaryService;
    private DeviceService deviceService;
    private PersonService personService;
    private ExternalConferenceService externalConferenceService;
    private TrackingReportService trackingReportService;

    /**
     * Utility method to get the preferred language from a recipient
     *
     * @param recipient the Recipient object
     * @return preferred language
     */
    private static String getPreferredLanguage(Recipient recipient) {
        // Persons use their own preferred language and devices use their owner's; groups are fixed
        // to "en". Any other recipient type, and null, ends in AlarmPointExecutionException, whose
        // message carries the simple class name or "null".
        if (recipient instanceof Person) {
            return ((Person) recipient).getPreferredLanguage().getCode();
        } else if (recipient instanceof Group) {
            return "en";
        } else if (recipient instanceof Device) {
            return ((Device) recipient).getOwner().getPreferredLanguage().getCode();
        }
        // configureDeviceContent calls this before its device switch, so an unsupported recipient
        // type aborts content building. handleApplicationMessage then catches the exception and
        // sends error content instead.
        throw new AlarmPointExecutionException(
                logString(com.mitebex.apex.component.broker.process.scriptObjects.LogMessages.INVALID_RECIPIENT_FOR_GETTING_LANGUAGE,
                        (recipient == null) ? "null" : recipient.getClass().getSimpleName()));
    }

    /**
     * Generate the message for an HTML email, inserting
     * all proper tokens relative to a given recipient.
     *
     * @param event     the event containing the message
     * @param recipient the target of the message.
     * @return the parsed message, containing all tokens replaced.
     */
    @Override
    public String generateHtmlEmail(Event event, Recipient recipient) {
        // Same as the three-argument form with no overrides, so every token gets the value derived
        // from the event and the recipient.
        return generateHtmlEmail(event, recipient, null);
    }

    /**
     * Generate the message for an HTML email, inserting
     * all proper tokens relative to a given recipient.  Use override values
     * instead of default if provided.
     *
     * @param event     the event containing the message
     * @param recipient the target of the message.
     * @param overrideValues override value map
     * @return the parsed message, containing all tokens replaced.
     */
    @Override
    public String generateHtmlEmail(Event event, Recipient recipient, Map<String, String> overrideValues) {
        // The presentation is looked up by the event's presentation id. When it is missing, the
        // private overload returns null instead of a styled message.
        Presentation presentation = getPresentation(event);
        return generateHtmlEmail(event, presentation, recipient, overrideValues, null);
    }
    
    /**
     * Generate the html message for the given event and recipient, substituting the tokens in the message
     * with the recipient's (or override) values.
     * 
     * @param event the event for which to generate the email message
     * @param presentation the presentation that contains the email template and html entity option.
     * @param recipient the message recipient.
     * @param template (can be null) the localized email template that is used for the html message.
     * @return the formatted html message.
     */
    private String generateHtmlEmail(Event event, Presentation presentation, Recipient recipient,
            Map<String, String> overrideValues, EmailTemplate template) {
        // UNSUPPORTED escaping is used and line breaks become <br/>, so the stored template's HTML
        // is kept. A null result, which means no presentation, is returned as is and never wrapped
        // in the body and style markup.
        String escapedHtmlMessage = 
            generateEscapedHtmlMessageWithReplacements(event, presentation, recipient, overrideValues,
                    template, ApplicationMessageUtil.HtmlEscapeOption.UNSUPPORTED, true);
        return (escapedHtmlMessage == null) ? escapedHtmlMessage : addHtmlEmailStyling(event, escapedHtmlMessage);
    }

    /**
     * Generate the html message for the given event and recipient, substituting the tokens in the message
     * with the recipient's (or override) values.
     * 
     * @param event the event for which to generate the email message
     * @param presentation the presentation that contains the email template and html entity option.
     * @param recipient the message recipient.
     * @param overrideValues the map of token replacements that override the auto generated ones.
     * @param template (can be null) the localized email template that is used for the html message.
     * @param htmlEscapeOption the HTML escape option to use on the replaced tokens.
     * @param lineBreaksToHtmlBr flag to indicate whether line breaks should be changed to HTML <br/> tags.
     * @return the formatted html message.
     */
    private String generateEscapedHtmlMessageWithReplacements(Event event, Presentation presentation, 
            Recipient recipient, Map<String, String> overrideValues, EmailTemplate template, 
            ApplicationMessageUtil.HtmlEscapeOption htmlEscapeOption, boolean lineBreaksToHtmlBr) {
        // A null presentation yields null. generateEventEmails then stores a null "body" for that
        // template rather than failing.
        if (presentation == null) {
            return null;
        }
        // An explicit template wins over the template chosen by the recipient's language. Only
        // that explicit template yields a locale, and the locale makes
        // getPropertyMapForEmailContent format event dates with the locale-based variant rather
        // than the presentation-based one.
        String emailTemplate = 
            (template != null) ? template.getEmail() : ApplicationMessageUtil.getEmailTemplateWithFallback(presentation, recipient);
        Locale locale = (template != null) ? Locale.forLanguageTag(template.getLanguageCode()) : null;
        Map<String, String> replacements = getPropertyMapForEmailContent(event, recipient, presentation, emailTemplate, null, locale);
        // Overrides are copied after the generated values, so an override replaces any generated
        // entry that has exactly the same key.
        if (overrideValues != null) {
            replacements.putAll(overrideValues);
        }
        return ApplicationMessageUtil.propertyTokenReplacement(emailTemplate, replacements, htmlEscapeOption, lineBreaksToHtmlBr);
    }

    /**
     * Add any enabled HTML email styling and format the given message as the HTML message body.
     * @param event the event on which the message is being generate.
     * @param escapedHtmlMessage the message after tokens replaced.
     * @return the HTML formatted message body.
     */
    private String addHtmlEmailStyling(Event event, String escapedHtmlMessage) {
        // An absent or empty company CSS constant still goes through the same format, with an
        // empty style slot. For a message "Hi" the result is "<body><div> Hi</div></body>"; with
        // CSS "p{}" it is "<body><div><style>p{}</style> Hi</div></body>".
        String emailCss = companyConstantService.getConstantValue(event.getCompanyId(), ConstantKey.APPLICATIONSEMAILCSS);
        if (emailCss == null || emailCss.isEmpty()) {
            escapedHtmlMessage = String.format("<body><div>%s %s</div></body>", "", escapedHtmlMessage);
        } else {
            String css = String.format("<style>%s</style>", emailCss);
            escapedHtmlMessage = String.format("<body><div>%s %s</div></body>", css, escapedHtmlMessage);
        }
        return escapedHtmlMessage;
    }

    /**
     * Returns an empty map when the event is null, has no presentation id, or its presentation is
     * not found. Otherwise there is one subject and body pair per email template left after
     * language filtering, built for the event's sender with NONE escaping and no <br/> conversion,
     * unlike generateHtmlEmail.
     */
    @Override
    public Map<EmailTemplate, Map<String, String>> generateEventEmails(Event event, Map<String, String> overrideValues) {
        Map<EmailTemplate, Map<String, String>> templateEmails = new HashMap<>();
        Presentation presentation = (canGenerateEventEmails(event)) ? getPresentation(event) : null;
        if (presentation != null) {
            // The recipient is the event's sender, looked up as a person by target name within the
            // event's company, so sender-based tokens describe the initiator.
            Recipient recipient = personService.getPersonByTargetNameInOrg(event.getSender(), event.getCompanyId());
            Map<String, String> propertyOverrides = getEventEmailPropertyOverrides(overrideValues);
                
            // Templates are map keys here, so two templates that are equal as EmailTemplate
            // objects produce a single entry.
            for (EmailTemplate et : getEmailTemplates(event.getOrgId(), presentation)) {
                templateEmails.put(et,
                        generateEmailSubjectAndMessage(event, et, presentation, 
                                recipient, propertyOverrides, HtmlEscapeOption.NONE, false));
            }
        }
        return templateEmails;
    }

    /**
     * Get the email templates for the event
     * @param orgId the organization (company) ID.
     * @param presentation the event's Presentation.
     * @return the set of event email templates that satisfy the language restrictions for the target org.
     */
    private Set<EmailTemplate> getEmailTemplates(long orgId, Presentation presentation) {
        // Language ids of the default organization and of the event's organization are both
        // gathered, so templates in either organization's languages survive the filter.
        Organization defaultOrg = organizationService.getDefaultOrganization();
        Map<String, Long> defaultOrgLanguageIds = organizationService.getOrgLanguageIds(defaultOrg);
        Organization customerOrg = organizationService.getOrganization(orgId);
        Map<String, Long> customerOrgLanguageIds = organizationService.getOrgLanguageIds(customerOrg);
        Map<String, EmailTemplate> filtered = 
            filterEmailTemplates(presentation.getEmailTemplates(), defaultOrgLanguageIds, customerOrgLanguageIds);
        return new HashSet<>(filtered.values());        
    }
    
    /**
     * Package abstraction visible for testing. Returns a map of email templates filtered by language code.
     * Any templates for languages not supported by the default and customer orgs are filtered out.
     * 
     * @param templates the collection of templates to filter.
     * @param defaultOrgLangIds the default org supported language ids.
     * @param customerOrgLangIds the customer org supported language ids.
     * @return a map of templates keyed by language (where customer localizations are preferred over default org).
     */
    static Map<String, EmailTemplate> filterEmailTemplates(Set<EmailTemplate> templates, Map<String, Long> defaultOrgLangIds, Map<String, Long> customerOrgLangIds) {
        // Templates whose org-language id is in neither map are dropped, and the rest are keyed by
        // language code. On a clash the merge keeps the first template if its id is a customer
        // value, otherwise the second. Example: two "fr" templates with ids 7 (default org) and 12
        // (customer org) in that order keep the one with id 12.
        Set<Long> mergedLanguageIds = Stream.concat(defaultOrgLangIds.values().stream(), customerOrgLangIds.values().stream()).collect(Collectors.toSet());
        // Filter out language codes that do not belong to the default or customer org
        return templates.stream().filter(t -> mergedLanguageIds.contains(t.getOrgLanguageId())).collect(
                Collectors.toMap(EmailTemplate::getLanguageCode, Function.identity(),
                        (a, b) -> (customerOrgLangIds.containsValue(a.getOrgLanguageId())) ? a : b ));
    }

    /**
     * @param event the Event for which we're generating emails.
     * @return true if the event exists and has a presentation, else false.
     */
    private static boolean canGenerateEventEmails(Event event) {
        // A presentation id is required because getPresentation looks the presentation up by that
        // id.
        return event != null && event.getPresentationId() != null;
    }
    
    /**
     * Lower-cased person name keys get bracketed placeholders, so an event-level email shows
     * "[First Name]" and "[Last Name]" instead of one person's name. Caller overrides are copied
     * afterwards and win on equal keys.
     */
    private static Map<String, String> getEventEmailPropertyOverrides(Map<String, String> overrideValues) {
        Map<String, String> propertyOverrides = new HashMap<>();
        propertyOverrides.put("person.firstName".toLowerCase(), "[First Name]");
        propertyOverrides.put("person.lastName".toLowerCase(), "[Last Name]");
        if (!CollectionUtils.isEmpty(overrideValues)) {
            propertyOverrides.putAll(overrideValues);
        }
        return propertyOverrides;
    }

    private Map<String, String> generateEmailSubjectAndMessage(Event event, EmailTemplate et, Presentation presentation,
            Recipient recipient, Map<String, String> propertyOverrides, HtmlEscapeOption htmlEscapeOption,
            boolean lineBreaksToHtmlBr) {

        // Body and subject use the same template, override map and escape option. The subject goes
        // through generateSubject, which builds its own property map with the template's locale.
        Map<String, String> emailParts = new HashMap<>();
        emailParts.put("body", generateEscapedHtmlMessageWithReplacements(event, presentation, recipient, propertyOverrides, et, htmlEscapeOption, lineBreaksToHtmlBr));
        emailParts.put("subject", generateSubject(event, recipient, propertyOverrides, et, htmlEscapeOption));
        return emailParts;
    }

    /**
     * Generate a preview of the SMS message and response choices, replacing the
     * detected pop tokens with the given replacement pop strings.
     *
     * @param recipient    the Recipient being contacted
     * @param presentation the presentation containing the SMS message
     * @param replacements the replacement pop strings.
     * @return the parsed message, containing all tokens replaced.
     */
    @Override
    public String generateSmsPreview(Recipient recipient, Presentation presentation, Map<String, String> replacements, Map<String, String> overrideValues, List<ResponseChoice> responseChoiceList) {
        // A null presentation yields null. Line breaks become <br /> before tokens are replaced,
        // escaping is ALL, and placeholders without a value are left in place. Overrides are put
        // into the caller's replacements map, so that map is changed by this call.
        if (presentation == null) {
            return null;
        }

        String smsTemplate = ApplicationMessageUtil.getSmsTemplateWithFallback(presentation, recipient);
        // The alternation lists \r\n before \n, so a CRLF pair turns into one <br /> rather than
        // two.
        smsTemplate = smsTemplate.replaceAll("(\r\n|\n)", "<br />");

        if (overrideValues != null) {
            replacements.putAll(overrideValues);
        }

        String escapedHtmlMessage = 
                ApplicationMessageUtil.propertyTokenReplacementLeaveUnmatchedPlaceholders(smsTemplate, 
                        replacements, HtmlEscapeOption.ALL, false);

        // Fall back to the presentation's response choices when none are given
        if (responseChoiceList == null) {
            // The presentation's own choices are used only when the caller passes null; an empty
            // list is kept and shows no choices.
            responseChoiceList = presentation.getResponseChoices();
        }

        return escapedHtmlMessage + generateSmsResponsePreview(recipient, responseChoiceList);
    }

    /**
     * Generate a preview of the SMS response choices for the given recipient.
     *
     * @param recipient the Recipient being contacted
     * @param responseChoiceList the response choices to preview
     * @return the response choices preview
     */
    @Override
    public String generateSmsResponsePreview(Recipient recipient, List<ResponseChoice> responseChoiceList) {
        // The person resolved from the recipient supplies the preferred and site language codes,
        // and "en" is passed as the last language for the builder.
        Person person = ApplicationMessageUtil.getPersonFromRecipient(recipient);
        SMSPreviewContentBuilder smsPreviewContentBuilder = new SMSPreviewContentBuilder(recipient, responseChoiceList, person.getPreferredLanguageCode(), person.getSiteLanguageCode(), "en");
        return smsPreviewContentBuilder.generateSmsResponsePreview();
    }

    /**
     * Generate a preview of the mobile push message, replacing the
     * detected pop tokens with the given replacement pop strings.
     *
     * @param presentation the presentation containing the mobile message
     * @param companyId    the organization (company) ID
     * @param replacements the replacement pop strings.
     * @param recipient    The recipient (can be null)
     * @param overrideValues the map of token replacements that override the auto generated ones.
     * @return the parsed message, containing all tokens replaced.
     */
    @Override
    public String generateMobilePreview(Presentation presentation, long companyId, Map<String, String> replacements, Recipient recipient, Map<String, String> overrideValues) {
        // Same steps as the email preview but without a response-choice section: a null
        // presentation yields null, overrides are put into the caller's map, unmatched
        // placeholders stay and the result is wrapped in the body and optional style markup.
        if (presentation == null) {
            return null;
        }
        String emailTemplate = ApplicationMessageUtil.getEmailTemplateWithFallback(presentation, recipient);   
        if (overrideValues != null) {
            replacements.putAll(overrideValues);
        }
        boolean lineBreaksToHtmlBr = true;
        String escapedHtmlMessage = 
                ApplicationMessageUtil.propertyTokenReplacementLeaveUnmatchedPlaceholders(emailTemplate, replacements, 
                        HtmlEscapeOption.UNSUPPORTED, lineBreaksToHtmlBr);
        
        // The company CSS wrapping matches addHtmlEmailStyling, but the company id is taken from
        // the argument because there is no event here.
        String emailCss = companyConstantService.getConstantValue(companyId, ConstantKey.APPLICATIONSEMAILCSS);
        if (emailCss == null || emailCss.isEmpty()) {
            escapedHtmlMessage = String.format("<body><div>%s %s</div></body>", "", escapedHtmlMessage);
        } else {
            String css = String.format("<style>%s</style>", emailCss);
            escapedHtmlMessage = String.format("<body><div>%s %s</div></body>", css, escapedHtmlMessage);
        }
        
        return escapedHtmlMessage;
    }

    @Override
    public List<String> generateMobileResponsePreview(Presentation presentation, Recipient recipient, List<ResponseChoice> responseChoiceList) {
        // A null list falls back to the presentation's choices; an empty list yields an empty,
        // unmodifiable list.
        List<ResponseChoice> responseChoices =
            responseChoiceList != null ? responseChoiceList : presentation.getResponseChoices();

        if (responseChoices.isEmpty()) {
            return Collections.emptyList();
        }

        ArrayList<String> responseStrings = new ArrayList<>();

        for (ResponseChoice choice : responseChoices) {
            Map<ResponseChoice.Field, Choice> results = ApplicationMessageUtil.getResponseChoiceWithFallback(recipient, choice);

            // Each entry is the HTML-escaped text response in the recipient's language with
            // fallback. An empty text becomes a highlighted "Response" placeholder span, so there
            // is one string per choice.
            String description = escapeHtml(results.get(ResponseChoice.Field.TEXT_RESPONSE).getValue());
            if (StringUtility.isEmptyString(description)) {
                description = "<span class='token inflamed'>".concat("Response").concat("</span>");
            }
            responseStrings.add(description);
        }

        return responseStrings;
    }

    /**
     * Generate a preview of the email message, replacing the
     * detected pop tokens with the given replacement pop strings.
     *
     * @param presentation the presentation containing the email message and response link information
     * @param companyId    the organization (company) ID
     * @param replacements the replacement pop strings.
     * @param recipient    The recipient (can be null)
     * @param overrideValues the map of token replacements that override the auto generated ones.
     * @return the parsed message, containing all tokens replaced.
     */
    @Override
    public String generateHtmlEmailPreview(Presentation presentation, long companyId, Map<String, String> replacements, Recipient recipient, Map<String, String> overrideValues, List<ResponseChoice> responseChoiceList) {
        // Builds the preview in the same order as generateMobilePreview, then adds the
        // response-choice list. The caller's replacements map receives the override values.
        if (presentation == null) {
            return null;
        }
        String emailTemplate = ApplicationMessageUtil.getEmailTemplateWithFallback(presentation, recipient);
        if (overrideValues != null) {
            replacements.putAll(overrideValues);
        }
        boolean lineBreaksToHtmlBr = true;
        String escapedHtmlMessage = 
                ApplicationMessageUtil.propertyTokenReplacementLeaveUnmatchedPlaceholders(emailTemplate, replacements, 
                        HtmlEscapeOption.UNSUPPORTED, lineBreaksToHtmlBr);
        
        String emailCss = companyConstantService.getConstantValue(companyId, ConstantKey.APPLICATIONSEMAILCSS);
        if (emailCss == null || emailCss.isEmpty()) {
            escapedHtmlMessage = String.format("<body><div>%s %s</div></body>", "", escapedHtmlMessage);
        } else {
            String css = String.format("<style>%s</style>", emailCss);
            escapedHtmlMessage = String.format("<body><div>%s %s</div></body>", css, escapedHtmlMessage);
        }

        if (responseChoiceList == null) {
            responseChoiceList = presentation.getResponseChoices();
        }
        // The choice list is appended after the closing </body> of the wrapped message, not inside
        // it.
        return escapedHtmlMessage + generateHtmlEmailResponsePreview(recipient, responseChoiceList);

    }


    /**
     * An empty list yields "". Otherwise each choice becomes an li inside an ol with class
     * STYLE_RESPONSE_CHOICES, reading "text - description". For text "YES" and description
     * "Approve" the item is <li><span class='link'>YES</span> - Approve</li>; missing parts get
     * "Response" or "Email Description" placeholder spans.
     */
    protected String generateHtmlEmailResponsePreview(Recipient recipient, List<ResponseChoice> responseChoiceList) {
        if (responseChoiceList.size() == 0) {
            return "";
        }

        // Response Choices
        StringBuilder responseChoicesHtml = new StringBuilder();
        responseChoicesHtml.append("<ol class='").append(STYLE_RESPONSE_CHOICES).append("'>");

        for (ResponseChoice choice : responseChoiceList) {
            Map<ResponseChoice.Field, Choice> results = ApplicationMessageUtil.getResponseChoiceWithFallback(recipient, choice);
            String textResponse = escapeHtml(results.get(ResponseChoice.Field.TEXT_RESPONSE).getValue());
            String description = escapeHtml(results.get(ResponseChoice.Field.DESCRIPTION).getValue());

            responseChoicesHtml.append("<li>");
            if (!StringUtility.isEmptyString(textResponse)) {
                responseChoicesHtml.append("<span class='link'>").append(textResponse).append("</span>");
            } else {
                responseChoicesHtml.append("<span class='token inflamed'>").append("Response").append("</span>");
            }

            if (!StringUtility.isEmptyString(description)) {
                responseChoicesHtml.append(" - ").append(description);
            } else {
                responseChoicesHtml.append(" - ").append("<span class='token inflamed'>").append("Email Description").append("</span>");
            }
            responseChoicesHtml.append("</li>");
        }
        responseChoicesHtml.append("</ol>");

        return responseChoicesHtml.toString();
    }

    /**
     * Generate the string for a plain-text email, inserting
     * all proper tokens relative to a given recipient.
     *
     * @param event     the event containing the message
     * @param recipient the target of the message.
     * @return the parsed message, containing all tokens replaced.
     */
    @Override
    public String generatePlainTextEmail(Event event, Recipient recipient) {
        // The plain text comes from the HTML email, so body and style wrapping are built first and
        // then handed to preparePlainTextMessage.
        String htmlMessage = this.generateHtmlEmail(event, recipient);
        return ApplicationMessageUtil.preparePlainTextMessage(htmlMessage);
    }

    /**
     * Generate the subject string for the message, substituting any property uuids with
     * token names.
     *
     * @param person       the User object
     * @param presentation presentation which includes subject line
     * @param propsMap     property map
     * @return subject string with substituted properties
     */
    @Override
    public String generateSubject(Recipient person, Presentation presentation, Map<String, String> propsMap) {
        // The caller's map is used unchanged. STRIP escaping applies to subjects, and placeholders
        // without a value stay in the text.
        String subject = ApplicationMessageUtil.getEmailSubjectTemplateWithFallback(presentation, person);
        boolean lineBreaksToHtmlBr = false;
        return ApplicationMessageUtil.propertyTokenReplacementLeaveUnmatchedPlaceholders(subject, propsMap, 
                HtmlEscapeOption.STRIP, lineBreaksToHtmlBr);
    }

    /**
     * Generate the subject string for the message, substituting any property uuids with
     * the correct target values.
     *
     * @param event the event containing the subject
     * @param person the recipient
     * @return the subject string
     */
    @Override
    public String generateSubject(Event event, Recipient person) {
        // Delegates with no overrides and no template, ending in the five-argument overload with
        // STRIP escaping.
        return generateSubject(event, person, null);
    }

    /**
     * Generate the subject string for the message, substituting any property uuids with
     * the correct values or override values instead of default if provided.
     *
     * @param event the event containing the subject
     * @param person the recipient
     * @param overrideValues the map of token replacements that override the auto generated ones.
     * @return the subject string
     */
    @Override
    public String generateSubject(Event event, Recipient person, Map<String, String> overrideValues) {
        return generateSubject(event, person, overrideValues, null);
    }

    /**
     * Generate the subject string for the message, substituting any property uuids with
     * the correct values or override values instead of default if provided.
     *
     * @param event the event containing the subject
     * @param person the recipient
     * @param overrideValues the map of token replacements that override the auto generated ones.
     * @return the subject string
     */
    String generateSubject(Event event, Recipient person, Map<String, String> overrideValues, EmailTemplate template) {
        // STRIP is the escape option for every subject path except generateEmailSubjectAndMessage,
        // which passes its own option.
        return generateSubject(event, person, overrideValues, template, HtmlEscapeOption.STRIP);
    }

    private String generateSubject(Event event, Recipient person, Map<String, String> overrideValues,
            EmailTemplate template, HtmlEscapeOption htmlEscapeOption) {
        // Without a template the recipient's language fallback picks the subject and no locale is
        // used. The subject is passed in the subject slot, so sender and event properties are
        // added only if the subject refers to them.
        Presentation presentation = getPresentation(event);
        if (presentation == null) {
            return null;
        }
        String subject = (template == null) 
                ? ApplicationMessageUtil.getEmailSubjectTemplateWithFallback(presentation, person)
                : template.getEmailSubject();
        Locale locale = (template == null) ? null : Locale.forLanguageTag(template.getLanguageCode());
        Map<String, String> propsMap = getPropertyMapForEmailContent(event, person, presentation, null, subject, locale);
        if (overrideValues != null) {
            propsMap.putAll(overrideValues);
        }
        return ApplicationMessageUtil.propertyTokenReplacement(subject, propsMap, htmlEscapeOption);
    }

    @Override
    public String generateTokenReplacedRedirectUrl(Event event, Recipient person, String tokenizedUrl) {
        // The URL is passed in the subject slot of the property map, so sender and event
        // properties are added only when the URL itself refers to them. Replacements use STRIP
        // escaping.
        Presentation presentation = getPresentation(event);
        if (presentation == null) {
            return null;
        }
        Map<String, String> propsMap = getPropertyMapForEmailContent(event, person, presentation, null, tokenizedUrl);
        return ApplicationMessageUtil.propertyTokenReplacement(tokenizedUrl, propsMap, 
                HtmlEscapeOption.STRIP);
    }

    /**
     * Generates HTML content with a list of event details such as initiator, form name, recipients, etc
     * @param event           the event to be formatted
     * @return HTML string
     */
    @Override
    public String generateInitiationHtmlContent(Event event, Recipient recipient) {
        // Stays "" when the company has no INITIATION_EMAIL_HTML_MESSAGE constant. The constant is
        // a String.format pattern, so it must take exactly these twelve arguments in this order
        // through %s-style specifiers, and any literal percent sign in it must be written as %%.
        // Only the engine name, form name and initiator are HTML-escaped.
        String htmlMessage = "";
        ApplicationStatusUpdateData data = prepareApplicationStatusUpdateData(event, recipient, false);
        String emailTemplate = companyConstantService.getConstantValue(event.getCompanyId(), ConstantKey.INITIATION_EMAIL_HTML_MESSAGE);
        if (!StringUtility.isEmptyString(emailTemplate)) {
            String serverUrl = getWebServerUrl(event);
            htmlMessage =  String.format(
                    emailTemplate,

                    // 1st place holder {serverUrl}
                    serverUrl,

                    // 2nd place holder {engineName}
                    escapeHtml(data.getEngineFormData().getEngineName()),

                    // 3rd place holder {serverUrl}
                    serverUrl,

                    // 4th place holder {formName}
                    escapeHtml(data.getEngineFormData().getFormName()),

                    // 5th place holder {initiator}
                    escapeHtml(data.getEventData().getInitiator()),

                    // 6th place holder {formName}
                    escapeHtml(data.getEngineFormData().getFormName()),

                    // 7th place holder {dateSubmitted}
                    data.getEventData().getDateSubmitted(),

                    // 8th place holder {timeSubmitted}
                    data.getEventData().getTimeSubmitted(),

                    // 9th place holder {dateCompleted}
                    data.getEventData().getDateToComplete(), // Event's completion date.

                    // 10th place holder {timeCompleted}
                    data.getEventData().getTimeToComplete(), // Event's completion time.

                    // 11th place holder {incidentId}
                    data.getEventData().getIncidentId(),

                    // 12th place holder {recipientNameTypes}
                    prepareHtmlRecipientRows(data.getEventData().getRecipientNameTypes()));
        }
        return htmlMessage;
    }
    
   
    /**
     * Generates a string with a list of event details such as initiator, form name, recipients, etc
     * @param event the event
     *
     * @return the formatted string
     */
    @Override
    public String generateInitiationPlainTextContent(Event event, Recipient recipient) {
        // The "will expire" dates are the event's date and time to complete. Values are not
        // escaped because the output is plain text.
        ApplicationStatusUpdateData data = prepareApplicationStatusUpdateData(event, recipient, false);
        return String.format(
                "%s %s event initiated\n\n" +
                        "%s initiated the %s form on %s at %s and the event will expire on %s at %s\n" +
                        "You can track this event using the following identifier: %s\n\n" +
                        "Recipient Type\n%s",
                data.getEngineFormData().getEngineName(),
                data.getEngineFormData().getFormName(),

                data.getEventData().getInitiator(),
                data.getEngineFormData().getFormName(),
                data.getEventData().getDateSubmitted(),
                data.getEventData().getTimeSubmitted(),

                data.getEventData().getDateToComplete(), // Event's expiration date.
                data.getEventData().getTimeToComplete(), // Event's expiration time.

                data.getEventData().getIncidentId(),
                preparePlainTextRecipientRows(data.getEventData().getRecipientNameTypes()));
    }

    /**
     * Generates the subject of the email
     * @param event the event
     * @return the formatted subject
     */
    @Override
    public String generateInitiationSubject(Event event, Recipient recipient) {
        // Prepares the full status data although the subject uses only the form name, so each
        // subject costs the same lookups as the body.
        ApplicationStatusUpdateData data = prepareApplicationStatusUpdateData(event, recipient, false);
        return String.format("%s event initiated", data.getEngineFormData().getFormName());
    }

    /**
     * Generates HTML content with a list of event details such as initiator, form name, dateSubmitted, etc
     * @param event           the event to be formatted
     * @return HTML string
     */
    @Override
    public String generateConclusionHtmlContent(Event event, Recipient recipient) {
        // Returns "" when HTML email is disabled for the event's domain. Otherwise the company
        // override template is used, or the default template when the override is empty, and its
        // {token} markers are filled from the status data prepared with summary counts.
        String htmlMessage = "";
        ApplicationStatusUpdateData data = prepareApplicationStatusUpdateData(event, recipient, true);
        if (isHtmlEmailEnabled(event)) {
            htmlMessage = companyConstantService.getConstantValue(event.getCompanyId(), ConstantKey.CONCLUSION_EMAIL_HTML_MESSAGE_OVERRIDE);
            if (StringUtility.isEmptyString(htmlMessage)) {
                htmlMessage = DEFAULT_CONCLUSION_EMAIL_HTML_MESSAGE_TEMPLATE;
            }

            String serverUrl = getWebServerUrl(event);
            // String.replace replaces every occurrence, so tokens such as {serverUrl} and
            // {formName} that appear twice are filled in both places. Counts are turned into text
            // by concatenating with "".
            htmlMessage = htmlMessage
                    .replace("{serverUrl}", serverUrl) // 2 occurrences
                    .replace("{engineName}", escapeHtml(data.getEngineFormData().getEngineName())) // 1 occurrence
                    .replace("{formName}", escapeHtml(data.getEngineFormData().getFormName())) // 2 occurrences
                    .replace("{initiator}", escapeHtml(data.getEventData().getInitiator())) // 1 occurrence
                    .replace("{dateSubmitted}", data.getEventData().getDateSubmitted()) // 1 occurrence
                    .replace("{timeSubmitted}", data.getEventData().getTimeSubmitted()) // 1 occurrence
                    .replace("{dateCompleted}", data.getEventData().getDateCompleted()) // 1 occurrence. Event's completion date.
                    .replace("{timeCompleted}", data.getEventData().getTimeCompleted()) // 1 occurrence. Event's completion time.
                    .replace("{incidentId}", data.getEventData().getIncidentId()) // 1 occurrence

                    .replace("{totalCount}", data.getSummaryData().getUserCount() + "") // 1 occurrence
                    .replace("{pendingCount}", data.getSummaryData().getPendingCount() + "") // 1 occurrence
                    .replace("{deliveredCount}", data.getSummaryData().getDeliveredCount() + "") // 1 occurrence
                    .replace("{respondedCount}", data.getSummaryData().getRespondedCount() + "") // 1 occurrence
                    .replace("{failedCount}", data.getSummaryData().getFailedCount() + "") // 1 occurrence

                    .replace("{responseCounts}", prepareHtmlResponeSummary(data.getSummaryData().getResponseCounts())) // 1 occurrence
                    .replace("{recipientNameTypes}", prepareHtmlRecipientRows(data.getEventData().getRecipientNameTypes())); // 1 occurrence
        }
        return htmlMessage;
    }

    /**
     * Generates a string with a list of event details such as initiator, form name,
     * @param event the event
     *
     * @return the formatted string
     */
    @Override
    public String generateConclusionPlainTextContent(Event event, Recipient recipient) {
        // Prepares status data with summary counts, which prepareConclusionTextContent needs for
        // its delivery and response sections.
        ApplicationStatusUpdateData data = prepareApplicationStatusUpdateData(event, recipient, true);
        return prepareConclusionTextContent(data);
    }

    /**
     * Shared by plain-text conclusion email, SMS and browser content, so all three show the same
     * sections: header, timing, identifier, recipients, user delivery counts and response counts.
     */
    private String prepareConclusionTextContent(ApplicationStatusUpdateData data) {
        return String.format(
                "%s %s event has concluded\n\n" +
                        "%s initiated the %s form on %s at %s and the event concluded on %s at %s\n" +
                        "You can track this event using the following identifier: %s\n\n" +
                        "Recipient Type\n%s\n" +
                        "User Delivery\n\n" +
                        "Total Users %s\n" +
                        "Not Notified %s\n" +
                        "Delivered %s\n" +
                        "Responded %s\n" +
                        "Failed %s\n\n" +
                        "Responses\n%s",
                data.getEngineFormData().getEngineName(),
                data.getEngineFormData().getFormName(),
                data.getEventData().getInitiator(),
                data.getEngineFormData().getFormName(),
                data.getEventData().getDateSubmitted(),
                data.getEventData().getTimeSubmitted(),
                data.getEventData().getDateCompleted(),
                data.getEventData().getTimeCompleted(),
                data.getEventData().getIncidentId(),
                preparePlainTextRecipientRows(data.getEventData().getRecipientNameTypes()),
                data.getSummaryData().getUserCount(),
                data.getSummaryData().getPendingCount(),
                data.getSummaryData().getDeliveredCount(),
                data.getSummaryData().getRespondedCount(),
                data.getSummaryData().getFailedCount(),
                preparePlainTextResponeSummary(data.getSummaryData().getResponseCounts()));

    }

    /**
     * Constructs the subject for the conclusion message of the event
     * @param event the event
     * @return the subject of the email
     */
    @Override
    public String generateConclusionSubject(Event event, Recipient recipient) {
        // Prepares status data with summary counts although the subject uses only the form name.
        ApplicationStatusUpdateData data = prepareApplicationStatusUpdateData(event, recipient, true);
        return String.format(
                "%s event has concluded", data.getEngineFormData().getFormName());
    }

    /**
     *
     * @param notification the notification that is passed to the notification device class
     * @param event the notification event
     * @return object to be processed by the Handle Response device class
     */
    @Override
    public NotificationCommodity handleApplicationMessage(Recipient recipient,
                                                          Event event,
                                                          DeviceType deviceType,
                                                          Notification notification) {
        // The notification id is read before the try block, so the finally block can still stamp
        // it onto whatever content is returned.
        NotificationCommodity deviceContent = null;
        long notificationId = notification.getId();
        try {
            // Returns null without content when the presentation is missing or a device's owner
            // cannot be resolved; in the second case isValidRecipient has already written an audit
            // event.
            if (!isValidPresentation(event) || !isValidRecipient(event, recipient, notificationId)) {
                return null;
            }

            if (notification.isInitiation()) {
                deviceContent = configureInitiationDeviceContent(event, recipient, deviceType, notificationId);
            } else if (notification.isConclusion()) {
                deviceContent = configureConclusionDeviceContent(event, recipient, deviceType, notificationId);
            } else { // normal notification

                // Normal notifications first get their device message, then optional response data
                // merged in, then email attachments and priority.
                deviceContent = configureDeviceContent(event, recipient, deviceType, notificationId);
                NotificationCommodity responseContent = null;
                // Fax gets printed response instructions instead of choices. Voice and browser
                // always go through choice handling, even with no choices, so voice content still
                // gets its response VoiceXML; other types need at least one choice.
                if (deviceType == DeviceType.FAX) {
                    responseContent = configureResponseInstructions(event, deviceContent);
                } else if (hasResponses(event, notification) || deviceType == DeviceType.VOICE || deviceType == DeviceType.BROWSER) {
                    responseContent = configureResponseChoices(recipient, event, notification, deviceType, deviceContent);
                }
                if (responseContent != null) {
                    deviceContent.addData(responseContent);
                }
                // Attachments are added after the response choices and the priority name is stored
                // as "priority". Only email content gets these two.
                if (deviceType == DeviceType.EMAIL) {
                    deviceContent.addData(configureAttachments(event, deviceContent));
                    deviceContent.addData("priority", event.getPriority().getName());
                }
            }
        } catch (Exception ex) {
            logStackTrace(ex);

            // database errors halt processing
            if (NotificationContentGeneratorImpl.isDatabaseError(ex)) {
                throw new AlarmPointExecutionException(
                        logString(com.mitebex.apex.model.notifications.LogMessages.INTERPRETER_HALT_DUE_TO_DATABASE_ERROR, ex.getMessage()));
            }
            try {
                NotificationAuditEvent auditEvent = 
                    NotificationAuditEvent.createEvent(notification, getContentGenerationErrorEventType(recipient.getCategory()));
                auditEvent.setRecipientId(recipient.getId());
                auditEvent.setAuditMessage(ex.getMessage());
                auditService.saveOrUpdateAuditEvent(auditEvent);
            } catch (Exception innerEx) {
                logStackTrace(innerEx);
            } finally {
                // The error content is assigned in finally, so it replaces the content even when
                // writing the audit event itself fails.
                deviceContent = generateErrorNotificationMessage(deviceType);
            }
        } finally {
            if (deviceContent != null) {
                // Runs for normal content and error content alike, stamping device classification,
                // recipient target and notification key. For the early null return nothing is
                // added.
                deviceContent.addData(NotificationVariable.DEVICECLASSIFICATION.toString(), deviceType.getName());
                deviceContent.addData(NotificationVariable.RECIPIENT_TARGET.toString(), recipient.getTargetName());
                deviceContent.addData(NotificationVariable.NOTIFICATION_KEY.toString(), String.valueOf(notificationId));
            }
        }
        return deviceContent;
    }

    /**
     *
     * @param sourceNotification the notification that is passed to the notification device class
     * @param notificationEvent the notification event
     * @param interactionVariables the interaction variables that are passed to the Device response device
     */
    @Override
    public void handleResponse(SourceNotification sourceNotification,
                               NotificationEvent notificationEvent,
                               NotificationCommodity interactionVariables) {
        // The reply text and the device classification must both be present;
        // NullUtil.assertNotNull rejects a missing value before any lookup.
        String textReply = interactionVariables.getStringValue(NotificationVariable.REPLY.toString());
        NullUtil.assertNotNull(textReply,  NotificationVariable.REPLY.toString());
        Event event = sourceNotification.getEvent();

        String deviceStr = interactionVariables.getStringValue(NotificationVariable.DEVICECLASSIFICATION.toString());
        NullUtil.assertNotNull(deviceStr,  NotificationVariable.DEVICECLASSIFICATION.toString());

        // The reply is matched against the choices' text responses, including localized texts. The
        // adaptor is null when nothing matches.
        ResponseChoiceWithMatchedLocalizedText responseChoiceAdaptor = presentationService.getResponseChoiceByTextResponseWithLocalizedString(event, textReply);

        ResponseChoice responseChoice = responseChoiceAdaptor == null ? null : responseChoiceAdaptor.getChoice();

        EventResponseChoices eventResponseChoices = ApplicationMessageUtil.getResponseChoicesFromEventMetadata(event);

        ResponseChoiceAction responseChoiceAction;
        // A matched choice counts only when the event metadata restricts nothing or lists the
        // choice's id; otherwise the reply is treated as INVALID_RESPONSE.
        if (responseChoice != null &&
            (eventResponseChoices == null || eventResponseChoices.isValidResponse(responseChoice.getId()))) {
            responseChoiceAction = responseChoice.getAction();
        } else {
            // responseChoice was not mapped to a valid text button or not in the eventResponseChoice list
            responseChoiceAction = ResponseChoiceAction.INVALID_RESPONSE;
        }

        // The responder may be null for replies to device or group notifications; several actions
        // below check for null and handle it separately.
        String responder = interactionVariables.getStringValue(NotificationVariable.PERSON_TARGET.toString());
        List<String> responderList = new ArrayList<String>();
        responderList.add(responder);
        long eventId = sourceNotification.getEventId();

        NotificationEventContext eventContext = notificationEvent.getContext();
        NodeComponentContext nodeComponentContext = eventContext.getNodeComponentContext();
        // The last action user is set before the development-message exit, so even test replies
        // record who answered.
        event.setLastActionUser(responder);

        // handle development (test) message responses
        if (event.isDevMessage()) {
            // A reply to a development message ends the event straight away, with no fill-count
            // work, audit or device validation.
            notificationService.terminateEventNowWithStats(eventContext, event, "REB_SYS");
            return;
        }
        
        // The live notification id is preferred, then the device, person, team or group
        // notification id, and 0 when none is present. Audit events below are attached to the
        // notification with this id.
        long deepestNotificationId = getDeepestNotificationIdForResponse(interactionVariables);

        // A "Remove" or "QUABELOR_REMOVE" reply from a voice, browser or push device that matches
        // no response choice only delinks the responder.
        if ((deviceStr.equalsIgnoreCase(DeviceType.VOICE.toString()) || deviceStr.equalsIgnoreCase(DeviceType.BROWSER.toString()) ||
                deviceStr.equalsIgnoreCase(DeviceType.APPLE_PUSH.toString()) || deviceStr.equalsIgnoreCase(DeviceType.ANDROID_PUSH.toString()) ||
                deviceStr.equalsIgnoreCase(DeviceType.BLACKBERRY_PUSH.toString())) &&
                (textReply.equals("Remove") || textReply.trim().equals("QUABELOR_REMOVE")) &&
                responseChoiceAction.equals(ResponseChoiceAction.INVALID_RESPONSE)) {
            // Subscriptions are delinked through the notification service; other notifications go
            // through delinkEvent, which also marks the live notification DELINKED. This path
            // writes no response audit events.
            if (sourceNotification.isSubscription()) {
                notificationService.delink(event.getId(), sourceNotification.getId(), responderList, false);
            } else {
                delinkEvent(event, responderList, nodeComponentContext, notificationService, interactionVariables, responseChoiceAction);
            }
        } else {
            // PERSON_NOTIFICATION_ID must be present here, since it identifies the person
            // notification used for matching, auditing and invalid-response messages.
            long userNotificationId = interactionVariables.getLongValue(NotificationVariable.PERSON_NOTIFICATION_ID.toString());
            // Holds the matched choice text, which may be localized, or the raw reply when nothing
            // matched.
            String response = getResponseFromTextReply(responseChoice, textReply, userNotificationId);
            List<FillCountRecipient> recipientsForDelink = null;
            RebFillCountTracking fillCountTracking = null;
            boolean fillCountEnabled = false;
            boolean hasGeneralFillCountRecipients = false;
            boolean hasValidGeneralFillCount = false;
            
            RebFillCountCalcResult fillCountCalcResult = null;
            // Fill counting needs a responder and an action whose isFillCountAction is true.
            // Tracking is restored from the last response-action audit message, or built fresh
            // from the event metadata. Any failure is logged and swallowed, so the response is
            // still processed with whatever state was reached.
            if (responder != null && responseChoiceAction.isFillCountAction()) {
                try {
                    RebFillCount rebFillCount = RebFillCountUtil.getFillCountFromEventMetadata(event);
                    if (rebFillCount != null && rebFillCount.isEnableFillCount()) {
                        fillCountEnabled = true;
                        hasGeneralFillCountRecipients = rebFillCount.hasGeneralFillCountRecipients();
                        hasValidGeneralFillCount = rebFillCount.hasValidGeneralFillCount();
                        // get last RebResponseActionMessage which has latest fillCountTracking
                        RebResponseActionMessage message = auditService
                                .getLastRebFillCountResponseMessage(event.getId());
                        if (message != null && message.getFillCount() != null) {
                            getLogger().debug("Found RebResponseActionMessage: " + message.toString());
                            fillCountTracking = message.getFillCount();
                        } else {
                            fillCountTracking = RebFillCountUtil.mapToFillCountTracking(rebFillCount);
                            getLogger().debug("Not find RebResponseActionMessage, fillCountTracking: "
                                    + fillCountTracking.toString());
                        }
                    }
                    // isAffectsFillCount decides whether the reply lowers the counts; a reply that
                    // is not counted still marks the responder as handled.
                    fillCountCalcResult = calculateFillCount(responder, rebFillCount, fillCountTracking, responseChoiceAction.isAffectsFillCount());
                    getLogger().debug("fillCountCalcResult: " + fillCountCalcResult.toString());
                    recipientsForDelink = fillCountCalcResult.getRecipientsForDelink();
                } catch (Exception ex) {
                    logStackTrace(ex);
                }
            }
            
            if (fillCountTracking != null && fillCountTracking.isFillCountMet()) {
                // Once the fill count is met, the event is flagged before the audit is written, so
                // the flag holds no matter which action follows.
                event.setPassResponseCount(true);
            }
            // The response-mapping audit is saved before the action runs. It carries the updated
            // tracking, which later replies read back as their starting state.
            addResponseMappingAuditEvent(response, textReply, responseChoiceAction, event, deepestNotificationId,
                    userNotificationId, responder, deviceStr, interactionVariables.getStringValue
                            (NotificationVariable.TIMESTAMP.toString()),
                    fillCountTracking, fillCountCalcResult);
            long companyId = event.getCompanyId();

            String deviceIdStr = interactionVariables.getStringValue(NotificationVariable.DEVICE_ID.toString());
            String personNtfnIdStr = interactionVariables.getStringValue(NotificationVariable.PERSON_NOTIFICATION_ID.toString());
            // A device id that is not a long becomes 0. For push replies with no usable id the
            // first owned device of that type of the notified person is used. If that also fails
            // and the first recipient of the source notification is a device, that device's id is
            // used.
            long deviceId = NumberUtil.isLong(deviceIdStr) ? Long.parseLong(deviceIdStr) : 0;
            if (deviceId == 0 && (deviceStr.equalsIgnoreCase(DeviceType.ANDROID_PUSH.toString()) ||
                    deviceStr.equalsIgnoreCase(DeviceType.APPLE_PUSH.toString()) ||
                    deviceStr.equalsIgnoreCase(DeviceType.BLACKBERRY_PUSH.toString()))) {
                long personNtfnId = NumberUtil.isLong(personNtfnIdStr) ? Long.parseLong(personNtfnIdStr) : 0;
                if (personNtfnId != 0) {
                    PersonNotification personNotification = notificationService.getPersonNotification(personNtfnId);
                    if (personNotification != null) {
                        Set<Device> devices = personNotification.getPerson().getOwnedDevices(DeviceType.convertToDeviceType(deviceStr));
                        if (!devices.isEmpty()) {
                            deviceId = devices.iterator().next().getId();
                        }
                    }
                }
                if (deviceId == 0) {
                    // Takes whichever recipient comes first from the collection's array form.
                    Recipient recipient = (Recipient) sourceNotification.getRecipients().toArray()[0];
                    if (recipient.isDevice()) {
                        deviceId = recipient.getId();
                    }
                }
            }

            Device device = deviceService.getDevice(deviceId);
            // A reply from a known device calls validateDevice for it, whatever the chosen action
            // turns out to be.
            if (device != null) {
                deviceService.validateDevice(deviceId);
            }

            switch (responseChoiceAction) {
                // Only the responder is marked delivered; the event keeps notifying everyone else.
                case RECORD_RESPONSE:
                    event.delivered(responderList, nodeComponentContext, notificationService);
                    break;
                case ASSIGN_TO_USER:
                    // Without a responder, such as for a device or group notification, every
                    // notification of the event is delinked.
                    if (responder == null) {
                        // in case of a send device(s)/group notification response
                        notificationService.delinkEventNotifications(event.getId());
                        break;
                    }
                    Long recipientId;
                    try {
                        // RECIPIENT_ID is optional; when the field is missing getLongValue throws
                        // AlarmPointInvalidDataException, which is taken to mean a plain user
                        // response.
                        recipientId = interactionVariables.getLongValue(NotificationVariable.RECIPIENT_ID.toString());
                    } catch (AlarmPointInvalidDataException ex) {
                        // regular user response
                        recipientId = null;
                    }
                    event.delivered(responderList, nodeComponentContext, notificationService);

                    // add DELINK audit event of the User who accepted the event
                    notificationService
                        .persistAuditNotification(getRecipientNotification(interactionVariables),
                                AlarmPointAuditEventType.DELINK_NOTIFICATION_EXCLUDE_LIST, responderList);

                    // Wait for the queued audit events to be persisted before delinking.
                    if (recipientId != null) {
                        // When a recipient id is known, the audit queue is bound, flushed and
                        // awaited for up to the limit before delinking. Interruption and timeout
                        // are only logged, and delinking goes ahead either way. The debug log
                        // gives elapsed seconds, so 2500 ms appears as 2.5.
                        try {
                            long start = System.currentTimeMillis();
                            auditService.bind();
                            auditService.flush();
                            auditService.waitForPersist(event.getId(), AUDIT_SERVICE_WAIT_FOR_PERSIST_SECONDS,
                                    TimeUnit.SECONDS);
                            auditService.unbind();
                            long end = System.currentTimeMillis();
                            logDebug(
                                    com.mitebex.apex.component.broker.process.scriptObjects.LogMessages.FINISH_DELINK_ALL_EXCEPT_ME_WAIT,
                                    responder, (end - start) / 1000.0
                            );
                        } catch (InterruptedException e) {
                            logStackTrace(e);
                        } catch (TimeoutException e) {
                            logWarn(
                                    com.mitebex.apex.component.broker.process.scriptObjects.LogMessages.DELINK_ALL_EXCEPT_ME_WAIT_TIMED_OUT,
                                    responder, AUDIT_SERVICE_WAIT_FOR_PERSIST_SECONDS
                            );
                        }
                    }
                    
                    // Delinks everyone on the event except the responder, working from the deepest
                    // notification id and the optional recipient id.
                    notificationService.delinkAllExcept(responderList, deepestNotificationId, eventId, sourceNotification, eventContext, recipientId, responder);
                    break;
                case STOP_NOTIFYING_TARGET:
                    if (responder == null) {
                        // in case of a send device(s)/group notification response
                        notificationService.delinkEventNotifications(event.getId());
                        break;
                    }
                    // When the reply came through a group target, that whole group is delinked and
                    // audited and the responder is not delinked on their own.
                    String outerGroupRecipient = interactionVariables.getStringValue(NotificationVariable.GROUP_TARGET.toString());
                    if (outerGroupRecipient != null) {
                        List<String> outerGroup = Arrays.asList(outerGroupRecipient);
                        event.delink(outerGroup, nodeComponentContext, notificationService);
                        addAcceptGroupAuditEvent(outerGroupRecipient, deepestNotificationId);
                        break;
                    }
                    // Otherwise only the responder is delinked, and the audit names them as
                    // "target( full name )".
                    String responderFullName = interactionVariables.getStringValue(NotificationVariable.RESPONDER_TARGET_FULLNAME.toString());
                    delinkEvent(event, responderList, nodeComponentContext, notificationService, interactionVariables, responseChoiceAction);
                    addAcceptAuditEvent(responder, responderFullName, deepestNotificationId, companyId);
                    break;
                case STOP_NOTIFYING_USER:
                    // Without a responder, every recipient of the event is marked delivered.
                    if (responder == null) {
                        // in case of a send device(s)/group notification response
                        event.deliveredAll(nodeComponentContext);
                        break;
                    }
                    delinkEvent(event, responderList, nodeComponentContext, notificationService, interactionVariables, responseChoiceAction);
                    break;
                case OMIT_RESPONSE_COUNT:
                case ESCALATE:
                    // Both actions notify the next recipient from the responder's and team's
                    // notification ids, then delink the responder. The team notification id is
                    // read as one long value.
                    long responderNotificationId = interactionVariables.getLongValue(NotificationVariable.RECIPIENT_NOTIFICATION_ID.toString());
                    long teamNotificationId = interactionVariables.getLongValue(NotificationVariable.TEAM_NOTIFICATION_IDS.toString());
                    notificationService.notifyNext(responderNotificationId, teamNotificationId, eventId, responder);
                    delinkEvent(event, responderList, nodeComponentContext, notificationService, interactionVariables, responseChoiceAction);
                    break;
                case END:
                    // Ends the event right away with statistics, under the system user "REB_SYS".
                    notificationService.terminateEventNowWithStats(eventContext, event, "REB_SYS");
                    break;
                case COUNT_RESPONSE:
                    if (fillCountTracking != null) {
                        getLogger().debug("COUNT_RESPONSE Gen: " 
                                + fillCountTracking.isGeneralFillCountMet()
                                + " GR: " + fillCountTracking.isAllGroupFillCountMet());
                    }
                    // The event ends only when fill counting is enabled, tracking exists, every
                    // group count is met, and there are no general fill-count recipients or the
                    // valid general count is met. Example: general count 2 with general recipients
                    // and groups already met; the first counted reply delinks only the responder,
                    // the second ends the event.
                    if (fillCountEnabled && fillCountTracking != null 
                            && (!hasGeneralFillCountRecipients  
                                    || (hasGeneralFillCountRecipients && hasValidGeneralFillCount 
                                            && fillCountTracking.isGeneralFillCountMet()))
                            && fillCountTracking.isAllGroupFillCountMet()) {
                        notificationService.terminateEventNowWithStats(eventContext, event, "REB_SYS");
                    } else if (recipientsForDelink != null && !recipientsForDelink.isEmpty()) {

                        // Recipients whose fill count was just met are delinked by target name,
                        // and group-type ones with a target name also get a group-delink audit.
                        List<String> targetNames = RebFillCountUtil.getRecipientTargetNames(recipientsForDelink);
                        if (!targetNames.isEmpty()) {
                            event.delink(targetNames, nodeComponentContext, notificationService);
                            // add audit event for group type recipients
                            for (FillCountRecipient r : recipientsForDelink) {
                                if (r.isGroupTypeRecipient() && !ValidationHelper.isEmpty(r.getTargetName())) {
                                    addAcceptGroupAuditEvent(r.getTargetName(), deepestNotificationId);
                                }
                            }
                        }
                    } else if (responder == null) {
                        // in case of a send device(s)/group notification response
                        event.deliveredAll(nodeComponentContext);
                    } else {
                        // When no fill count decides the outcome, the reply counts only for its
                        // responder, who is delinked.
                        delinkEvent(event, responderList, nodeComponentContext, notificationService, interactionVariables, responseChoiceAction);
                    }

                    break;
                case INVALID_RESPONSE:
                    // On a validation event an unrecognized reply still marks the device as
                    // tested: the audit says so and the event ends.
                    if (notificationService.isValidationEvent(event)) {
                        addInvalidResponseAuditEvent(INVALID_RESPONSE_FOR_DEVICE_VALIDATION_MSG, 
                                textReply, userNotificationId);
                        notificationService.terminateEventNowWithStats(eventContext, event, "REB_SYS");
                    } else {
                        addInvalidResponseAuditEvent(INVALID_RESPONSE_AUDIT_MESSAGE, textReply, userNotificationId);

                        String recipientTarget = interactionVariables.getStringValue(NotificationVariable.RECIPIENT_TARGET.toString());
                        // The count is read from the lowest-numbered recipient notification for
                        // the target. Below 3 it is increased and the notification requeued
                        // without delay. Example: counts 0, 1 and 2 each lead to a requeue; the
                        // third requeue shows the final banner and a fourth bad reply is only
                        // audited.
                        int invalidResponseCount = getRecipientInvalidResponseCount(sourceNotification, recipientTarget);
                        if (invalidResponseCount < 3) {
                            setRecipientInvalidResponseCount(sourceNotification, recipientTarget, ++invalidResponseCount);
                            // set requeue notification and call requeue
                            notificationService.requeue(recipientTarget, NO_DELAY, sourceNotification.getId(), eventId, nodeComponentContext);
                        }
                    }
                    break;
                default:
                    break;
            }
            
            // Audit that the response was processed
            try {
        		// Every non-test reply that is not a remove request gets a processed-response
        		// audit. Failures there are logged and do not undo the action already taken.
        		long personId = getNotificationResponder(interactionVariables);

        		// An unmatched reply is recorded with an empty response text, while the annotation
        		// below then holds the whole reply.
        		String textResponse = ((responseChoice != null) && (responseChoice.getTextResponse() != null))
                    ? responseChoice.getTextResponse() : "";

        		String annotation = getResponseAnnotation(responseChoiceAdaptor, textReply);
                String auditMessage = String.format("RESPONSE_MAPPING_AUDIT_DATA:%s<,,>%s", textResponse, annotation);                		
        		// For browser replies the person id fills the device slot of the audit; other
        		// types resolve the reply's device id, or the person's first owned device of that
        		// type.
        		long auditDeviceId = DeviceType.BROWSER.name().equalsIgnoreCase(deviceStr) ? personId : getNotificationDeviceId(deviceStr, personId, deviceId);

        		NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(sourceNotification, personId, auditDeviceId, textResponse, auditMessage, 
        				AlarmPointAuditEventType.NOTIFICATION_RESPONSE_PROCESSED, sourceNotification.isInitiationOrConclusion());
        		auditService.saveOrUpdateAuditEvent(auditEvent);
        	} catch (Exception ex) {
        		getLogger().error("RESPONSE: Failed to audit response processed for callback " + event.getId(), ex);
        	}
        }
    }

    /**
     * Extracts the comment appended to the textReply after the matched response text.
     * The localized text is used as the response text when present, otherwise the choice's text response,
     * or "" when there is no choice.
     * @param responseChoiceAdaptor the choice adapter that contains the choice and optional localized text.
     * @param textReply the textReply which may contain the annotation (e.g. "VALUE" + "whatever the rest of the string is")
     * @return the resolved annotation.
     */
    @VisibleForTesting
    static String getResponseAnnotation(ResponseChoiceWithMatchedLocalizedText responseChoiceAdaptor, String textReply) {
        // Localized matched text is preferred, then the choice's own text response, then "" when
        // nothing matched. Example: localized text "Oui" and reply "Oui merci" give " merci"; with
        // no match the whole reply is returned.
        String textResponse = (responseChoiceAdaptor != null && responseChoiceAdaptor.getLocalizedText() != null) 
                ? responseChoiceAdaptor.getLocalizedText() : (responseChoiceAdaptor != null) ? responseChoiceAdaptor.getChoice().getTextResponse() : "";
        return extractCommentFromResponse(textReply, textResponse);
    }

    /**
     * Retrieve the notification's ultimate responder person ID.
     */
    private long getNotificationResponder(NotificationCommodity interactionVariables) {
    		// PERSON_ID of 0 means no person responder was recorded, so the recipient id is used
    		// instead.
    		long personId = interactionVariables.getLongValue(NotificationVariable.PERSON_ID.toString());
		if (personId == 0) {
			personId = interactionVariables.getLongValue(NotificationVariable.RECIPIENT_ID.toString());
		}
		return personId;
    }
    
    private long getNotificationDeviceId(String deviceTypeStr, long personId, long deviceId) {
        // Only a device id of 0 is resolved. DeviceType.valueOf needs the exact enum constant
        // name, and the id stays 0 when the person owns no device of that type.
        if (deviceId == 0) {
    	    Person responder = personService.getPerson(personId);
    	    DeviceType deviceType = DeviceType.valueOf(deviceTypeStr);
    	    Iterator<Device> iterator = responder.getOwnedDevices(deviceType).iterator();
    	    if (iterator.hasNext()) {
    		    Device device = iterator.next();
    		    deviceId = device.getId();
    	    }
        }
    		
		return deviceId;
    }
    
    private boolean delinkEvent(Event event, List<String> recipients, NodeComponentContext nodeComponentContext,
                                NotificationService notificationService, NotificationCommodity interactionVariables,
                                ResponseChoiceAction responseChoiceAction) {
        try {
            // The delink runs first and the live notification is marked DELINKED afterwards. Any
            // exception, including from reading LIVE_NOTIFICATION_ID, is logged and turned into
            // false, possibly after the delink already happened; the callers shown here do not
            // check the result.
            event.delink(recipients, nodeComponentContext, notificationService, responseChoiceAction);
            Long liveNotificationId = interactionVariables.getLongValue(NotificationVariable.LIVE_NOTIFICATION_ID.toString());
            LiveNotification ln = notificationService.getLiveNotificationById(liveNotificationId);
            if (ln != null) {
                ln.setState(LiveNotificationState.DELINKED);
            }
        } catch (Exception ex) {
            getLogger().error("ESCALATE: Failed to delink event " + event.getId());
            return false;
        }
        return true;
    }

    private void addInvalidResponseAuditEvent(String message, String textReply, long userNotificationId) {
        RecipientNotification notification = notificationService.getRecipientNotification(userNotificationId);
        // The reply text fills the %s of the given template, so the audit shows exactly what the
        // recipient typed.
        String auditMessage = String.format( message, textReply);
        AlarmPointAuditEvent event = NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.SCRIPT_NOTIFICATION_REPORT, auditMessage);
        auditService.saveOrUpdateAuditEvent(event);
    }

    private void addResponseMappingAuditEvent(String response, String textReply, ResponseChoiceAction responseChoiceAction, Event event, long notificationId, long userNotificationId, String responder, String device, String responseTime,
                                              RebFillCountTracking fillCountTracking, RebFillCountCalcResult calcResult) {
        // The audit is attached to the deepest notification id, and the person is taken from the
        // person notification when it exists.
        Notification notification = notificationService.getNotification(notificationId);
        PersonNotification personNtfn = notificationService.getPersonNotification(userNotificationId);
        Person person = null;
        if (personNtfn != null && personNtfn.getPerson() != null) {
            person = personNtfn.getPerson();
        }
        // The audit message has the form "RESPONSE_MAPPING_AUDIT_DATA:<response><,,><ACTION>", for
        // example "RESPONSE_MAPPING_AUDIT_DATA:Yes<,,>RECORD_RESPONSE".
        String auditMessage = String.format( "RESPONSE_MAPPING_AUDIT_DATA:%s<,,>%s", response, responseChoiceAction.name());
        Long personId = (person == null) ? null : person.getId();
        NotificationAuditEvent responseActionEvent = NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.REB_RESPONSE_ACTION, auditMessage, personId);
        
        // Fill-count state travels with the audit only when both the tracking and the calculation
        // result exist. It then records the token message, whether the reply was counted and the
        // target group, if any.
        if (fillCountTracking != null && calcResult != null) {
            RebResponseActionMessage actionMessage = new RebResponseActionMessage(response, responseChoiceAction.name(), fillCountTracking);
            responseActionEvent.setTokenMessage(actionMessage.getTokenMessage());
            responseActionEvent.setCountResponse(calcResult.isCountResponse());
            if (calcResult.getTargetRecipient() != null) {
                responseActionEvent.setFillCountTarget(calcResult.getTargetRecipient().getRecipientId());
            }
            
        }
        
        // Saved at once instead of queued, so the next reply can read this tracking back through
        // getLastRebFillCountResponseMessage.
        auditService.saveOrUpdateNow(responseActionEvent);

        String comment = extractCommentFromResponse(textReply, response);
        // An annotation audit is written only for a known person whose reply had extra text after
        // the matched response.
        if (person != null && !comment.isEmpty()) {
        	AnnotationAuditEvent annotationAuditEvent = AnnotationAuditEvent.createAudit(event);
        	annotationAuditEvent.setAuditMessage(Arrays.asList(person.getTargetName(), comment));
        	annotationAuditEvent.setPersonId(person.getId());
            Response resp = new Response();
            resp.setResponse(response);
            annotationAuditEvent.setResponse(resp);
            auditService.saveOrUpdateNow(annotationAuditEvent);
        }
    }

    /**
     * @param textReply -- the Person's original text response to the notification's Response Choice 
     * (may include a comment appended to the response matching the choice)
     * 
     * @param response -- the 'matching' Response Choice text (without the optional appended comment).
     * 
     * @return the 'comment' part of the Person's original text response, which was appended to the Response Choice value.
     * Example: Response choice "approve" is matched on the text response "approved!!!" then the comment will be parsed
     * as "d!!!".
     */
	static String extractCommentFromResponse(String textReply, String response) {
        // The response is quoted and anchored at the start, so characters such as "?" or "." in
        // choice text match literally and only a leading match is removed. Matching is
        // case-sensitive: response "YES" leaves the reply "yes ok" unchanged.
        StringBuilder regex = new StringBuilder("^");
        regex.append(Pattern.quote(response));
        return textReply.replaceFirst(regex.toString(), "");
	}

	protected void addAcceptGroupAuditEvent(String groupName, long notificationId) {
        // Records that a whole group was delinked, naming the group on the notification with the
        // given id.
        Notification notification = notificationService.getNotification(notificationId);
        AlarmPointAuditEvent event = NotificationAuditEvent.createEvent(notification,
                AlarmPointAuditEventType.DELINK_RECIPIENTS, groupName);
        auditService.saveOrUpdateAuditEvent(event);
    }

    protected void addAcceptAuditEvent(String recipient, String responderFullName, long notificationId, Long orgId) {
        Notification notification = notificationService.getNotification(notificationId);
        // The audit text becomes the target name followed by the full name in brackets, for
        // example "target1( First Last )".
        recipient += "( " + responderFullName + " )";
        AlarmPointAuditEvent event = NotificationAuditEvent.createEvent(notification,
                AlarmPointAuditEventType.DELINK_RECIPIENT, recipient);
        auditService.saveOrUpdateAuditEvent(event);
    }

    private boolean isHtmlEmailEnabled(Event event) {
        // A missing constant means HTML email is on. Otherwise Boolean.valueOf decides, so only
        // "true" in any letter case enables it and a value such as "yes" disables it.
        EventDomainConstant constant = eventDomainConstantService.getEventDomainConstant(EVENT_DOMAIN_CONST_ENABLE_HTML_EMAIL, event.getDomain().getId());
        return constant != null ? Boolean.valueOf(constant.getValue()) : true;
    }

    private NotificationCommodity configureDeviceContent(Event event,
                                                         Recipient recipient,
                                                         DeviceType deviceType,
                                                         long notificationId) {
        NullUtil.assertNotNull(event, "event");
        NullUtil.assertNotNull(deviceType, "deviceType");

        // The language is resolved before the device switch; an unsupported recipient type throws
        // even for device types that do not use it.
        String preferredLanguage = getPreferredLanguage(recipient);

        NotificationCommodity content = new NotificationCommodity();
        switch (deviceType) {
            // Fax is built as email content, which gives configureResponseInstructions an HTML
            // body to add its instructions to.
            case FAX:
            case EMAIL:
                content = createEmailDeviceContent(event, recipient, isHtmlEmailEnabled(event), notificationId, preferredLanguage);
                break;
            case TEXT_PHONE:
            case TEXT_PAGER:
                content = createTextPhoneDeviceContent(event, recipient, notificationId, preferredLanguage);
                break;
            case VOICE_IVR:
            case VOICE:
                content = createVoiceDeviceContent(event, recipient);
                break;
            case BROWSER:
                content = createBrowserDeviceContent(event, recipient, notificationId, preferredLanguage);
                break;
            case APPLE_PUSH:
            case ANDROID_PUSH:
            case BLACKBERRY_PUSH:
                content = createPushDeviceContent(event, recipient, notificationId, preferredLanguage, deviceType);
                break;
            // Device types not listed get an empty commodity.
            default:
                break;
        }
        return content;
    }

    private void addConferenceProperties(Event event, Map<String, String> propsMap) {
        // Internal conference bridges take priority. An external bridge is used only when the
        // event metadata names one, and with neither no conference tokens are added.
        if (event.isConferenceBridge()) {
            addInternalConferenceProperties(event.getCompanyId(), event.getConference().getBridgeNumber(), propsMap);

        } else if (!StringUtility.isEmptyString(event.getEventMetadata().getConferenceBridgeName())) {
            ApplicationMessageUtil.addExternalConferenceProperties(TwilioRestUtil.extractBridgeNumber(event.getEventMetadata().getConferenceBridgeName()),
            		retrieveExternalConference(event), propsMap);
        }
    }

    private void addConferenceProperties(long companyId, String bridgeNumber, ExternalConference extConference, Map<String, String> propsMap) {
    	// external conf takes precedence.
        if (extConference != null) {
        	// An external conference wins over the internal numbers. Its own bridge number is used
        	// when set, and the passed bridge number fills in when it is empty.
        	String extBridgeNum = StringUtility.isEmptyString(extConference.getBridgeNumber()) ? bridgeNumber : extConference.getBridgeNumber();
        	ApplicationMessageUtil.addExternalConferenceProperties(extBridgeNum, extConference, propsMap);
        } else {
            addInternalConferenceProperties(companyId, bridgeNumber, propsMap);
        }
    }

    private void addInternalConferenceProperties(long companyId, String bridgeNumber, Map<String, String> propsMap) {
        String tollFreeNumber = companyConstantService.getConstantValue(companyId, ConstantKey.CONFERENCEUSTOLLFREENUMBER);
        String tollNumber = companyConstantService.getConstantValue(companyId, ConstantKey.CONFERENCEUSTOLLNUMBER);
        // For-teams companies get the fixed message for all three tokens, even though the company
        // constants were already read. Keys are lower-cased, so the bridge key is
        // "xm.bridgenumber".
        if (organizationService.isForTeams(companyId)) {
            propsMap.put("xm.tollFreeNumber".toLowerCase(),
                         FOR_TEAMS_CONFERENCE_NUMBER_MSG);
            propsMap.put("xm.tollNumber".toLowerCase(),
                         FOR_TEAMS_CONFERENCE_NUMBER_MSG);
            propsMap.put("xm.BridgeNumber".toLowerCase(),
                         FOR_TEAMS_CONFERENCE_NUMBER_MSG);
        } else {
            propsMap.put("xm.tollFreeNumber".toLowerCase(), tollFreeNumber);
            propsMap.put("xm.tollNumber".toLowerCase(), tollNumber);
            propsMap.put("xm.BridgeNumber".toLowerCase(), bridgeNumber);
        }
    }

    private Map<String, String> getPropertyMapForEmailContent(Event event, Recipient recipient, Presentation presentation, String message, String subject) {
        // Uses no locale, so event properties use the presentation-based formatting.
        return getPropertyMapForEmailContent(event, recipient, presentation, message, subject, null);
    }
    
    private Map<String, String> getPropertyMapForEmailContent(Event event, Recipient recipient, Presentation presentation, 
            String message, String subject, Locale locale) {
        // Base recipient properties come first. Sender and event properties are added only when
        // the message or subject refers to them, then conference properties. Everything is
        // re-keyed by property UUID, and external properties are added last, so they win on any
        // clash.
        Map<String, String> propsMap =
            ApplicationMessageUtil.getNonConferencePropertyMap(event, recipient, resourceService);
        Map<String, String> extPropsMap =
            ApplicationMessageUtil.getExternalPropertyMap(event);
        if (ApplicationMessageUtil.isMessageTemplateWithSenderProperties(message) ||
                ApplicationMessageUtil.isMessageTemplateWithSenderProperties(subject)) {
            ApplicationMessageUtil.addSenderProperties(personService, event.getSender(),
                    event.getCompanyId(), propsMap);
        }
        if (EventPropertyConstants.isMessageTemplateWithEventProperties(message) ||
            EventPropertyConstants.isMessageTemplateWithEventProperties(subject)) {
            EventPropertyConstants.addEventIdProperty(event.getId(), propsMap);
            // A locale, taken from an explicit email template, selects the locale-based
            // event-property formatting; otherwise the presentation decides.
            if (locale != null) {
                EventPropertyConstants.addEventPropertiesForEmail(recipient, event.getCreationDate(), propsMap, locale);
            } else {
                EventPropertyConstants.addEventPropertiesForEmail(presentation, recipient, event.getCreationDate(), propsMap);
            }
        }
        addConferenceProperties(event, propsMap);
        
        Map<String, String> propertyMapToUuid = ApplicationMessageUtil.convertPropertyMapToUuid(propsMap, presentationService, presentation);
        propertyMapToUuid.putAll(ApplicationMessageUtil.convertExtPropertyMapToUuid(extPropsMap, presentationService, presentation));

        return propertyMapToUuid;
    }

    @Override
    public Map<String, String> getPropertyMapForEmailContent(String sender, Recipient recipient,
            long companyId, Presentation presentation,	String message, String subject, 
            String bridgeNumber, ExternalConference extConference) {
    	// An empty iterator replaces the event, so no event or external properties are produced,
    	// only recipient, optional sender and conference properties.
    	Map<String, String> propsMap = ApplicationMessageUtil.getNonConferencePropertyMap(
                Collections.emptyIterator(), recipient, resourceService);
        if (ApplicationMessageUtil.isMessageTemplateWithSenderProperties(message) ||
                ApplicationMessageUtil.isMessageTemplateWithSenderProperties(subject)) {
            ApplicationMessageUtil.addSenderProperties(personService, sender, companyId, propsMap);
        }
        addConferenceProperties(companyId, bridgeNumber, extConference, propsMap);

        Map<String, String> map = ApplicationMessageUtil.convertPropertyMapToUuid(propsMap, presentationService, presentation);

        return map;
    }
    
    @Override
    public Map<String, String> getPropertyMapForSmsContent(Event event, Recipient recipient,
                                                           ResourceService resourceService,
                                                           PersonService personService,
                                                           Presentation presentation,
                                                           String message) {
        // Built like the email map, but property detection looks only at the SMS message and event
        // properties use the SMS formatting.
        Map<String, String> propsMap =
            ApplicationMessageUtil.getNonConferencePropertyMap(event, recipient, resourceService);
        Map<String, String> extPropsMap =
            ApplicationMessageUtil.getExternalPropertyMap(event);
        if (ApplicationMessageUtil.isMessageTemplateWithSenderProperties(message)) {
            ApplicationMessageUtil.addSenderProperties(personService, event.getSender(),
                    event.getCompanyId(), propsMap);
        }
        if (EventPropertyConstants.isMessageTemplateWithEventProperties(message)) {
            EventPropertyConstants.addEventIdProperty(event.getId(), propsMap);
            EventPropertyConstants.addEventPropertiesForSms(presentation, recipient, event.getCreationDate(), propsMap);
        }
        addConferenceProperties(event, propsMap);
        Map<String, String> propertyMapToUuid = ApplicationMessageUtil.convertPropertyMapToUuid(propsMap, presentationService, presentation);
        propertyMapToUuid.putAll(ApplicationMessageUtil.convertExtPropertyMapToUuid(extPropsMap, presentationService, presentation));
        return propertyMapToUuid;
    }
    
    private Map<String, String> getPropertyMapForVoiceContent(Event event, Recipient recipient, 
            Presentation presentation, InternationalizedVoiceScriptStep step) {
        // Property detection scans the voice script steps. Unlike the email and SMS maps, the base
        // map is returned keyed as built, and only the external properties are converted to UUID
        // keys before being merged in.
        Map<String, String> propsMap =
            ApplicationMessageUtil.getNonConferencePropertyMap(event, recipient, resourceService);
        Map<String, String> extPropsMap =
            ApplicationMessageUtil.getExternalPropertyMap(event);
        if (ApplicationMessageUtil.isVoiceScriptStepsWithSenderProperties(step.getVoiceScriptSteps())) {
            ApplicationMessageUtil.addSenderProperties(personService, event.getSender(),
                    event.getCompanyId(), propsMap);
        }
        if (EventPropertyConstants.isVoiceScriptStepsWithEventProperties(step.getVoiceScriptSteps())) {
            EventPropertyConstants.addEventIdProperty(event.getId(), propsMap);
            EventPropertyConstants.addEventPropertiesForVoice(presentation, recipient, event.getCreationDate(), propsMap);
        }
        addConferenceProperties(event, propsMap);

        propsMap.putAll(ApplicationMessageUtil.convertExtPropertyMapToUuid(extPropsMap, presentationService, presentation));

        return propsMap;
    }

    private long getRecipientNotification(NotificationCommodity commodity) {
        // Prefers the device notification id, then person, team and group ids, and returns 0 when
        // the commodity has none.
        if (commodity.fieldExists(NotificationVariable.DEVICE_NOTIFICATION_ID.toString())) {
            return commodity.getLongValue(NotificationVariable.DEVICE_NOTIFICATION_ID.toString());
        } else if (commodity.fieldExists(NotificationVariable.PERSON_NOTIFICATION_ID.toString())) {
            return commodity.getLongValue(NotificationVariable.PERSON_NOTIFICATION_ID.toString());
        } else if (commodity.fieldExists(NotificationVariable.TEAM_NOTIFICATION_ID.toString())) {
            return commodity.getLongValue(NotificationVariable.TEAM_NOTIFICATION_ID.toString());
        } else if (commodity.fieldExists(NotificationVariable.GROUP_NOTIFICATION_ID.toString())) {
            return commodity.getLongValue(NotificationVariable.GROUP_NOTIFICATION_ID.toString());
        }
        return 0;
    }

    private long getDeepestNotificationIdForResponse(NotificationCommodity commodity) {
        if (commodity.fieldExists(NotificationVariable.LIVE_NOTIFICATION_ID.toString())) {
            return commodity.getLongValue(NotificationVariable.LIVE_NOTIFICATION_ID.toString());
        }
        return getRecipientNotification(commodity);
    }

    private NotificationCommodity configureResponseInstructions(Event event, NotificationCommodity deviceContent) {
        // Each option is hidden only by a constant equal to "false" in any case, so a missing
        // constant leaves it shown. When both are hidden no instructions are added.
        boolean showFaxResponseDialIn = !"false".equalsIgnoreCase(
                companyConstantService.getConstantValue(event.getCompanyId(), ConstantKey.FAX_RESPONSE_DIALIN)
        );
        boolean showFaxResponseURL = !"false".equalsIgnoreCase(
                companyConstantService.getConstantValue(event.getCompanyId(), ConstantKey.FAX_RESPONSE_URL)
        );
        if (!showFaxResponseDialIn && !showFaxResponseURL) {
            return null;
        }

        String webServerURL = getWebServerUrl(event);
        String callinNumber = event.getDomain().getOrganization().getCallInNumber();

        StringBuilder responseInstructionsBuilder = new StringBuilder("<div id='eml_response_section' class='response_section'>");
        responseInstructionsBuilder.append("<p id='eml_response_instructions' class='instructions'>");
        // With both options on, the text depends on what exists: URL and number, URL only, or
        // number only. If neither exists the paragraph stays empty but is still inserted.
        if (showFaxResponseDialIn && showFaxResponseURL) {
            if (!StringUtility.isEmptyString(webServerURL) && !StringUtility.isEmptyString(callinNumber)) {
                responseInstructionsBuilder.append(String.format(FAX_INSTRUCTIONS_URL_DIALIN, webServerURL, callinNumber));
            } else if (!StringUtility.isEmptyString(webServerURL)) {
                responseInstructionsBuilder.append(String.format(FAX_INSTRUCTIONS_URL, webServerURL));
            } else if (!StringUtility.isEmptyString(callinNumber)) {
                responseInstructionsBuilder.append(String.format(FAX_INSTRUCTIONS_DIALIN, callinNumber));
            }
        } else if (showFaxResponseURL && !StringUtility.isEmptyString(webServerURL)) {
            responseInstructionsBuilder.append(String.format(FAX_INSTRUCTIONS_URL, webServerURL));
        } else if (showFaxResponseDialIn && !StringUtility.isEmptyString(callinNumber)) {
            responseInstructionsBuilder.append(String.format(FAX_INSTRUCTIONS_DIALIN, callinNumber));
        }
        responseInstructionsBuilder.append("</p></div>");

        List<String> htmlContentList  = deviceContent.getStringListValue("htmlmessage");
        StringBuilder htmlContent = new StringBuilder(ApplicationMessageUtil.joinChunks(htmlContentList));
        // The instructions go right before the last </body>, which comes from the body wrapper of
        // createEmailDeviceContent. The joined HTML is then split into chunks again.
        htmlContent.insert(htmlContent.lastIndexOf("</body>"), responseInstructionsBuilder);
        htmlContentList = ApplicationMessageUtil.splitInChunks(htmlContent.toString());

        NotificationCommodity content = new NotificationCommodity();
        content.addData("htmlmessage", htmlContentList);
        return content;
    }

    private NotificationCommodity configureResponseChoices(Recipient recipient, Event event, Notification notification, DeviceType deviceType, NotificationCommodity deviceContent) {
        NotificationCommodity responseContent = new NotificationCommodity();
        // Choices are the presentation's event choices for a two-way notification, narrowed by the
        // event metadata.
        List<ResponseChoice> responseChoices = getResponseChoices(event, getPresentation(event), notification);

        CommodityField choices = new CommodityField();
        choices.setName(CHOICES_TOKEN);
        List<String> strChoices = new ArrayList<String>();
        for (ResponseChoice responseChoice : responseChoices) {
            Map<ResponseChoice.Field, Choice> results = ApplicationMessageUtil.getResponseChoiceWithFallback(recipient, responseChoice);
            // A choice whose fallback lookup gives an empty map is left out of the choices field.
            // constructDeviceSpecificResponse still receives the full list.
            if (results != null && results.size() > 0) {
                strChoices.add(results.get(ResponseChoice.Field.TEXT_RESPONSE).getValue());
            }
        }
        choices.setValues(strChoices);
        responseContent.addData(choices);
        responseContent.addData(constructDeviceSpecificResponse(recipient, event, notification.getId(), responseChoices, deviceType, deviceContent));
        return responseContent;
    }

    protected Presentation getPresentation(Event event) {
        // Looks the presentation up each time it is called; nothing is cached across calls.
        return presentationService.getPresentationByID(event.getPresentationId());
    }

    private NotificationCommodity constructDeviceSpecificResponse(Recipient recipient, Event event, long notificationId, List<ResponseChoice> responseChoices, DeviceType deviceType, NotificationCommodity deviceContent) {
        NotificationCommodity content = new NotificationCommodity();
        // Only email, voice and browser get device-specific response data; other types get an
        // empty commodity.
        switch (deviceType) {
            case EMAIL:
                content = constructHTMLResponse(recipient, event, notificationId, responseChoices, deviceContent);
                break;
            case VOICE_IVR:
            case VOICE:
                content = constructVoiceResponse(recipient, responseChoices, deviceContent, event);
                break;
            case BROWSER:
                content = constructBrowserResponse(recipient, event, responseChoices, deviceContent);
                break;
            default:
                break;
        }
        return content;
    }

    private NotificationCommodity constructHTMLResponse(Recipient recipient, Event event, long notificationId, List<ResponseChoice> responseChoices, NotificationCommodity deviceContent) {
        final StringBuilder responseChoicesHTMLContent = new StringBuilder("<div class='validate-option' title='Response Choices'>");
        // True whenever there is at least one choice, so the ol wrapper is written only for a
        // non-empty list; with no choices just the empty div is inserted.
        final boolean isList = responseChoices.size() >= 1;

        if (isList) {
            responseChoicesHTMLContent.append("<ol class='validate-ol-style'>");
        }

        for (ResponseChoice responseChoice : responseChoices) {
            Map<ResponseChoice.Field, Choice> results = ApplicationMessageUtil.getResponseChoiceWithFallback(recipient, responseChoice);

            String textResponse = results.get(ResponseChoice.Field.TEXT_RESPONSE).getValue();
            String description = results.get(ResponseChoice.Field.DESCRIPTION).getValue();
            // Each choice gets a URL alias built from the host, notification id, localized text
            // response, the choice's redirect URL and its allow-comments flag, so every email
            // creates new aliases.
            String aliasStr = constructUrlAlias(event, recipient,
                    notificationId, textResponse, responseChoice.getRedirectUrl(),
                    responseChoice.isAllowComments());
            responseChoicesHTMLContent.append(ApplicationMessageUtil.constructResponses(textResponse, description, aliasStr, isList));

        }
        if (isList) {
            responseChoicesHTMLContent.append("</ol>");
        }
        responseChoicesHTMLContent.append("</div>");

        List<String> htmlContentList = deviceContent.getStringListValue("htmlmessage");
        StringBuilder htmlContent = new StringBuilder(ApplicationMessageUtil.joinChunks(htmlContentList));
        // The choices div goes before the last </body>, and POP_RESPONSE_TOKEN is appended after
        // the closing body.
        htmlContent.insert(htmlContent.lastIndexOf("</body>"), responseChoicesHTMLContent);
        htmlContent.append(POP_RESPONSE_TOKEN);
        htmlContentList = ApplicationMessageUtil.splitInChunks(htmlContent.toString());

        NotificationCommodity content = new NotificationCommodity();
        content.addData("htmlmessage", htmlContentList);
        return content;
    }

    private NotificationCommodity constructVoiceResponse(Recipient recipient, List<ResponseChoice> responseChoices, NotificationCommodity deviceContent, Event event) {
        // The voice message is rejoined from chunks, parsed into a VoiceXML object, given its
        // response steps, turned back into a string and split again.
        List<String> contentList = deviceContent.getStringListValue("message");
        String messageVoiceXML = ApplicationMessageUtil.joinChunks(contentList);
        VoiceXML voiceXMLObj = VoiceXMLUtil.convertToVoiceXMLObject(messageVoiceXML);
        // A response is required only when there are response choices.
        boolean responseRequired = responseChoices != null && !responseChoices.isEmpty();
        voiceXMLObj = ApplicationMessageUtil.addResponseVoiceXML(recipient, voiceXMLObj, responseChoices, responseRequired, resourceService);
        String voiceXmlString = VoiceXMLUtil.convertToVoiceXMLString(voiceXMLObj);
        List<String> messages = ApplicationMessageUtil.splitInChunks(voiceXmlString);

        NotificationCommodity content = new NotificationCommodity();
        content.addData("message", messages);
        return content;
    }

    private NotificationCommodity constructBrowserResponse(Recipient recipient, Event event, List<ResponseChoice> responseChoices, NotificationCommodity deviceContent) {
        List<String> choices = new ArrayList<String>();

        // Null or empty choice lists produce an empty choices field instead of no field.
        if (responseChoices != null && responseChoices.size() > 0) {
            for (ResponseChoice rc : responseChoices) {
                Map<ResponseChoice.Field, Choice> results = ApplicationMessageUtil.getResponseChoiceWithFallback(recipient, rc);
                if (results != null && results.size() > 0) {
                    choices.add(results.get(ResponseChoice.Field.TEXT_RESPONSE).getValue());
                }
            }
        }

        NotificationCommodity content = new NotificationCommodity();
        content.addData(CHOICES_TOKEN, choices);
        return content;
    }

    private NotificationCommodity createEmailDeviceContent(Event event, Recipient recipient, boolean isHtmlEmailEnabled, long notificationId, String preferredLanguage) {
        NotificationCommodity content = new NotificationCommodity();
        Presentation presentation = getPresentation(event);

        // The subject and body templates come from the recipient's language fallback, and one
        // property map serves both.
        String configuredEmail = ApplicationMessageUtil.getEmailTemplateWithFallback(presentation, recipient);
        String rawSubj = ApplicationMessageUtil.getEmailSubjectTemplateWithFallback(presentation, recipient);

        Map<String, String> propsMap = getPropertyMapForEmailContent(event, recipient, presentation, configuredEmail, rawSubj);

        // Subjects use STRIP escaping and are stored in chunks like the bodies.
        String subject = ApplicationMessageUtil.propertyTokenReplacement(rawSubj, propsMap, HtmlEscapeOption.STRIP);
        content.addData("subject", ApplicationMessageUtil.splitInChunks(subject));

        DeviceNotification deviceNotification = notificationService.getDeviceNotification(notificationId);
        // The HTML part exists only when HTML email is enabled. The invalid-response banner is put
        // in after token replacement but before the body and style wrapping, so it sits inside the
        // body.
        if (isHtmlEmailEnabled) {
            String escapedHtmlMessage = ApplicationMessageUtil.propertyTokenReplacement(configuredEmail, propsMap, HtmlEscapeOption.UNSUPPORTED, true);

            if (deviceNotification != null && deviceNotification.isRequeued()) {
                escapedHtmlMessage = addInvalidResponseContent(deviceNotification, escapedHtmlMessage, UNRECOGNIZED_REPLY_EMAIL_HTML, INVALID_RESPONSE_NO_RETRY_HTML);
            }
            String emailCss = companyConstantService.getConstantValue(event.getCompanyId(), ConstantKey.APPLICATIONSEMAILCSS);

            if (emailCss == null || emailCss.isEmpty()) {
                escapedHtmlMessage = String.format("<body><div>%s %s</div></body>", "", escapedHtmlMessage);
            } else {
                String css = String.format("<style>%s</style>", emailCss);
                escapedHtmlMessage = String.format("<body><div>%s %s</div></body>", css, escapedHtmlMessage);
            }

            content.addData("htmlmessage", ApplicationMessageUtil.splitInChunks(escapedHtmlMessage));
        }

        // The plain part is made from the template before token replacement. The banner is
        // prepended before replacement, so the banner text, including the echoed reply, also goes
        // through token replacement.
        String plainTextMessage = ApplicationMessageUtil.preparePlainTextMessage(configuredEmail);
        if (deviceNotification != null && deviceNotification.isRequeued()) {
            plainTextMessage = addInvalidResponseContent(deviceNotification, plainTextMessage, UNRECOGNIZED_REPLY_EMAIL, INVALID_RESPONSE_NO_MORE_RETRY_TEXT);
        }

        content.addData("message",
                ApplicationMessageUtil.splitInChunks(
                        ApplicationMessageUtil.propertyTokenReplacement(plainTextMessage, propsMap)
                )
        );
        return content;
    }

    private NotificationCommodity createTextPhoneDeviceContent(Event event, Recipient recipient, long notificationId, String preferredLanguage) {
        NotificationCommodity content = new NotificationCommodity();
        // Tokens are replaced first, then unsupported tags and characters are stripped. The banner
        // is added after stripping, so it is not filtered.
        String smsMessage = getTextPhoneDeviceString(event, recipient, preferredLanguage);
        smsMessage = ApplicationMessageUtil.stripUnsupportedTagsAndCharactersForSMS(smsMessage);

        DeviceNotification deviceNotification = notificationService.getDeviceNotification(notificationId);
        if (deviceNotification != null && deviceNotification.isRequeued()) {
            smsMessage = addInvalidResponseContent(deviceNotification, smsMessage, UNRECOGNIZED_REPLY_TEXT, INVALID_RESPONSE_NO_MORE_RETRY_TEXT);
        }

        content.addData("message", ApplicationMessageUtil.splitInChunks(smsMessage));
        return content;
    }

    private String getTextPhoneDeviceString(Event event, Recipient recipient, String preferredLanguage) {
        Presentation presentation = getPresentation(event);
        // The template is chosen from a second presentation lookup, while the property map uses
        // the first.
        String message = ApplicationMessageUtil.getSmsTemplateWithFallback(getPresentation(event), recipient);
        Map<String, String> propsMap = 
            getPropertyMapForSmsContent(event, recipient, resourceService, personService, presentation, message);
        return ApplicationMessageUtil.propertyTokenReplacement(message, propsMap);
    }

    protected NotificationCommodity createVoiceDeviceContent(Event event, Recipient recipient) {
        NotificationCommodity content = new NotificationCommodity();
        String voiceXmlString = VoiceXMLUtil.convertToVoiceXMLString(getVoiceContentAsVoiceXml(getPresentation(event), recipient, event));
        voiceXmlString = ApplicationMessageUtil.stripUnsupportedTagsAndCharactersForVoice(voiceXmlString);

        List<String> messages = ApplicationMessageUtil.splitInChunks(voiceXmlString);
        content.addData("message", messages);
        // Besides the VoiceXML chunks, the commodity carries the interaction-script marker, the
        // development flag, authentication and intro-bypass settings from the event metadata, and
        // the validation flag.
        content.addData(INTERACTION_SCRIPT_TOKEN, INTERACTION_SCRIPT_NOTIFY);
        content.addData(DEV_MESSAGE_TOKEN, event.isDevMessage());

        String requireAuthentication = event.getEventMetadata().getRequireAuthentication();
        content.addData("requireAuthentication", requireAuthentication);

        String bypassIntro = event.getEventMetadata().getBypassPhoneIntro();
        content.addData("bypassPhoneIntro", bypassIntro);

        content.addData(IS_VALIDATION, notificationService.isValidationEvent(event));

        // Internal conference bridges send their bridge number together with the fixed "TWILIO"
        // conference marker.
        if (event.isConferenceBridge()) {
            String bridgeNumber = event.getConference().getBridgeNumber();
            content.addData("bridgeNumber", bridgeNumber);
            content.addData("conference", "TWILIO");

        } else if (!StringUtility.isEmptyString(event.getEventMetadata().getConferenceBridgeName())) {
        	ExternalConference extConf = retrieveExternalConference(event);
        	if (extConf != null) {
                // add pause seconds.
                StringBuilder bridgeNumber = new StringBuilder();
                // One 'w' is added per pause second, so three pause seconds give "www".
                for (long i=0; i<extConf.getPauseSeconds(); i++) {
                    bridgeNumber.append('w');
                }

                // add selected conference bridge number and optional pause digits.
                if (extConf.getStaticBridge()) {
                    // A static bridge uses the configured bridge number; otherwise the number is
                    // taken from the bridge name in the event metadata. After-bridge digits
                    // follow. Example: two pause seconds, bridge "1234" and after-bridge "#" give
                    // "ww1234#", which is stored as "ww1234%23".
                    bridgeNumber.append(extConf.getBridgeNumber()).append(NullUtil.nullCleanString(extConf.getAfterBridgeNumber()));
                } else {
                    bridgeNumber.append(TwilioRestUtil.extractBridgeNumber(event.getEventMetadata().getConferenceBridgeName()))
                        .append(NullUtil.nullCleanString(extConf.getAfterBridgeNumber()));
                }

            	content.addData("bridgeNumber", 
            			bridgeNumber.toString().replaceAll("#", "%23"));

                // add the selected conference number.
                String conf = PhoneNumberType.TOLL.equals(extConf.getPreferredPhoneNumber()) ? extConf.getTollNumber() : extConf.getTollFreeNumber();

                // keep only digits and dashes.
                conf = conf.replaceAll("[^0-9-]+", "");
            	content.addData("conference", conf);
            }
        }

        return content;
    }

    private NotificationCommodity createBrowserDeviceContent(Event event, Recipient recipient, long notificationId, String preferredLanguage) {
        NotificationCommodity content = new NotificationCommodity();
        Presentation presentation = getPresentation(event);

        String configuredEmail = ApplicationMessageUtil.getEmailTemplateWithFallback(presentation, recipient);
        String rawSubj = ApplicationMessageUtil.getEmailSubjectTemplateWithFallback(presentation, recipient);
        Map<String, String> propsMap = 
            getPropertyMapForEmailContent(event, recipient, presentation, configuredEmail, rawSubj);
        // The plain message is stripped from the email template before the banner is added and
        // before token replacement.
        String plainTextMessage = ApplicationMessageUtil.preparePlainTextMessage(configuredEmail);

        DeviceNotification deviceNotification = notificationService.getDeviceNotification(notificationId);
        if (deviceNotification != null && deviceNotification.isRequeued()) {
            plainTextMessage = addInvalidResponseContent(deviceNotification, plainTextMessage, UNRECOGNIZED_REPLY_EMAIL, INVALID_RESPONSE_NO_MORE_RETRY_TEXT);
        }

        content.addData("message",
                ApplicationMessageUtil.splitInChunks(
                        ApplicationMessageUtil.propertyTokenReplacement(plainTextMessage, propsMap)
                )
        );

        // Set the subject line if replacements exist else generate a short subject line 
        String subject = ApplicationMessageUtil.propertyTokenReplacement(rawSubj, propsMap);
        // An empty replaced subject falls back to the first 50 characters of the plain message
        // before replacement, plus "...". A 10-character message is used whole, so the subject is
        // those 10 characters plus "...".
        if (subject == null || subject.isEmpty()) {
            subject = String.format("%s...", plainTextMessage.substring(0, Math.min(plainTextMessage.length(), 50)));
        }
        content.addData("subject", ApplicationMessageUtil.splitInChunks(subject));
        return content;
    }

    private NotificationCommodity createPushDeviceContent(Event event, Recipient recipient, long notificationId, String preferredLanguage, DeviceType deviceType) {
        NotificationCommodity content = new NotificationCommodity();
        Presentation presentation = getPresentation(event);
        // Push subject and body come from the email templates, and the short message from the SMS
        // template. The email map is built with a null message, so sender and event properties are
        // detected from the subject only.
        String rawSubj = ApplicationMessageUtil.getEmailSubjectTemplateWithFallback(presentation, recipient);
        String rawMsg = ApplicationMessageUtil.getEmailTemplateWithFallback(presentation, recipient);
        Map<String, String> propsMap = getPropertyMapForEmailContent(event, recipient, presentation, null, rawSubj);

        String rawSmsMessage = ApplicationMessageUtil.getSmsTemplateWithFallback(getPresentation(event), recipient);
        Map<String, String> smsPropsMap = 
            getPropertyMapForSmsContent(event, recipient, resourceService, personService, presentation, rawSmsMessage);

        // On-call start-shift reminders put time markers in place of the start and end times and
        // add the actual time values as separate content fields.
        if (SystemMessageType.ON_CALL_START_SHIFT == event.getSystemMessageType()) {
            Map<String, String> propertyNameToUuidMap = getOncallReminderPropertyNameToUuidMap(presentation.getId());
            addOverridePropertiesForOncallReminder(propsMap, smsPropsMap, propertyNameToUuidMap);
            addExtraContentDataForOncallReminder(content, propsMap, propertyNameToUuidMap);
        }

        String subject = ApplicationMessageUtil.propertyTokenReplacement(rawSubj, propsMap);
        String message = ApplicationMessageUtil.propertyTokenReplacement(ApplicationMessageUtil.stripHtml(rawMsg), propsMap);
        String smsMessage = ApplicationMessageUtil.propertyTokenReplacement(rawSmsMessage, smsPropsMap);
        // An empty message after HTML stripping and replacement is replaced with a generic notice,
        // so push content never carries an empty body.
        if (StringUtility.isEmptyString(message)) {
            message = "You have a new notification.";
        }

        content.addData("subject", subject);
        content.addData("message", message);
        content.addData("applePushShortMessage", smsMessage);
        return content;
    }

    private Map<String, String> getOncallReminderPropertyNameToUuidMap(long presentationId) {
        // Property names are lower-cased before the lookup.
        Set<String> propertyNames = Sets.newHashSet(
                ":onCallReminderStartShift:startTime".toLowerCase(),
                ":onCallReminderStartShift:endTime".toLowerCase(),
                ":onCallReminderStartShift:startTimeValue".toLowerCase(),
                ":onCallReminderStartShift:endTimeValue".toLowerCase()
        );
        Map<String, String> uuidNameMap = presentationService.getPropertySectionItemUUIDsFromPropertyNames(presentationId, propertyNames);
        // The map from the presentation service is inverted by swapping keys and values.
        // Collectors.toMap throws IllegalStateException if two entries share a value.
        return uuidNameMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
    }

    private void addOverridePropertiesForOncallReminder(Map<String, String> propsMap, Map<String, String> smsPropsMap, Map<String, String> propertyNameToUuidMap) {
        String startTimePropertyUuid = propertyNameToUuidMap.get(":onCallReminderStartShift:startTime".toLowerCase());
        String endTimePropertyUuid = propertyNameToUuidMap.get(":onCallReminderStartShift:endTime".toLowerCase());
        // The same markers go into both maps, so subject, body and short message all show markers
        // instead of times.
        propsMap.put(startTimePropertyUuid, "_START_TIME");
        smsPropsMap.put(startTimePropertyUuid, "_START_TIME");
        propsMap.put(endTimePropertyUuid, "_END_TIME");
        smsPropsMap.put(endTimePropertyUuid, "_END_TIME");
    }

    private void addExtraContentDataForOncallReminder(NotificationCommodity content, Map<String, String> propsMap, Map<String, String> propertyNameToUuidMap) {
        // The value properties are read from the email map by UUID and added under their names as
        // written, without lower-casing.
        String startTimeValue = propsMap.get(propertyNameToUuidMap.get(":onCallReminderStartShift:startTimeValue".toLowerCase()));
        String endTimeValue = propsMap.get(propertyNameToUuidMap.get(":onCallReminderStartShift:endTimeValue".toLowerCase()));
        content.addData(":onCallReminderStartShift:startTimeValue", startTimeValue);
        content.addData(":onCallReminderStartShift:endTimeValue", endTimeValue);
    }

    private String addInvalidResponseContent(DeviceNotification deviceNotification, String plainTextMessage, String invalidResponseText, String lastInvalidResponseText) {
        // The last reply stored on the device notification is used, or the user's last response
        // from the service when none is stored.
        String replyText = deviceNotification.getLastResponseValue();
        if (replyText == null) {
            replyText = notificationService.getLastResponseFromUser(deviceNotification);
        }
        Recipient recipient = deviceNotification.getRecipient();
        // The counter key is the target name plus "|" and the device name when one exists, for
        // example "target1|Work Email".
        StringBuilder targetName = new StringBuilder(recipient.getTargetName());
        if (recipient.getDeviceName() != null) {
            targetName.append("|");
            targetName.append(recipient.getDeviceName().getName());
        }
        int invalidResponseCount = getRecipientInvalidResponseCount(deviceNotification.getSourceNotification(), targetName.toString());
        String invalidMessage;
        // At 3 or more the final-warning text is used. Example: reply "maybe" with count 1 gives
        // "Unrecognized reply [maybe].\n\r" in front of the message.
        if (invalidResponseCount >= 3) {
            invalidMessage = String.format(lastInvalidResponseText, NullUtil.nullCleanString(replyText));
        } else {
            invalidMessage = String.format(invalidResponseText, NullUtil.nullCleanString(replyText));
        }
        plainTextMessage = invalidMessage + plainTextMessage;
        return plainTextMessage;
    }

    private String constructUrlAlias(Event event, Recipient recipient,
                                     long notificationId, String responseChoice,String redirectUrl,
                                     boolean isAllowComments) {
        URLAlias urlAlias = urlAliasService.createURLAliasForREB(getHostString(event),
            notificationId, responseChoice, redirectUrl, isAllowComments);
        // The alias context is set before the alias URL is read.
        urlAlias.setUrlAliasContext("/ua/");
        return urlAlias.getAliasUrl();
    }

    private String getHostString(Event event) {
        String quabeLorUrl = "";
        // An event without a domain gives an empty host, which still goes into the URL alias.
        if (event != null && event.getDomain() != null) {
            quabeLorUrl = ApplicationMessageUtil.getHostString(event.getDomain().getOrganization(),
                    companyConstantService);
        }
        return quabeLorUrl;
    }

    private String getWebServerUrl(Event event) {
        String webServerUrl = "";
        // An empty URL is what configureResponseInstructions treats as no web address.
        if (event != null && event.getDomain() != null) {
            webServerUrl = ApplicationMessageUtil.getWebServerUrl(event.getDomain().getOrganization(),
                    companyConstantService);
        }
        return webServerUrl;
    }

    protected boolean isValidPresentation(Event event) {
        // Both a presentation id and a stored presentation are needed.
        return (event.getPresentationId() != null) && (getPresentation(event) != null);
    }

    private boolean isValidRecipient(Event event, Recipient recipient, long notificationId) {
        boolean isValid = true;
        // Only device recipients are checked, by their owner's notification target name. A failure
        // is audited on the notification and makes handleApplicationMessage return null.
        if (recipient.isDevice()) {
            isValid = recipientService.isRecipientNameValid(event.getCompanyId(), ((Device) recipient).getOwner().getNotificationTargetName());
            if (!isValid) {
                Notification notification = notificationService.getNotification(notificationId);
                String logString = String.format(UNABLE_TO_RESOLVE_RECIPIENT, ((Device) recipient).getOwner().getNotificationTargetName());
                NotificationAuditEvent auditEvent = NotificationAuditEvent.createEvent(notification, AlarmPointAuditEventType.SCRIPT_NOTIFICATION_REPORT, logString);
                auditService.saveOrUpdateAuditEvent(auditEvent);
            }
        }
        return isValid;
    }

    private NotificationCommodity generateErrorNotificationMessage(DeviceType deviceType) {
        NotificationCommodity content = new NotificationCommodity();
        String errMessage = CONTENT_GENERATION_ERROR_MSG;

        // Email gets subject, HTML and plain text; voice gets the marker and a one-phrase
        // VoiceXML; every other type, fax included, gets only the plain message.
        switch (deviceType) {
            case EMAIL:
                content.addData("subject", CONTENT_GENERATION_ERROR_EMAIL_SUBJECT);
                content.addData("htmlmessage", errMessage);
                content.addData("message",  errMessage);
                break;
            case VOICE_IVR:
            case VOICE:
                content.addData(INTERACTION_SCRIPT_TOKEN, INTERACTION_SCRIPT_NOTIFY);
                List<SayAs> phrases = new ArrayList<SayAs>();
                phrases.add(new SayAs(PlayType.PHRASE.name(), errMessage));
                VoiceXML voiceXML = new VoiceXML();
                voiceXML = VoiceXMLUtil.addVoicePhrases(voiceXML, phrases);
                String vxml = VoiceXMLUtil.convertToVoiceXMLString(voiceXML);
                List<String> messageList = ApplicationMessageUtil.splitInChunks(vxml);
                content.addData("message",  messageList);
                break;
            default:
                content.addData("message",  errMessage);
                break;
        }

        return content;
    }

    private AlarmPointAuditEventType getContentGenerationErrorEventType(RecipientCategory category) {
        AlarmPointAuditEventType eventType;
        // Web service users count as persons and dynamic teams as teams. Any other category maps
        // to the generic content-generation error.
        switch (category) {
            case DEVICE:
                eventType = AlarmPointAuditEventType.DEVICE_NOTIFICATION_CONTENT_GENERATION_ERROR;
                break;
            case WEB_SERVICE_USER:
            case PERSON:
                eventType = AlarmPointAuditEventType.PERSON_NOTIFICATION_CONTENT_GENERATION_ERROR;
                break;
            case GROUP:
                eventType = AlarmPointAuditEventType.GROUP_NOTIFICATION_CONTENT_GENERATION_ERROR;
                break;
            case DYNAMIC_TEAM:
            case TEAM:
                eventType = AlarmPointAuditEventType.TEAM_NOTIFICATION_CONTENT_GENERATION_ERROR;
                break;
            default:
                eventType = AlarmPointAuditEventType.NOTIFICATION_CONTENT_GENERATION_ERROR;
        }
        return eventType;
    }

    private boolean hasResponses(Event event, Notification notification) {
        // Uses the same choice list as configureResponseChoices, so voice and browser content are
        // only added when at least one choice survives filtering.
        List<ResponseChoice> responseChoices = getResponseChoices(event, getPresentation(event), notification);
        return responseChoices != null && !responseChoices.isEmpty();
    }

    private int getRecipientInvalidResponseCount(SourceNotification sourceNotification, String recipientTarget) {
        // Returns 0 when there is no recipient notification, so the first invalid reply starts
        // counting from there.
        int count = 0;
        RecipientNotification recipientNotification = getRecipientNotification(sourceNotification, recipientTarget);
        if (recipientNotification != null) {
            count = recipientNotification.getInvalidResponseCount();
        }
        return count;
    }

    private void setRecipientInvalidResponseCount(SourceNotification sourceNotification, String recipientTarget, int invalidResponseCount) {
        // The count is stored on the same lowest-numbered notification it is read from and saved
        // right away.
        RecipientNotification recipientNotification = getRecipientNotification(sourceNotification, recipientTarget);
        if (recipientNotification != null) {
            recipientNotification.setInvalidResponseCount(invalidResponseCount);
            notificationService.saveOrUpdateNotification(recipientNotification);
        }
    }

    private RecipientNotification getRecipientNotification(SourceNotification sourceNotification, String recipientTarget) {
        RecipientNotification recipientNotification = null;
        List<Long> notificationIds = notificationService.getRecipientNotificationIds(sourceNotification.getId(), recipientTarget);
        if (notificationIds != null) {
            // The returned id list is sorted in place, and the smallest id is chosen, so reads and
            // writes always hit the same notification. A null list yields null.
            Collections.sort(notificationIds);
            recipientNotification = notificationService.getRecipientNotification(notificationIds.get(0));
		}
        return recipientNotification;
    }

    @Override
    public VoiceXML getVoiceContentAsVoiceXml(long personId, long liveNotifId) {
        // The live notification's parent must be an unterminated device notification. Content is
        // built for that device, but choices use the recipient found by personId. The response is
        // always marked required; otherwise an empty VoiceXML is returned.
        Notification deviceNotification = notificationService.getNotification(liveNotifId).getParent();
        Recipient recipient = notificationService.getRecipient(personId);
        if (deviceNotification != null
                && !deviceNotification.isTerminated()
                && (deviceNotification instanceof DeviceNotification)) {
            Event event = deviceNotification.getEvent();
            Presentation presentation = getPresentation(event);
            if (presentation != null) {
                VoiceXML content = getVoiceContentAsVoiceXml(presentation, ((DeviceNotification)deviceNotification).getDevice(), event);
                return ApplicationMessageUtil.addResponseVoiceXML(recipient, content, getResponseChoices(event, presentation, deviceNotification), true, resourceService);
            }
        }
        return new VoiceXML();
    }

    @Override
    public List<ResponseChoice> getConferenceResponses(long liveNotifId) {
        // Same parent checks as the voice lookup. Any failed check yields an empty list rather
        // than null.
        Notification deviceNotification = notificationService.getNotification(liveNotifId).getParent();
        List<ResponseChoice> choices = new ArrayList<ResponseChoice>();
        if (deviceNotification != null
                && !deviceNotification.isTerminated()
                && (deviceNotification instanceof DeviceNotification)) {
            Event event = deviceNotification.getEvent();
            Presentation presentation = getPresentation(event);
            if (presentation != null) {
                return getResponseChoices(event, presentation, deviceNotification);
            }
        }
        return choices;
    }

    @Override
    public String getSmsMessageTemplate(long presentationId, String langCode) {
        Presentation presentation = presentationService.getPresentationByID(presentationId);
        // A single language code is wrapped in a mutable list for the fallback lookup.
        List<String> langCodes = new ArrayList<String>(Arrays.asList(langCode));
        return ApplicationMessageUtil.getSmsTemplateWithFallback(presentation, langCodes);
    }

    protected VoiceXML getVoiceContentAsVoiceXml(Presentation presentation, Recipient recipient, Event event) {
        // The recipient's voice language codes with fallback pick the localized script step. Its
        // steps are then filled from the voice property map.
        List<String> langCodes = ApplicationMessageUtil.getRecipientVoiceLanguageCodeWithFallback(recipient);
        InternationalizedVoiceScriptStep step = ApplicationMessageUtil.getLocalizedVoiceStepWithFallback(presentation, langCodes);
		Map<String, String> propertyValueMap = getPropertyMapForVoiceContent(event, recipient, presentation, step);
        VoiceXML voiceXml =  ApplicationMessageUtil.convertToVoiceXMLObject(step.getVoiceScriptSteps(), propertyValueMap);
        return voiceXml;
    }

    protected void processEscalateNext(NotificationEvent notificationEvent,
                                       Long responderNotificationId,
                                       Long teamNotificationId,
                                       Long eventId, String responder) {
        // Forwards directly to notifyNext with the given ids and responder.
        notificationService.notifyNext(responderNotificationId, teamNotificationId, eventId, responder);
    }
    private NotificationCommodity configureAttachments(Event event, NotificationCommodity deviceContent) {
        NotificationCommodity content = new NotificationCommodity();
        // The attachment directory and file names come from the event commodity, and both are
        // needed: an empty directory or empty name list returns an empty commodity.
        String filepath = event.getEventCommodity().getStringValue("xAppAttachmentsDirectory");
        List<String> fileNames = event.getEventCommodity().getStringListValue("xAppAttachments");
        if (!StringUtility.isEmptyString(filepath) &&  fileNames.size() != 0){
            List<String> attachmentURLList = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            builder.append("<br></br><div><table id='Attachments' cellspacing='0' and cellpadding='0'>");
            builder.append("<thead><tr><th>Attachments</th></tr></thead><tbody>");
            UploadPathing uploadPathing = organizationService.getUploadPathingForOrg(event.getCompanyId());
            for (String fileName : fileNames) {
                // File names are HTML-escaped in the table, while the attachment paths are
                // resolved through the company's upload pathing.
                builder.append("<tr><td style='text-align: left'>" + escapeHtml(fileName) + "</td></tr>");
                Path fileAbsolutePath = uploadPathing.getSavedPath(Paths.get(filepath, fileName));
                // The entry is "file:" plus the resolved path, for example
                // "file:/data/uploads/report.pdf".
                String attachmentUrl = FILE_PROTOCOL + fileAbsolutePath;
                attachmentURLList.add(attachmentUrl);
            }
            builder.append("</tbody></table></div>");
            List<String> htmlContentList  = deviceContent.getStringListValue("htmlmessage");
            StringBuilder htmlContent = new StringBuilder(ApplicationMessageUtil.joinChunks(htmlContentList));
            // The attachment table goes before the last </body>, after any choices inserted
            // earlier, and a note about attachments is added to the message.
            htmlContent.insert(htmlContent.lastIndexOf("</body>"), builder);
            htmlContentList = ApplicationMessageUtil.splitInChunks(htmlContent.toString());
            content.addData("htmlmessage", htmlContentList);
            content.addData("message", deviceContent.getStringValue("message") + "There is file attachments \n");
            content.addData("attachments", attachmentURLList);
            return content;
        }
        return content;
    }

    // ------------------------------------ APPLICATION STATUS UPDATE OVERRIDE  -----------------------------

    private NotificationCommodity configureInitiationDeviceContent(Event event,
            Recipient recipient, DeviceType deviceType, long notificationId) {
        NullUtil.assertNotNull(event, "event");
        NullUtil.assertNotNull(deviceType, "deviceType");

        // Initiation content: email and all push types share the email builder. Text pager, voice
        // IVR and fax are not listed, so they get an empty commodity.
        NotificationCommodity content = new NotificationCommodity();
        switch (deviceType) {
        case EMAIL:
        case APPLE_PUSH:
        case ANDROID_PUSH:
        case BLACKBERRY_PUSH:
            content = createInitiationEmailDeviceContent(event, recipient);
            break;
        case TEXT_PHONE:
            content = createInitiationTextPhoneDeviceContent(event, recipient);
            break;
        case VOICE:
            content = createInitiationVoiceDeviceContent(event, recipient);
            break;
        case BROWSER:
            content = createInitiationBrowserDeviceContent(event, recipient);
            break;
        default:
            break;
        }
        return content;
    }

    private NotificationCommodity configureConclusionDeviceContent(Event event,
            Recipient recipient, DeviceType deviceType, long notificationId) {
        NullUtil.assertNotNull(event, "event");
        NullUtil.assertNotNull(deviceType, "deviceType");

        // Unlike initiation, conclusion content also covers fax, which reuses the email builder.
        NotificationCommodity content = new NotificationCommodity();
        switch (deviceType) {
        case FAX:
        case EMAIL:
        case APPLE_PUSH:
        case ANDROID_PUSH:
        case BLACKBERRY_PUSH:
            content = createConclusionEmailDeviceContent(event, recipient);
            break;
        case TEXT_PHONE:
            content = createConclusionTextPhoneDeviceContent(event, recipient);
            break;
        case VOICE:
            content = createConclusionVoiceDeviceContent(event, recipient);
            break;
        case BROWSER:
            content = createConclusionBrowserDeviceContent(event, recipient);
            break;
        default:
            break;
        }
        return content;
    }

    private NotificationCommodity createInitiationEmailDeviceContent(
            Event event, Recipient recipient) {
        NotificationCommodity content = new NotificationCommodity();

        // The subject is stored as one string, not in chunks. HTML is added only when enabled and
        // non-empty, and plain text is always added.
        String subject = generateInitiationSubject(event, recipient);
        content.addData("subject", subject);

        if (isHtmlEmailEnabled(event)) {
            String htmlMessage = generateInitiationHtmlContent(event, recipient);
            if (!StringUtility.isEmptyString(htmlMessage)) {
                content.addData("htmlmessage",
                        ApplicationMessageUtil.splitInChunks(htmlMessage));
            }
        }

        String plainTextMessage = generateInitiationPlainTextContent(event, recipient);
        content.addData("message",
                ApplicationMessageUtil.splitInChunks(plainTextMessage));
        return content;
    }

    private NotificationCommodity createInitiationTextPhoneDeviceContent(
            Event event, Recipient recipient) {
        NotificationCommodity content = new NotificationCommodity();
        // The SMS uses the same text as the plain-text initiation email.
        ApplicationStatusUpdateData data = prepareApplicationStatusUpdateData(
                event, recipient, false);
        String smsMessage = String
                .format("%s %s event initiated\n\n"
                        + "%s initiated the %s form on %s at %s and the event will expire on %s at %s\n"
                        + "You can track this event using the following identifier: %s\n\n"
                        + "Recipient Type\n%s", data.getEngineFormData().getEngineName(),
                        data.getEngineFormData().getFormName(), data.getEventData()
                                .getInitiator(), data.getEngineFormData().getFormName(),
                        data.getEventData().getDateSubmitted(), data.getEventData()
                                .getTimeSubmitted(), data.getEventData().getDateToComplete(),
                        data.getEventData().getTimeToComplete(), data.getEventData()
                                .getIncidentId(), preparePlainTextRecipientRows(data
                                .getEventData().getRecipientNameTypes()));
        content.addData("message",
                ApplicationMessageUtil.splitInChunks(smsMessage));
        return content;
    }

    private NotificationCommodity createInitiationVoiceDeviceContent(
            Event event, Recipient recipient) {
        NotificationCommodity content = new NotificationCommodity();
        ApplicationStatusUpdateData data = prepareApplicationStatusUpdateData(
                event, recipient, false);

        // The three initiation phrases come from ApplicationStatusUpdateConstants. Only the first
        // is formatted, with the initiator and form name. The response VoiceXML is added as not
        // required.
        List<SayAs> phrases = new ArrayList<SayAs>();
        String[] initiationVoiceMessages = ApplicationStatusUpdateConstants
                .getInitiationVoiceMessages();
        phrases.add(new SayAs(PlayType.PHRASE.name(), String.format(
                initiationVoiceMessages[0], data.getEventData().getInitiator(),
                data.getEngineFormData().getFormName())));
        phrases.add(new SayAs(PlayType.PHRASE.name(), initiationVoiceMessages[1]));
        phrases.add(new SayAs(PlayType.PHRASE.name(), initiationVoiceMessages[2]));

        VoiceXML voiceXML = new VoiceXML();
        voiceXML = VoiceXMLUtil.addVoicePhrases(voiceXML, phrases);
        voiceXML = ApplicationMessageUtil.addResponseVoiceXML(voiceXML, false);
        String voiceXmlString = VoiceXMLUtil.convertToVoiceXMLString(voiceXML);
        List<String> messages = ApplicationMessageUtil.splitInChunks(voiceXmlString);
        content.addData("message", messages);
        content.addData(IS_VALIDATION, notificationService.isValidationEvent(event));
        content.addData(DEV_MESSAGE_TOKEN, false);
        return content;
    }

    private NotificationCommodity createInitiationBrowserDeviceContent(
            Event event, Recipient recipient) {
        NotificationCommodity content = new NotificationCommodity();
        ApplicationStatusUpdateData data = prepareApplicationStatusUpdateData(
                event, recipient, false);

        // Engine and form names are escaped but the initiator is not. The single "Remove" choice
        // lines up with the remove handling in handleResponse.
        String subject = String.format("%s event initiated", data
                .getEngineFormData().getFormName());
        content.addData("subject", subject);

        String plainTextMessage = String
                .format("%s %s event initiated\n\n"
                        + "%s initiated the %s form on %s at %s and the event will expire on %s at %s\n"
                        + "You can track this event using the following identifier: %s\n\n"
                        + "Recipient Type\n%s", escapeHtml(data.getEngineFormData()
                        .getEngineName()), escapeHtml(data.getEngineFormData()
                        .getFormName()), data.getEventData().getInitiator(), escapeHtml(data
                        .getEngineFormData().getFormName()), data.getEventData()
                        .getDateSubmitted(), data.getEventData().getTimeSubmitted(), data
                        .getEventData().getDateToComplete(), data.getEventData()
                        .getTimeToComplete(), data.getEventData().getIncidentId(),
                        preparePlainTextRecipientRows(data.getEventData()
                                .getRecipientNameTypes()));
        content.addData("message",
                ApplicationMessageUtil.splitInChunks(plainTextMessage));
        List<String> choices = new ArrayList<String>();
        choices.add("Remove");
        content.addData(CHOICES_TOKEN, choices);
        return content;
    }

    private NotificationCommodity createConclusionEmailDeviceContent(
            Event event, Recipient recipient) {
        NotificationCommodity content = new NotificationCommodity();

        // Built like initiation email content, but from the conclusion subject, HTML and plain
        // text, all of which include summary counts.
        String subject = generateConclusionSubject(event, recipient);
        content.addData("subject", subject);

        if (isHtmlEmailEnabled(event)) {
        	String htmlMessage = generateConclusionHtmlContent(event, recipient);
        	if (!StringUtility.isEmptyString(htmlMessage)) {
                content.addData("htmlmessage",
                        ApplicationMessageUtil.splitInChunks(htmlMessage));		
        	}
        }

        String plainTextMessage = generateConclusionPlainTextContent(event, recipient);
        content.addData("message",
                ApplicationMessageUtil.splitInChunks(plainTextMessage));
        return content;
    }

    private NotificationCommodity createConclusionTextPhoneDeviceContent(
            Event event, Recipient recipient) {
        NotificationCommodity content = new NotificationCommodity();
        // Prepares status data with summary counts for the conclusion text.
        ApplicationStatusUpdateData data = prepareApplicationStatusUpdateData(
                event, recipient, true);
        String smsMessage = prepareConclusionTextContent(data);
        content.addData("message",
                ApplicationMessageUtil.splitInChunks(smsMessage));
        return content;
    }

    private NotificationCommodity createConclusionVoiceDeviceContent(Event event, Recipient recipient) {
        NotificationCommodity content = new NotificationCommodity();
        // Prepares status data without summary counts, since the phrase uses only the form name
        // and event status.
        ApplicationStatusUpdateData data = prepareApplicationStatusUpdateData(
                event, recipient, false);

        List<SayAs> phrases = new ArrayList<SayAs>();
        phrases.add(new SayAs(PlayType.PHRASE.name(), String.format(ApplicationStatusUpdateConstants
                .getConclusionVoiceMessages()[0], data.getEngineFormData().getFormName(),
                data.getEventData().getEventStatus())));
        VoiceXML voiceXML = new VoiceXML();
        voiceXML = VoiceXMLUtil.addVoicePhrases(voiceXML, phrases);
        voiceXML = ApplicationMessageUtil.addResponseVoiceXML(voiceXML, false);
        String voiceXmlString = VoiceXMLUtil.convertToVoiceXMLString(voiceXML);
        List<String> messages = ApplicationMessageUtil.splitInChunks(voiceXmlString);
        content.addData("message", messages);
        content.addData(DEV_MESSAGE_TOKEN, false);
        content.addData(IS_VALIDATION, notificationService.isValidationEvent(event));
        return content;
    }

    private NotificationCommodity createConclusionBrowserDeviceContent(Event event, Recipient recipient) {
        NotificationCommodity content = new NotificationCommodity();
        // Prepares status data with summary counts. The browser content offers the same "Remove"
        // choice as initiation.
        ApplicationStatusUpdateData data = prepareApplicationStatusUpdateData(
                event, recipient, true);

        String subject = String.format("%s event has concluded", data
                .getEngineFormData().getFormName());
        content.addData("subject", subject);

        String plainTextMessage = prepareConclusionTextContent(data);
        content.addData("message",
                ApplicationMessageUtil.splitInChunks(plainTextMessage));
        List<String> choices = new ArrayList<String>();
        choices.add("Remove");
        content.addData(CHOICES_TOKEN, choices);
        return content;
    }

    private ApplicationStatusUpdateData prepareApplicationStatusUpdateData(
            Event event, Recipient recipient, boolean useSummary) {
        ApplicationStatusUpdateData data = new ApplicationStatusUpdateData();
        // Engine and form data come from the presentation id, and event data is prepared for the
        // given recipient.
        data.setEngineFormData(applicationStatusUpdateService
                .getEngineFormDataByPresentationId(event.getPresentationId()));
        data.setEventData(applicationStatusUpdateService.getEventData(event,
                recipient));

        // Summary data is loaded only when asked for, so callers that read counts must pass true.
        if (useSummary) {
            data.setSummaryData(applicationStatusUpdateService.getSummaryData(event
                    .getId()));
        }
        return data;
    }

    private String prepareHtmlResponeSummary(Map<String, Long> responseCounts) {
        // Rows alternate white and light grey through prepareRows.
        return prepareRows(responseCounts,
                "<tr><td style=\"background-color:%s\">%s</td><td style=\"background-color:%s\">%s</td></tr>",
                "#ffffff", "#f6f6f6");
    }

    private String preparePlainTextResponeSummary(Map<String, Long> responseCounts) {
        // Passes no colours, so each entry becomes a plain "key value" line.
        return prepareRows(responseCounts, "%s %s\n", null, null);
    }

    private String prepareHtmlRecipientRows(Map<String, String> recipients) {
        return prepareRows(recipients,
                "<tr><td style=\"background-color:%s\">%s</td><td style=\"background-color:%s\">%s</td></tr>",
                "#ffffff", "#f6f6f6");
    }

    private String preparePlainTextRecipientRows(Map<String, String> recipients) {
        return prepareRows(recipients, "%s %s\n", null, null);
    }

    private String prepareRows(Map<String, ?> map, String template,
            String oddRowColor, String evenRowColor) {
        StringBuilder recipientRows = new StringBuilder();
        boolean isOdd = true;
        if (map != null) {
            for (Map.Entry<String, ?> r : map.entrySet()) {
                if ((oddRowColor != null) && (evenRowColor != null)) {
                    // Row colours alternate from the odd colour. Example: {a=1, b=2} with the HTML
                    // template gives a #ffffff row then a #f6f6f6 row; without colours it gives "a
                    // 1\nb 2\n". Row order follows the map, and a null map yields "".
                    String color = (isOdd) ? oddRowColor : evenRowColor;
                    recipientRows.append(String.format(template, color, r
                            .getKey(), color, r.getValue()));
                } else {
                    recipientRows.append(String.format(template, r.getKey(), r
                            .getValue()));
                }
                isOdd = !isOdd;
            }
        }
        return recipientRows.toString();
    }

    private String getResponseFromTextReply(ResponseChoice responseChoice, String textReply, long userNotificationId) {
    	// With a matched choice the stored response is worked out by the presentation service from
    	// the reply and the person's languages, which are null when the person is unknown. Without
    	// a match the raw reply is returned.
    	if (responseChoice != null) {
        	PersonNotification personNtfn = notificationService.getPersonNotification(userNotificationId);
        	String preferredLang = null;
        	String siteLang = null;
        	if (personNtfn != null && personNtfn.getPerson() != null) {    
            	preferredLang = personNtfn.getPerson().getPreferredLanguageCode();
            	siteLang = personNtfn.getPerson().getSiteLanguageCode();
        	}
    		return presentationService.findMatchingResponseFromTextReply(responseChoice, textReply, preferredLang, siteLang);
    	}
    	return textReply;
	}
    
    @Override
    public List<ResponseChoice> getResponseChoices(Event event, Presentation presentation, Notification notification) {
        List<ResponseChoice> responseChoices = new ArrayList<ResponseChoice>();
        // Missing presentation or notification, or a one-way subscription, leaves the list empty;
        // the metadata filter below still runs on it.
        if (presentation != null && notification != null && !notification.isOneWaySubscription()) {
    		responseChoices = presentationService.getEventResponseChoices(event, presentation);
    	}
        
        EventResponseChoices eventResponseChoices = ApplicationMessageUtil.getResponseChoicesFromEventMetadata(event);
        
        // Filter the list of response choices according to the ACTIVE response choices from the event metadata.
        if (eventResponseChoices != null && eventResponseChoices.isEnabled()) {
            List<String> eventResponseChoiceIds = eventResponseChoices.getResponseChoiceIds();
            
            if (eventResponseChoiceIds != null) {
                // Choices not listed in the enabled event metadata are removed through the
                // iterator, keeping order. The list from the presentation service is changed in
                // place.
                Iterator<ResponseChoice> responseChoicesIter = responseChoices.iterator();
                while (responseChoicesIter.hasNext()) {
                    if (!eventResponseChoiceIds.contains(responseChoicesIter.next().getId())){
                        responseChoicesIter.remove();
                    }
                }
            }
        }
        
        return responseChoices;
    }
    
    private ExternalConference retrieveExternalConference(Event event) {
        ExternalConference extConf = null;
        
        String extConfName = event.getEventMetadata().getConferenceBridgeName();
        if (!StringUtility.isEmptyString(extConfName)) {
            // The external conference is looked up by the bridge name extracted from the metadata
            // value within the event's company; it stays null when no name is set.
            extConf = externalConferenceService.getExternalConference(TwilioRestUtil.extractBridgeName(extConfName), event.getCompanyId());
        }
        
        return extConf;
    }
    
    protected RebFillCountCalcResult calculateFillCount(String responder, RebFillCount rebFillCount,
            RebFillCountTracking fillCountTracking, boolean countResponse) {
        RebFillCountCalcResult result = new RebFillCountCalcResult();
        List<FillCountRecipient> recipientsForDelink = new ArrayList<FillCountRecipient>();
        
        boolean affectGroupFillCount = false;
        // Nothing is counted unless the responder is non-empty, both fill-count objects exist and
        // this responder has not been counted yet. Otherwise the result stays empty and later
        // replies from a counted responder change nothing.
        if (!ValidationHelper.isEmpty(responder) && rebFillCount != null
                && fillCountTracking != null && !fillCountTracking.isResponseCounted(responder)) {
            // check group fill count
            Set<FillCountRecipient> groupFillCountRecipients = rebFillCount.getGroupFillCountRecipients();
            if (groupFillCountRecipients != null) {
                FillCountRecipient groupRecipient = null;
                for (FillCountRecipient g : groupFillCountRecipients) {
                    // Every not-yet-met group containing the responder lowers its
                    // potential-responder count, and getRecipientForFillCount picks which of them
                    // takes the response.
                    if (g != null && g.getRecipientId() != null 
                            && !fillCountTracking.isGroupFillCountMet(g.getRecipientId())) {
                    	// Check that the Group/Team/Dynamic-Team contains a user with the
                    	// responder's person target name.
                        boolean recipientContainsResponder = 
                            personService.containsRecipientName(g.getRecipientId(), responder);
                        if (recipientContainsResponder) {
                            affectGroupFillCount = true;
                            groupRecipient = RebFillCountUtil.getRecipientForFillCount(fillCountTracking, groupRecipient, g);
                            fillCountTracking.decreasePotentialResponderCount(g.getRecipientId());
                        }
                    }
                }

                // decrease group fill count of the recipient for which the response is counted and
                // delink it once its fill count is met.
                if (affectGroupFillCount && groupRecipient != null && countResponse) {
                    fillCountTracking.decreaseGroupFillCount(groupRecipient.getRecipientId());
                    if (fillCountTracking.isGroupFillCountMet(groupRecipient.getRecipientId())) {
                        recipientsForDelink.add(groupRecipient);
                    }
                }
                result.setTargetRecipient(groupRecipient);
            }
            
            // The general count is used only when no group took the response. When that decrement
            // meets it, all general fill-count recipients are queued for delinking; example:
            // general count 1 with recipients R1 and R2 returns both after the first counted
            // reply.
            if (rebFillCount.getGeneralFillCount() != null && rebFillCount.getGeneralFillCount() > 0
                    && !affectGroupFillCount && !fillCountTracking.isGeneralFillCountMet() 
                    && countResponse) {
                // decrease general fill count
                fillCountTracking.decreaseGeneralFillCount();
                
                // if we met this general fill count, general fill count recipients will be delinked
                if (fillCountTracking.isGeneralFillCountMet()) {
                    Set<FillCountRecipient> generalFillCountRecipients = rebFillCount.getGeneralFillCountRecipients();
                    if (generalFillCountRecipients != null) {
                        for (FillCountRecipient r : generalFillCountRecipients) {
                            recipientsForDelink.add(r);
                        }
                    }
                }
            }

            // add recipient group ids and response to the tracking object
            Set<Long> delinkedGroupIds = RebFillCountUtil.getGroupIds(recipientsForDelink);
            // Delinked group ids and the responder are recorded even when the reply was not
            // counted, so the same responder is never processed twice.
            fillCountTracking.addDelinkedGroupIds(delinkedGroupIds);
            fillCountTracking.addResponseCountedResponder(responder);

            result.setCountResponse(countResponse);
            result.setRecipientsForDelink(recipientsForDelink);
        }
        return result;
    }
 
    /**
     * Setter injection for the company constant service, which supplies CSS, message templates,
     * fax flags and conference numbers.
     */
    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public void setUrlAliasService(URLAliasService urlAliasService) {
        this.urlAliasService = urlAliasService;
    }

    public void setEventDomainConstantService(EventDomainConstantService eventDomainConstantService) {
        this.eventDomainConstantService = eventDomainConstantService;
    }

    /**
     * Setter injection for the notification service, which handles delinking, requeueing,
     * termination and notification lookups.
     */
    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    public void setPresentationService(PresentationService presentationService) {
        this.presentationService = presentationService;
    }

    public void setRecipientService(RecipientService recipientService) {
        this.recipientService = recipientService;
    }

    /**
     * Setter injection for the audit service, which every audit event and the persistence wait in
     * handleResponse go through.
     */
    public void setAuditService(AuditService auditService) {
        this.auditService = auditService;
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setApplicationStatusUpdateService(
            ApplicationStatusUpdateService applicationStatusUpdateService) {
        this.applicationStatusUpdateService = applicationStatusUpdateService;
    }

    public void setResourceService(ResourceService resourceService) {
        this.resourceService = resourceService;
    }

    public void setDictionaryService(DictionaryService dictionaryService) {
        this.dictionaryService = dictionaryService;
    }

    public void setDeviceService(DeviceService deviceService) {
        this.deviceService = deviceService;
    }

    public void setPersonService(PersonService personService) {
        this.personService = personService;
    }

    public void setExternalConferenceService(ExternalConferenceService externalConferenceService) {
        this.externalConferenceService = externalConferenceService;
    }

    public void setTrackingReportService(TrackingReportService trackingReportService) {
        this.trackingReportService = trackingReportService;
    }
}
