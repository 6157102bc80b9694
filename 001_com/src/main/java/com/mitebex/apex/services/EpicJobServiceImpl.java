/*
 * Manages datasync job records and sends notification messages about how each job ended. Job
 * lookups, status updates and paged status queries pass straight to EpicJobDAO.
 * sendApplicationMessage first resolves, for the job's organization, the application and message
 * panel named by the notification type, and stores them in the application and messagePanel
 * fields. It then builds a header, recipients, priority, sender overrides, device filter and
 * property values from them and hands everything to the delivery service. The header, priority,
 * sender and device-filter helpers read those two fields, so they only hold meaningful values
 * after exists has returned true in the same call; seedJob asks the sequencer service to schedule
 * the recurring job.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.DatasyncJobDetailsAuditEvent;
import com.mitebex.apex.dao.hibernate.EpicJobDAO;
import com.mitebex.apex.model.EpicJob;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.EpicJobService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.foundation.epic.SynchronizationJobStatus;
import com.mitebex.foundation.type.Priority;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.deploy.OptionHandling;
import com.quabelor.reb.client.deploy.Recipients;
import com.quabelor.reb.client.deploy.SenderOverrides;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.MessagePanelDeviceFilter;
import com.quabelor.reb.client.panel.MessagePanelSenderOverrides;
import com.quabelor.reb.client.panel.PanelSection;
import com.quabelor.reb.client.panel.SenderOverridesType;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.Translation;
import com.quabelor.reb.client.properties.value.NumberPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValueItem;
import com.quabelor.reb.client.properties.value.SingleSelectListTextPropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.services.application.ApplicationService;
import com.quabelor.reb.services.deploy.ApplicationMessageDeliveryService;
import com.quabelor.reb.services.deploy.ApplicationMessageHeader;
import com.quabelor.reb.services.panel.MessagePanelService;
import com.quabelor.reb.services.properties.PropertyService;
import com.quabelor.reb.util.RelevanceEngineUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Implements EpicJobService; collaborators are injected through the setters below, and two fields
 * carry per-call lookup results between the private helpers.
 */
public class EpicJobServiceImpl extends AlarmPointObject implements EpicJobService
{
    private ApplicationService applicationService;
    private MessagePanelService messagePanelService;
    private ApplicationMessageDeliveryService applicationMessageDeliveryService;
    private PropertyService propertyService;
    private OrganizationService organizationService;
    private AuditService auditService;
    private DbJobSequencerService dbJobSequencerService;
    private EpicJobDAO epicJobDAO;
    /**
     * Application found by exists for the current notification; replaced on every exists call and
     * read by the header and property builders.
     */
    private Application application;
    /**
     * Message panel found by exists; every panel-based helper dereferences it, so those helpers
     * must run only after exists returned true.
     */
    private MessagePanel messagePanel;

    @Override
    public EpicJob getJobBySyncName(final String syncName)
    {
        return epicJobDAO.getJobBySyncName(syncName);
    }

    @Override
    public EpicJob getJob(final long id)
    {
        return epicJobDAO.getJob(id);
    }

    @Override
    public void updateJob(EpicJob job)
    {
        epicJobDAO.saveOrUpdate(job);
    }

    @Override
    public void updateJobsWithStatus(final List<String> syncNames, final SynchronizationJobStatus status)
    {
        epicJobDAO.updateJobsWithStatus(syncNames, status);
    }

    @Override
    public List<EpicJob> getJobsInRange(final Long orgId, final Date start, final Date end)
    {
        return epicJobDAO.getJobsInRange(orgId, start, end);
    }

    @Override
    public List<EpicJob> getInProgressJobs()
    {
        return epicJobDAO.getInProgressJobs();
    }

    @Override
    public List<EpicJob> getQueuedJobsByOrgs()
    {
        return epicJobDAO.getQueuedJobsByOrgs();
    }

    @Override
    public void checkEpicJob(EpicJob epicJob)
    {
        // Delegates to the DAO's refresh for the given job; no other check is made here.
        epicJobDAO.refreshEpicJob(epicJob);
    }

    @Override
    public void sendApplicationMessage(EpicJob epicJob, DatasyncNotificationType datasyncNotificationType)
    {
        // Property values are always built with this single language code.
        String language = "en";

        try
        {
            // The two type checks are independent ifs; the given type selects which panel is
            // looked up and which builder runs.
            if (DatasyncNotificationType.EPIC_NOTIFICATION_V1.equals(datasyncNotificationType))
            {
                // exists also stores the found application and panel in the fields that
                // sendApplicationMessageV1 and its helpers read.
                if (exists(DatasyncNotificationType.EPIC_NOTIFICATION_V1, epicJob.getOrganization().getId()))
                {
                    Event event = sendApplicationMessageV1(epicJob, language);
                    // V1 returns null when the job status is not a failure status, so nothing is
                    // logged in that case.
                    if (event != null)
                    {
                        logInfo(com.mitebex.apex.component.scheduling.LogMessages.PROCESS_EPIC_DATASYNC_NOTIFICATION, event.getId(), epicJob.getId());
                    }
                } else
                {
                    // With no matching application or panel for this organization, the
                    // notification is skipped and only logged.
                    logInfo(com.mitebex.apex.component.scheduling.LogMessages.PROCESS_EPIC_DATASYNC_NOTIFICATION_NOT_FOUND, DatasyncNotificationType.EPIC_NOTIFICATION_V1);
                }
            }

            if (DatasyncNotificationType.EPIC_NOTIFICATION_V2.equals(datasyncNotificationType))
            {
                if (exists(DatasyncNotificationType.EPIC_NOTIFICATION_V2, epicJob.getOrganization().getId()))
                {
                    // V2 sends for every status, varying only the priority.
                    Event event = sendApplicationMessageV2(epicJob, language);
                    logInfo(com.mitebex.apex.component.scheduling.LogMessages.PROCESS_EPIC_DATASYNC_NOTIFICATION, event.getId(), epicJob.getId());
                } else
                {
                    logInfo(com.mitebex.apex.component.scheduling.LogMessages.PROCESS_EPIC_DATASYNC_NOTIFICATION_NOT_FOUND, DatasyncNotificationType.EPIC_NOTIFICATION_V2);
                }
            }
        } catch (ValidationException ve)
        {
            // Validation failures from building or delivering the message are rethrown unchecked,
            // so callers need not declare ValidationException.
            throw new RuntimeException(ve);
        }
    }

    @Override
    public BufferedResults<EpicJob> getTerminatedJobs(final int startIndex, final int bufferSize, final boolean ascending)
    {
        // Builds the union of active and queued statuses; jobs in none of them count as
        // terminated, whatever their specific end status.
        List<SynchronizationJobStatus> queuedOrActiveStatuses = new ArrayList<>();
        queuedOrActiveStatuses.addAll(EpicJobDAO.ACTIVE_STATUSES);
        queuedOrActiveStatuses.addAll(EpicJobDAO.QUEUED_STATUSES);

        // startIndex, bufferSize and ascending are passed through to the DAO unchanged.
        return epicJobDAO.getJobsNotInStatuses(queuedOrActiveStatuses, startIndex, bufferSize, ascending);
    }

    @Override
    public BufferedResults<EpicJob> getToBeProcessedJobs(final int startIndex, final int bufferSize, final boolean ascending)
    {
        return epicJobDAO.getJobsWithStatuses(EpicJobDAO.QUEUED_STATUSES, startIndex, bufferSize, ascending);
    }

    @Override
    public EpicJob getLatestActiveJob()
    {
        EpicJob job = epicJobDAO.getLatestActiveJob();
        return job;
    }

    @Override
    public void seedJob()
    {
        // Schedules the EPIC job type starting now; read as a Quartz-style cron expression, the
        // pattern fires at second 0 of every minute.
        dbJobSequencerService.sendScheduledJob(DbJobSequencerServiceImpl.JobType.EPIC, "0 * * ? * *", Instant.now());
    }

    /**
     * Looks up the engine by name within the organization, then the form by name within that
     * application, and returns true only when both exist, leaving both fields set. If the
     * application is missing, messagePanel keeps its previous value, but the false result stops
     * the shown callers from using it.
     */
    private boolean exists(DatasyncNotificationType datasyncSystemRelevanceEngine, long orgId)
    {
        boolean result = false;
        application = applicationService.retrieveApplicationByName(datasyncSystemRelevanceEngine.getEngineName(), orgId);
        if (application != null)
        {
            messagePanel = messagePanelService.retrieveMessagePanelByName(datasyncSystemRelevanceEngine.getFormName(), application.getId());
            if (messagePanel != null) result = true;
        }
        return result;
    }

    /**
     * Sends only for the five failure statuses, always at medium priority; any other status sends
     * nothing and returns null.
     */
    private Event sendApplicationMessageV1(EpicJob epicJob, String language) throws ValidationException
    {
        Event event = null;
        switch (epicJob.getStatus())
        {
            case FILE_LOAD_FAILED:
            case TRANSFORM_FAILED:
            case DELTA_FAILED:
            case DATA_SYNC_FAILED:
            case COMPLETED_WITH_ERRORS:
            {
                ApplicationMessageHeader messageHeader = initApplicationMessageHeader(epicJob);
                // Recipients come from the panel's configured recipient list.
                setMessageRecipients(messageHeader, messagePanelService.getRecipientsForMessagePanel(messagePanel.getId()));

                setMessagePriority(messageHeader, Priority.MEDIUM);

                setSenderOverrides(messageHeader);
                setDeviceFilter(epicJob, messageHeader);

                // Property values use the V1 layout, where every value is text.
                List<PropertyValue> propertyValues = createPropertyValuesV1(epicJob, application, language);
                event = applicationMessageDeliveryService.sendApplicationMessage(messageHeader, propertyValues, null, false);
                break;
            }
            default:
            {
                break;
            }
        }
        return event;
    }

    /**
     * Unlike V1, builds and sends a message for every job status; failures go out at HIGH priority
     * and all other statuses at MEDIUM.
     */
    private Event sendApplicationMessageV2(EpicJob epicJob, String language) throws ValidationException
    {
        ApplicationMessageHeader messageHeader = initApplicationMessageHeader(epicJob);
        setMessageRecipients(messageHeader, messagePanelService.getRecipientsForMessagePanel(messagePanel.getId()));

        switch (epicJob.getStatus())
        {
            case FILE_LOAD_FAILED:
            case TRANSFORM_FAILED:
            case DELTA_FAILED:
            case DATA_SYNC_FAILED:
            case COMPLETED_WITH_ERRORS:
                // Failures are sent with high priority
                setMessagePriority(messageHeader, Priority.HIGH);
                break;

            default:
                // No special business logic needed for other statuses
                setMessagePriority(messageHeader, Priority.MEDIUM);
                break;
        }

        setSenderOverrides(messageHeader);
        setDeviceFilter(epicJob, messageHeader);

        // The V2 layout mixes list, number and text values.
        List<PropertyValue> propertyValues = createPropertyValuesV2(epicJob, application, language);
        return applicationMessageDeliveryService.sendApplicationMessage(messageHeader, propertyValues, null, false);

    }

    /**
     * Builds option handling from the panel's handling section and sets only its priority name
     * before attaching it to the header.
     */
    private void setMessagePriority(ApplicationMessageHeader messageHeader, Priority priority)
    {
        PanelSection handlingPanel = messagePanelService.getHandlingPanelSection(messagePanel.getId()).getPanelSection();
        OptionHandling optionHandling = new OptionHandling(handlingPanel);
        optionHandling.setPriority(priority.getName());
        messageHeader.setOptionHandling(optionHandling);
    }

    /**
     * Combines the organization's device names with the panel's device filter into the header's
     * device filter.
     */
    private void setDeviceFilter(EpicJob epicJob, ApplicationMessageHeader messageHeader)
    {
        MessagePanelDeviceFilter messagePanelDeviceFilter = messagePanelService.retrieveDeviceFilterByMessagePanelId(messagePanel.getId());
        DeviceFilter deviceFilter = RelevanceEngineUtility.getDeviceFilter(organizationService.getOrgDeviceNames(epicJob.getOrganization()), messagePanelDeviceFilter);
        messageHeader.setDeviceFilter(deviceFilter);
    }

    /**
     * When the panel has sender overrides, the default caller id and email display name are copied
     * onto the header; without them the header gets no overrides.
     */
    private void setSenderOverrides(ApplicationMessageHeader messageHeader)
    {
        MessagePanelSenderOverrides senderOverrides = messagePanelService.retrieveSenderOverrides(messagePanel.getId());
        if (senderOverrides != null)
        {
            String callerId = senderOverrides.getDetailByType(SenderOverridesType.CALLER_ID).getDefaultValue();
            String emailDisplayName = senderOverrides.getDetailByType(SenderOverridesType.EMAIL_DISPLAY_NAME).getDefaultValue();
            messageHeader.setSenderOverrides(new SenderOverrides(callerId, emailDisplayName));
        }
    }

    /**
     * Collects each recipient's notification target name; an empty list still sets an empty
     * Recipients object on the header rather than leaving it unset.
     */
    private void setMessageRecipients(ApplicationMessageHeader messageHeader, List<Recipient> rs)
    {
        Recipients recipients = new Recipients();
        if (!rs.isEmpty())
        {
            List<String> targetNames = new ArrayList<>();
            for (Recipient r : rs)
            {
                targetNames.add(r.getNotificationTargetName());
            }
            recipients.addTargetNames(targetNames);
        }
        messageHeader.setRecipients(recipients);
    }

    /**
     * Fills the header from the job's organization and from the application and panel found by
     * exists; sender name, full name and domain are fixed constants.
     */
    private ApplicationMessageHeader initApplicationMessageHeader(EpicJob epicJob)
    {
        ApplicationMessageHeader messageHeader = new ApplicationMessageHeader();
        messageHeader.setCompanyId(epicJob.getOrganization().getId());
        messageHeader.setCompanyName(epicJob.getOrganization().getName());
        messageHeader.setMessagePanelId(messagePanel.getId());
        messageHeader.setPresentationId(messagePanel.getPresentation().getId());
        messageHeader.setMessagePanelName(messagePanel.getName());
        messageHeader.setSenderTargetName("epic");
        messageHeader.setSenderFullName("epic");
        messageHeader.setDomainName("applications");
        messageHeader.setApplicationId(application.getId());
        messageHeader.setApplicationName(application.getName());
        messageHeader.setSystemMessageType(SystemMessageType.EPIC_NOTIFICATION);
        return messageHeader;
    }

    /**
     * properties:
     * message_type
     * message_status
     * jobStarted
     * fileTransferred
     * loadStarted
     * jobConcluded
     * synchronization report url (an actual url)
     * duration (a number)
     */
    private List<PropertyValue> createPropertyValuesV1(EpicJob epicJob, Application application, String language)
    {
        // A new formatter per call is never shared between threads, which matters because
        // SimpleDateFormat is not thread-safe; every date renders in GMT with the zone suffix.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm z");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        List<PropertyValue> propertyValues = new ArrayList<PropertyValue>(); // List of property values to create message with
        // Only properties defined for this application are filled, one value per recognized
        // property name.
        List<Property> properties = propertyService.retrievePropertiesByApplicationId(epicJob.getOrganization().getId(), application.getId());
        for (Property property : properties)
        {
            // Names are lowercased first, so matching ignores case; unrecognized names are logged
            // as warnings and skipped.
            switch (property.getName().toLowerCase())
            {
                case ":epicnotification:type":
                    propertyValues.add(createTextPropertyValue(property, epicJob.getType().toString(), language));
                    break;
                case ":epicnotification:status":
                    propertyValues.add(createTextPropertyValue(property, epicJob.getStatus().toString(), language));
                    break;
                case ":epicnotification:duration":
                    // Duration runs from load start to job conclusion, rounded up to whole minutes
                    // and suffixed, so a value of 2 becomes "2 min".
                    propertyValues.add(createTextPropertyValue(property, generateDurationMinutes(epicJob.getJobConcluded(), epicJob.getLoadStarted()) + " min", language));
                    break;
                case ":epicnotification:filetransferred":
                    // Missing timestamps become empty strings through formatDate.
                    propertyValues.add(createTextPropertyValue(property, formatDate(df, epicJob.getFileTransferred()), language));
                    break;
                case ":epicnotification:jobstarted":
                    propertyValues.add(createTextPropertyValue(property, formatDate(df, epicJob.getJobStarted()), language));
                    break;
                case ":epicnotification:loadstarted":
                    propertyValues.add(createTextPropertyValue(property, formatDate(df, epicJob.getLoadStarted()), language));
                    break;
                case ":epicnotification:jobconcluded":
                    propertyValues.add(createTextPropertyValue(property, formatDate(df, epicJob.getJobConcluded()), language));
                    break;
                case ":epicnotification:synchronizationreporturl":
                    // The report link is the organization's web server URL plus a sign-on path
                    // whose fragment ends with the job's synchronizer name.
                    String url = organizationService.getWebserverUrl(epicJob.getOrganization().getId()) + "/quabelor/signOn.do?refererURL=app.do#DatasyncJobDetailsPlace:" + epicJob.getSynchronizerName();
                    propertyValues.add(createTextPropertyValue(property, url, language));
                    break;
                default:
                    logWarn(com.mitebex.apex.component.scheduling.LogMessages.PROCESS_EPIC_DATASYNC_NOTIFICATION_UNEXPECTED_PROPERTY, property.getName());
                    break;
            }
        }
        return propertyValues;
    }

    /**
     * properties:
     * message_type
     * message_status
     * jobStarted
     * fileTransferred
     * loadStarted
     * jobConcluded
     * synchronization report url (an actual url)
     * duration (a number)
     * job errors (a number), applies to completed with errors and success job status only
     */
    private List<PropertyValue> createPropertyValuesV2(EpicJob epicJob, Application application, String language)
    {
        // Same GMT formatter as in V1, also created per call.
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm z");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        List<PropertyValue> propertyValues = new ArrayList<PropertyValue>(); // List of property values to create message with
        List<Property> properties = propertyService.retrievePropertiesByApplicationId(epicJob.getOrganization().getId(),application.getId());
        for (Property property : properties)
        {
            switch (property.getName().toLowerCase())
            {
                case ":epicnotification:type":
                    // Type and status are sent as single-choice list values using their
                    // user-visible names rather than toString.
                    propertyValues.add(createSingleSelectListPropertyValue(property, epicJob.getType().getUserVisibleName()));
                    break;

                case ":epicnotification:status":
                    propertyValues.add(createSingleSelectListPropertyValue(property, epicJob.getStatus().getUserVisibleName()));
                    break;

                case ":epicnotification:errors":
                    // Job errors is only shown for job status of completed with errors and success
                    if (epicJob.getStatus().equals(SynchronizationJobStatus.COMPLETED_WITH_ERRORS) || epicJob.getStatus().equals(SynchronizationJobStatus.JOB_SUCCESS))
                    {
                        propertyValues.add(new NumberPropertyValue(property, getEpicJobErrorCount(epicJob)));
                    }
                    break;

                case ":epicnotification:duration":
                    // Duration is sent as a plain number of minutes here, with no unit text.
                    propertyValues.add(new NumberPropertyValue(property, generateDurationMinutes(epicJob.getJobConcluded(), epicJob.getLoadStarted())));
                    break;

                case ":epicnotification:filetransferred":
                    propertyValues.add(createTextPropertyValue(property, formatDate(df, epicJob.getFileTransferred()), language));
                    break;

                case ":epicnotification:jobstarted":
                    propertyValues.add(createTextPropertyValue(property, formatDate(df, epicJob.getJobStarted()), language));
                    break;

                case ":epicnotification:loadstarted":
                    propertyValues.add(createTextPropertyValue(property, formatDate(df, epicJob.getLoadStarted()), language));
                    break;

                case ":epicnotification:jobconcluded":
                    propertyValues.add(createTextPropertyValue(property, formatDate(df, epicJob.getJobConcluded()), language));
                    break;

                case ":epicnotification:synchronizationreporturl":
                    String url = organizationService.getWebserverUrl(epicJob.getOrganization().getId()) + "/quabelor/signOn.do?refererURL=app.do#DatasyncJobDetailsPlace:" + epicJob.getSynchronizerName();
                    propertyValues.add(createTextPropertyValue(property, url, language));
                    break;

                default:
                    logWarn(com.mitebex.apex.component.scheduling.LogMessages.PROCESS_EPIC_DATASYNC_NOTIFICATION_UNEXPECTED_PROPERTY, property.getName());
                    break;
            }
        }
        return propertyValues;
    }

    /**
     * Takes the error count from the first audit event for this synchronizer whose status is
     * COMPLETED_WITH_ERRORS, reading it from param2. Yields zero when no such event exists or
     * param2 is empty; a non-numeric param2 makes Long.parseLong throw NumberFormatException.
     */
    private long getEpicJobErrorCount(EpicJob epicJob)
    {
        long result = 0;
        List<DatasyncJobDetailsAuditEvent> jobDetailsAuditEventList = auditService.getSyncJobDetailsAuditEvent(epicJob.getSynchronizerName());
        for (DatasyncJobDetailsAuditEvent auditEvent : jobDetailsAuditEventList)
        {
            // Stops at the first match, so later matching events are ignored.
            if (SynchronizationJobStatus.COMPLETED_WITH_ERRORS.equals(auditEvent.getJobDetailsStatus()))
            {
                result = StringUtility.isEmptyString(auditEvent.getParam2()) ? 0 : Long.parseLong(auditEvent.getParam2());
                break;
            }
        }
        return result;
    }

    /**
     * Wraps the single value in a one-item set; String.valueOf turns a null value into the text
     * null.
     */
    private SingleSelectListTextPropertyValue createSingleSelectListPropertyValue(Property property, String listValue)
    {
        Set<PropertyValueItem> propertyValueItems = new HashSet<PropertyValueItem>();
        propertyValueItems.add(new PropertyValueItem(String.valueOf(listValue)));
        return new SingleSelectListTextPropertyValue(property, propertyValueItems);
    }

    /**
     * Wraps the text as a single translation in the given language.
     */
    private TextPropertyValue createTextPropertyValue(Property property, String propertyText, String language)
    {
        List<Translation> translations = new ArrayList<>();
        translations.add(new Translation(language, propertyText));
        return new TextPropertyValue(property, translations);
    }

    /**
     * Collaborator setters; each only stores the reference, so all must be set before the service
     * methods run.
     */
    public void setEpicJobDAO(EpicJobDAO epicJobDAO)
    {
        this.epicJobDAO = epicJobDAO;
    }

    public void setApplicationService(ApplicationService applicationService)
    {
        this.applicationService = applicationService;
    }

    public void setMessagePanelService(MessagePanelService messagePanelService)
    {
        this.messagePanelService = messagePanelService;
    }

    public void setApplicationMessageDeliveryService(ApplicationMessageDeliveryService applicationMessageDeliveryService)
    {
        this.applicationMessageDeliveryService = applicationMessageDeliveryService;
    }

    public void setPropertyService(PropertyService propertyService)
    {
        this.propertyService = propertyService;
    }

    public void setOrganizationService(OrganizationService organizationService)
    {
        this.organizationService = organizationService;
    }

    public void setAuditService(AuditService auditService)
    {
        this.auditService = auditService;
    }

    /**
     * @return the dbJobSequencerService
     */
    public DbJobSequencerService getDbJobSequencerService()
    {
        return dbJobSequencerService;
    }

    /**
     * @param dbJobSequencerService the dbJobSequencerService to set
     */
    public void setDbJobSequencerService(DbJobSequencerService dbJobSequencerService)
    {
        this.dbJobSequencerService = dbJobSequencerService;
    }

    /**
     * Returns an empty string for a null date so missing timestamps show as blank values.
     */
    private String formatDate(DateFormat df, Date date)
    {
        String dateString = "";
        if (date != null) dateString = df.format(date);

        return dateString;
    }

    /**
     * Returns whole minutes from loadStarted to jobConcluded, rounded up. For example, 90,500 ms
     * is 90.5 s, about 1.51 minutes, giving 2, while exactly 60,000 ms gives 1. A null date or a
     * zero or negative span gives 0.
     */
    private long generateDurationMinutes(Date jobConcluded, Date loadStarted)
    {
        long result = 0L;
        if (jobConcluded != null && loadStarted != null)
        {
            long duration = jobConcluded.getTime() - loadStarted.getTime();
            if (duration > 0)
            {
                // The ceiling makes any partial minute count as a full one; the result is cast to
                // int, then widened back to long.
                result = (int) Math.ceil(duration / 1000.0 / 60.0);
            }
        }
        return result;
    }
}
