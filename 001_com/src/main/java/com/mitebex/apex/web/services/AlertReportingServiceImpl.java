/*
 * Serves a person's alert views (active-alert counts, paged reports, single notifications, an
 * inbox buffer, and rendered subjects, bodies and redirect links), mostly by delegating to
 * AlertReportingDAO and the other DAOs and services given through the setters. The inbox path runs
 * getInbox, then fetchAlertDetails, which loads DTOs and templates, then merges property maps per
 * event (prepareProperties, prepareExtProperties), then generateContent renders each DTO from
 * those merged properties. Single-notification lookups first ask whether the notification can be
 * rebuilt from its audit event and fall back to the type-specific DAO otherwise. The only state
 * held is the injected collaborators.
 */
package com.mitebex.apex.web.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.AlertReportingDAO;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.GroupNotificationDAO;
import com.mitebex.apex.dao.PersonNotificationDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.RecipientNotificationDAO;
import com.mitebex.apex.dao.TeamNotificationDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.notifications.Alert;
import com.mitebex.apex.model.notifications.InboxDTO;
import com.mitebex.apex.model.notifications.Notification;
import com.mitebex.apex.model.notifications.NotificationType;
import com.mitebex.apex.model.notifications.PropertyDTO;
import com.mitebex.apex.model.notifications.RecipientAlert;
import com.mitebex.apex.model.notifications.RecipientNotification;
import com.mitebex.apex.model.notifications.group.GroupAlert;
import com.mitebex.apex.model.notifications.team.TeamAlert;
import com.mitebex.apex.services.ExternalConferenceService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.GlobalConstantsService;
import com.mitebex.apex.web.reports.PageUtility;
import com.mitebex.apex.web.reports.alerts.AlertPage;
import com.quabelor.reb.client.alerts.AlertsFilter;
import com.quabelor.reb.client.conference.ExternalConference;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.services.PresentationDAO;
import com.quabelor.reb.services.deploy.ApplicationMessageService;
import com.quabelor.reb.services.deploy.ApplicationMessageUtil;
import com.quabelor.reb.services.deploy.EventPropertyConstants;
import com.quabelor.reb.services.hibernate.GwtFriendlyUuidServerSideHelper;
import com.quabelor.reb.util.TwilioRestUtil;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

public class AlertReportingServiceImpl extends AlarmPointObject implements AlertReportingService {
    private PageUtility<Alert> pageUtility = new PageUtility<Alert>();
    /**
     * None of the collaborators below is null-checked, so each must be set through its setter
     * before any method that reaches it is called.
     */
    private ApplicationMessageService applicationMessageService;
    private AlertReportingDAO alertReportingDAO;
    private RecipientNotificationDAO recipientNotificationDAO;
    private TeamNotificationDAO teamNotificationDAO;
    private PersonNotificationDAO personNotificationDAO;
    private GroupNotificationDAO groupNotificationDAO;
    private RecipientDAO recipientDAO;
    private PresentationDAO presentationDAO;
    private CompanyConstantService companyConstantService;
    private GlobalConstantsService globalConstantsService;
    private EventDAO eventDAO;
    private ExternalConferenceService externalConferenceService;

    @Override
    public long getPersonActiveAlertCount(Person person) {
        return alertReportingDAO.getPersonActiveAlertCount(person);
    }

    @Override
    public long getPersonActiveAlertCount(Person person, boolean excludeDeviceValidation) {
        return alertReportingDAO.getPersonActiveAlertCount(person, excludeDeviceValidation);
    }

    @Override
    public long getPersonActiveAlertCount(long personId, boolean excludeDeviceValidation) {
        return alertReportingDAO.getPersonActiveAlertCount(personId, excludeDeviceValidation);
    }

    @Override
    public AlertPage getPersonActiveAlertReport(Person person, int pageNumber, int pageSize) {
        // The shorter overload defaults excludeDeviceValidation to true.
        return getPersonActiveAlertReport(person, pageNumber, pageSize, true);
    }

    @Override
    public AlertPage getPersonActiveAlertReport(Person person, int pageNumber, int pageSize, boolean excludeDeviceValidation) {
        return alertReportingDAO.getPersonActiveAlertReport(person, pageNumber, pageSize, excludeDeviceValidation);
    }

    @Override
    public AlertPage getPersonActiveAlertReport(Person person, int pageNumber, int pageSize, String deviceName) {
        return alertReportingDAO.getPersonActiveAlertReport(person, pageNumber, pageSize, deviceName);
    }

    @Override
    public AlertPage getPersonAllAlertsReport(Person person, int pageNumber, int pageSize, String deviceName) {
        return alertReportingDAO.getPersonAllAlertsReport(person, pageNumber, pageSize, deviceName);
    }

    @Override
    public boolean isDelinked(long notificationId) {
        return alertReportingDAO.isPersonDelinked(notificationId);
    }

    @Override
    public RecipientAlert getRecipientNotification(long notificationId) {
        // When the DAO reports the notification can be rebuilt from its audit event, that copy is
        // returned and the recipient-notification DAO is never queried; the group and team lookups
        // below follow the same rule.
        if (alertReportingDAO.canExtractFromAuditEvent(notificationId)) {
            return alertReportingDAO.getRecipientNotification(notificationId);
        }
        return recipientNotificationDAO.getNotification(notificationId);
    }

    @Override
    public GroupAlert getGroupNotification(long notificationId) {
        if (alertReportingDAO.canExtractFromAuditEvent(notificationId)) {
            // The audit path yields a RecipientAlert, so the cast throws ClassCastException if the
            // id does not belong to a group notification.
            return (GroupAlert) alertReportingDAO.getRecipientNotification(notificationId);
        }
        return groupNotificationDAO.getNotification(notificationId);
    }

    @Override
    public TeamAlert getTeamNotification(long notificationId) {
        if (alertReportingDAO.canExtractFromAuditEvent(notificationId)) {
            return (TeamAlert) alertReportingDAO.getRecipientNotification(notificationId);
        }
        return teamNotificationDAO.getNotification(notificationId);
    }

    // This is for extracting a team subscription (a subscription to a dynamic team).
    @Override
    public TeamAlert getDynamicTeamNotification(long notificationId) {
        // Dynamic-team subscriptions are resolved exactly like ordinary team notifications.
        return getTeamNotification(notificationId);
    }

    @Override
    public Recipient getRecipient(long recipientId) {
        return recipientDAO.getGroupableRecipient(recipientId);
    }

    @Override
    public BufferedResults<InboxDTO> getInbox(Person person, int startIndex, int bufferSize, AlertsFilter filter) {
        BufferedResults<InboxDTO> bufferedResults;

        // The id window is fetched first; the total-count query only runs when the window is
        // non-empty.
        List<Long> activeAlertIds = alertReportingDAO.getAlertIds(person, startIndex, bufferSize, filter);

        if (CollectionUtils.isNotEmpty(activeAlertIds)) {
            int count = alertReportingDAO.countAlerts(person, filter);
            bufferedResults = new BufferedResults<InboxDTO>();
            bufferedResults.setStartIndex(startIndex);
            // Buffer size is the number of ids actually returned, which can be below bufferSize
            // near the end: startIndex 40, bufferSize 20 with 45 alerts in total gives 5.
            bufferedResults.setBufferSize(activeAlertIds.size());
            bufferedResults.setTotalSize(count);

            List<InboxDTO> dtos = fetchAlertDetails(person, activeAlertIds);
            bufferedResults.setResults(dtos);
        } else {
            // An empty window returns a fresh BufferedResults with nothing set and skips the count
            // query.
            bufferedResults = new BufferedResults<InboxDTO>();
        }

        return bufferedResults;
    }

    @Override
    public int countAlerts(Person person, AlertsFilter filter) {
        return alertReportingDAO.countAlerts(person, filter);
    }

    @Override
    public long getEventIdByAlertId(long alertId) {
        return alertReportingDAO.getEventIdByAlertId(alertId);
    }

    @Override
    public String getSubject(RecipientAlert alert, Person loggedInUser) {
        Event event = alert.getEvent();
        // The notification is loaded before branching because the non-application path also uses
        // it as a subject fallback.
        RecipientNotification notification = recipientNotificationDAO.getNotification(alert.getId());
        // Application messages get a generated subject chosen by whether the notification is an
        // initiation, a conclusion or neither; without a presentation id or a stored notification
        // the result is null.
        if (event.isApplicationMessage()) {
            if (event.getPresentationId() != null && notification != null) {
                if (notification.isInitiation()) {
                    return applicationMessageService.generateInitiationSubject(event, loggedInUser);
                } else if (notification.isConclusion()) {
                    return applicationMessageService.generateConclusionSubject(event, loggedInUser);
                } else {
                    return applicationMessageService.generateSubject(event, loggedInUser);
                }
            } else {
                return null;
            }
        } else {
            // Other events prefer the event commodity's "subject" value and only fall back to the
            // notification's browser-content subject when that is null.
            String subject = event.getEventCommodity().getStringValue("subject");
            if (subject == null && notification != null && notification.getBrowserContent() != null) {
                subject = notification.getBrowserContent().getSubject();
            }
            return subject;
        }
    }

    @Override
    public String getPlainTextMessage(RecipientAlert alert, Person loggedInUser) {
        Event event = alert.getEvent();
        if (event.isApplicationMessage()) {
            // Unlike getSubject, the notification is only loaded when a presentation id exists; a
            // missing notification falls through to the final null.
            if (event.getPresentationId() != null) {
                Notification notification = recipientNotificationDAO.getNotification(alert.getId());
                if (notification != null) {
                    if (notification.isInitiation()) {
                        return applicationMessageService.generateInitiationPlainTextContent(event, loggedInUser);
                    } else if (notification.isConclusion()) {
                        return applicationMessageService.generateConclusionPlainTextContent(event, loggedInUser);
                    } else {
                        return applicationMessageService.generatePlainTextEmail(event, loggedInUser);
                    }
                }
            } else {
                return null;
            }
        } else {
            // Non-application alerts return their browser message unchanged.
            return alert.getBrowserMessage();
        }
        return null;
    }

    @Override
    public String getHtmlMessage(RecipientAlert alert, Person loggedInUser) {
        Event event = alert.getEvent();
        // No presentation-id check is made here, and non-application events always yield null.
        if (event.isApplicationMessage()) {
            Notification notification = recipientNotificationDAO.getNotification(alert.getId());
            if (notification != null) {
                if (notification.isInitiation()) {
                    return applicationMessageService.generateInitiationHtmlContent(event, loggedInUser);
                } else if (notification.isConclusion()) {
                    return applicationMessageService.generateConclusionHtmlContent(event, loggedInUser);
                } else {
                    return applicationMessageService.generateHtmlEmail(event, loggedInUser);
                }
            }
        }
        return null;
    }

    @Override
    public String getLegacyNotificationContent(long eventId) {
        return alertReportingDAO.getLegacyNotificationContent(eventId);
    }

    public void setApplicationMessageService(ApplicationMessageService applicationMessageService) {
        this.applicationMessageService = applicationMessageService;
    }

    public void setAlertReportingDAO(AlertReportingDAO alertReportingDAO) {
        this.alertReportingDAO = alertReportingDAO;
    }

    public void setGroupNotificationDAO(GroupNotificationDAO groupNotificationDAO) {
        this.groupNotificationDAO = groupNotificationDAO;
    }

    public void setTeamNotificationDAO(TeamNotificationDAO teamNotificationDAO) {
        this.teamNotificationDAO = teamNotificationDAO;
    }

    public void setPersonNotificationDAO(PersonNotificationDAO personNotificationDAO) {
        this.personNotificationDAO = personNotificationDAO;
    }

    public void setRecipientNotificationDAO(RecipientNotificationDAO recipientNotificationDAO) {
        this.recipientNotificationDAO = recipientNotificationDAO;
    }

    public void setRecipientDAO(RecipientDAO recipientDAO) {
        this.recipientDAO = recipientDAO;
    }

    public void setPresentationDAO(PresentationDAO presentationDAO) {
        this.presentationDAO = presentationDAO;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    public void setGlobalConstantsService(GlobalConstantsService globalConstantsService) {
        this.globalConstantsService = globalConstantsService;
    }

    public void setEventDAO(EventDAO eventDAO) {
        this.eventDAO = eventDAO;
    }

    public void setExternalConferenceService(ExternalConferenceService externalConferenceService) {
        this.externalConferenceService = externalConferenceService;
    }

    private List<InboxDTO> fetchAlertDetails(Person person, List<Long> alertIds) {
        // Order matters: templates must be loaded and properties merged before generateContent,
        // because content rendering reads the DTO's templates and property map.
        List<InboxDTO> inboxDTOs = alertReportingDAO.fetchAlertDetails(alertIds);

        alertReportingDAO.loadEmailTemplates(inboxDTOs, person.getPreferredLanguage());

        // Collectors.toMap throws IllegalStateException if two DTOs in the same page share an
        // event id.
        Map<Long, InboxDTO> dtoByEventId = inboxDTOs.stream()
                .collect(Collectors.toMap(InboxDTO::getEventId, Function.identity()));

        // Both property sets are fetched in bulk for all event ids; an event with no rows gets a
        // null list, which the prepare methods treat as empty while prepareProperties still adds
        // the person, system, event and conference properties.
        Map<Long, List<PropertyDTO>> properties = alertReportingDAO.fetchProperties(dtoByEventId.keySet());
        Map<Long, List<PropertyDTO>> extProperties = alertReportingDAO.fetchExtProperties(dtoByEventId.keySet());
        for (Map.Entry<Long, InboxDTO> entry : dtoByEventId.entrySet()) {
            long eventId = entry.getKey().longValue();
            InboxDTO dto = entry.getValue();
            // Regular properties are merged before extended ones, so an extended property with the
            // same key overwrites the regular value.
            prepareProperties(person, dto, properties.get(eventId));
            prepareExtProperties(dto, extProperties.get(eventId));
        }

        // Rendering runs only after every DTO's properties are complete, in the list order
        // returned by the DAO.
        inboxDTOs.forEach(dto -> generateContent(person, dto));
        return inboxDTOs;
    }

    private void generateContent(Person person, InboxDTO dto) {
        // Body and subject default to empty strings, so an application alert without a
        // presentation id ends with both empty.
        String body = "";
        String subject = "";
        if (dto.isApplication()) {
            if (dto.getPresentationId() != null) {
                // Initiation and conclusion notifications are rendered from the full Event loaded
                // by id rather than from the DTO's templates.
                if (NotificationType.INITIATION.equals(dto.getNotificationType())) {
                    Event event = eventDAO.getEvent(dto.getEventId());
                    body = applicationMessageService.generateInitiationPlainTextContent(event, person);
                    subject = applicationMessageService.generateInitiationSubject(event, person);
                } else if (NotificationType.CONCLUSION.equals(dto.getNotificationType())) {
                    Event event = eventDAO.getEvent(dto.getEventId());
                    body = applicationMessageService.generateConclusionPlainTextContent(event, person);
                    subject = applicationMessageService.generateConclusionSubject(event, person);
                } else {
                    // Other application notifications fill the body template from the merged
                    // properties and wrap it in body and div tags, prefixing an optional style
                    // element from the organisation's email CSS constant.
                    String escapedHtmlMessage =
                            ApplicationMessageUtil.propertyTokenReplacement(dto.getEmailBodyTemplate(), dto
                                    .getProperties(), ApplicationMessageUtil.HtmlEscapeOption.UNSUPPORTED, true);
                    String emailCss = companyConstantService.getConstantValue(person.getOrgId(), ConstantKey.APPLICATIONSEMAILCSS);
                    if (emailCss != null && !emailCss.isEmpty()) {
                        String css = String.format("<style>%s</style>", emailCss);
                        // With CSS "p{}" and message "Hi" this yields
                        // "<body><div><style>p{}</style> Hi</div></body>".
                        body = String.format("<body><div>%s %s</div></body>", css, escapedHtmlMessage);
                    } else {
                        // Without CSS the wrapper is kept and the separating space remains, giving
                        // "<body><div> Hi</div></body>".
                        body = String.format("<body><div>%s %s</div></body>", "", escapedHtmlMessage);
                    }
                    subject =
                            ApplicationMessageUtil.propertyTokenReplacement(dto.getEmailSubjectTemplate(), dto
                                    .getProperties(), ApplicationMessageUtil.HtmlEscapeOption.STRIP);
                }
            }
        } else {
            // Non-application alerts use the sanitized notification content; the subject comes
            // from commSubject, else from the recipient notification's browser content.
            body = getSafeMessageContent(dto.getNtfnContent());
            if (dto.getCommSubject() != null) {
                subject = dto.getCommSubject();
            } else {
                // This path assumes a recipient notification exists for the alert id; a null
                // result would throw NullPointerException on the next line.
                RecipientNotification notification = recipientNotificationDAO.getNotification(dto.getAlertId());
                if (notification.getBrowserContent() != null) {
                    subject = notification.getBrowserContent().getSubject();
                }
            }
        }
        dto.setEmailBody(body);
        // The plain-text body is always derived from the final body, whichever branch produced it.
        dto.setPlainTextBody(ApplicationMessageUtil.preparePlainTextMessage(body));
        dto.setEmailSubject(subject);
    }

    /**
     * The two name placeholders become bracketed labels first, then any remaining "${" becomes
     * "{", so "Hi ${person.firstName}, see ${x}" becomes "Hi [First Name], see {x}"; reversing the
     * order would break the name placeholders before they could be matched.
     */
    private String getSafeMessageContent(String content) {
        return content == null ? "" : content.replace("${person.lastName}", "[Last Name]")
                .replace("${person.firstName}", "[First Name]").replace("${", "{");
    }

    /**
     * Writes into the DTO's own property map, which is later used for token replacement and also
     * receives the extended and external-conference properties.
     */
    private void prepareProperties(Person person, InboxDTO dto, List<PropertyDTO> properties) {
        Map<String, String> dtoProperties = dto.getProperties();
        Map<String, Map<String, PropertyDTO>> langProperties = new HashMap<>();
        // The person's preferred language must be non-null here, even when there are no property
        // rows.
        String preferredLanguage = person.getPreferredLanguage().getCode();
        if (CollectionUtils.isNotEmpty(properties)) {
            properties.forEach(prop -> {
                String propName = prop.getName();
                // A name such as "lang_greeting#fr" is split into base "lang_greeting" and
                // language "fr", collected per base name, and also stored under its full raw name;
                // a "lang_" name without '#' gives idx -1 and is dropped.
                if (propName.startsWith("lang_")) {
                    int idx = propName.lastIndexOf("#");
                    if (idx > 0) {
                        String langPropName = propName.substring(0, idx);
                        String language = propName.substring(idx + 1);
                        Map<String, PropertyDTO> langValues = langProperties.get(langPropName);
                        if (langValues == null) {
                            langValues = new HashMap<>();
                            langProperties.put(langPropName, langValues);
                        }
                        langValues.put(language, new PropertyDTO(langPropName, prop.getValue(), prop.getUuid()));
                        dtoProperties.put(propName, prop.getValue());
                    }
                } else {
                    String name = propName;
                    // A non-lang property with a uuid is keyed by the GWT-friendly form of that
                    // uuid, parsed as a decimal BigInteger (a non-numeric uuid throws
                    // NumberFormatException); without one it is keyed by its name.
                    if (prop.getUuid() != null) {
                        name =
                                GwtFriendlyUuidServerSideHelper.convertToGwtFriendlyUuid(new BigInteger(prop.getUuid()))
                                        .getUuid();
                    }
                    dtoProperties.put(name, prop.getValue());
                }
            });
            // Language resolution runs only when rows exist, and it runs after all rows are
            // grouped so every translation is seen.
            findPropertiesInPreferredLanguage(dtoProperties, langProperties, preferredLanguage);
        }
        // Person, system, event and conference properties are added afterwards, so they overwrite
        // any earlier entry with the same key.
        addPersonAndSystemProperties(person, dto, dtoProperties);
        addEventProperties(person, dto, dtoProperties);
        addConferenceBridgeProperties(person, dto, dtoProperties);
    }

    /**
     * For each base name the translation is chosen as the preferred language, else "en", else the
     * first key of a HashMap, whose order is unspecified.
     */
    private void findPropertiesInPreferredLanguage(Map<String, String> dtoProperties,
            Map<String, Map<String, PropertyDTO>> langProperties, String pereferredLanguage) {
        for (Map.Entry<String, Map<String, PropertyDTO>> langPropEntry : langProperties.entrySet()) {
            String name = langPropEntry.getKey();
            Map<String, PropertyDTO> langValues = langPropEntry.getValue();
            String translation = langValues.keySet().iterator().next();
            if (langValues.containsKey(pereferredLanguage)) {
                translation = pereferredLanguage;
            } else if (langValues.containsKey("en")) {
                translation = "en";
            }
            // The base name first receives the chosen language code; if the chosen row has no
            // uuid, its key equals the base name, so the next put replaces that code with the
            // translated value.
            dtoProperties.put(name, translation);
            PropertyDTO langProp = langValues.get(translation);
            String propKey = langProp.getName();
            if (langProp.getUuid() != null) {
                propKey =
                        GwtFriendlyUuidServerSideHelper.convertToGwtFriendlyUuid(new BigInteger(langProp.getUuid()))
                                .getUuid();
            }
            // Example: base "lang_greeting" with rows fr and en and preferred "de" picks "en" and
            // stores the en value under that row's converted uuid, or under "lang_greeting" if it
            // has none.
            dtoProperties.put(propKey, langProp.getValue());
        }
    }

    private void addPersonAndSystemProperties(Person person, InboxDTO dto, Map<String, String> dtoProperties) {
        // Keys are lower-cased, so templates see tokens such as "person.firstname"; webLogin
        // prefers the SAML name identifier when one is set.
        dtoProperties.put("person.firstName".toLowerCase(), person.getFirstName());
        dtoProperties.put("person.lastName".toLowerCase(), person.getLastName());
        dtoProperties.put("person.webLogin".toLowerCase(), person.getSamlNameIdentifier() != null ? person.getSamlNameIdentifier() : person.getWebLogin());
        dtoProperties.put("sender.firstName".toLowerCase(), dto.getSenderFirstName());
        dtoProperties.put("sender.lastName".toLowerCase(), dto.getSenderLastName());
        dtoProperties.put("other.companyName".toLowerCase(), dto.getCompanyName());
    }

    private void addEventProperties(Person person, InboxDTO dto, Map<String, String> dtoProperties) {
        Long presentationId = dto.getPresentationId();
        // The presentation is looaded only when the DTO has a presentation id; otherwise null is
        // passed to the event-property helper.
        Presentation presentation =
            presentationId == null ? null : presentationDAO.getById(presentationId.longValue());
        EventPropertyConstants.addEventIdProperty(dto.getEventId(), dtoProperties);
        EventPropertyConstants.addEventPropertiesForEmail(presentation, person, dto.getCreationDate(), dtoProperties);
    }

    private void addConferenceBridgeProperties(Person person, InboxDTO dto, Map<String, String> dtoProperties) {
        // An internal conference id adds the bridge number and organisation-or-global toll
        // numbers; otherwise an external bridge name is split into name and number, and the
        // matching external conference fills the DTO's property map.
        if (dto.getConferenceId() != null) {
            String tollFreeNumber =
                    getConstantValue(person.getOrgId(), ConstantKey.CONFERENCEUSTOLLFREENUMBER);
            String tollNumber = getConstantValue(person.getOrgId(), ConstantKey.CONFERENCEUSTOLLNUMBER);
            dtoProperties.put("xm.bridgeNumber".toLowerCase(),
                    dto.getConferenceBridgeNumber());
            dtoProperties.put("xm.tollFreeNumber".toLowerCase(), tollFreeNumber);
            dtoProperties.put("xm.tollNumber".toLowerCase(), tollNumber);
        } else if (dto.getConferenceBridgeName() != null) {
            String bridgeName = TwilioRestUtil.extractBridgeName(dto.getConferenceBridgeName());
            ExternalConference extConf = externalConferenceService.getExternalConference(bridgeName, person.getOrgId());
            String bridgeNumber = TwilioRestUtil.extractBridgeNumber(dto.getConferenceBridgeName());
            ApplicationMessageUtil.addExternalConferenceProperties(bridgeNumber, extConf, dto.getProperties());
        }
    }

    /**
     * The organisation-specific value wins; the global constant is used only when it is null, so
     * an empty organisation value is kept.
     */
    private String getConstantValue(long orgId, ConstantKey key) {
        String value = companyConstantService.getConstantValue(orgId, key);
        if (value == null) {
            value = globalConstantsService.getConstantValue(key);
        }
        return value;
    }

    private void prepareExtProperties(InboxDTO dto, List<PropertyDTO> properties) {
        if (CollectionUtils.isNotEmpty(properties)) {
            properties.forEach(prop -> {
                // Unlike prepareProperties, extended properties are keyed by the raw uuid string
                // without GWT-friendly conversion, or by name when there is no uuid.
                String name = prop.getUuid() == null ? prop.getName() : prop.getUuid();
                dto.getProperties().put(name, prop.getValue());
            });
        }
    }

	@Override
	public Map<String, String> getRedirectUrls(RecipientAlert alert, Person loggedInUser) {
        Event event = alert.getEvent();
        long eventId = event.getId();
		// Each stored redirect URL is passed through token replacement for this event and user,
		// and the result keeps the original keys.
		Map<String, String> redirectUrls = alertReportingDAO.findRedirectUrls(eventId);

		Map<String, String> tokenReplacedUrls = new HashMap<>();

		redirectUrls.forEach((key, tokenizedUrl) -> {
			String updatedUrl = applicationMessageService.generateTokenReplacedRedirectUrl(event, loggedInUser,
					tokenizedUrl);

			tokenReplacedUrls.put(key, updatedUrl);
		});

		return tokenReplacedUrls;
	}

	@Override
	public Map<String, Boolean> getAllowComments(long eventId) {
        // Comment permissions are looked up per event id and returned as the DAO provides them.
        return alertReportingDAO.findAllowComments(eventId);
	}
}
