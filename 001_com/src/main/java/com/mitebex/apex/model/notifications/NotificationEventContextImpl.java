/*
 * Holds the services and settings used while notification events are processed, and runs a delay
 * queue of events that wait until they fall due. start creates a daemon thread that takes each due
 * event and passes it to handleNotificationEvent. That method runs the notification service's
 * processing inside a transaction from the transaction template; stop interrupts the thread.
 * Callers may also call handleNotificationEvent directly on their own thread. A per-thread set
 * counts the live notifications published between startTrackingPublishedLiveNotifications and
 * clearPublishedLiveNotifications, and every collaborator is injected through a setter without any
 * null check.
 */
package com.mitebex.apex.model.notifications;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.broker.process.scriptObjects.AlarmPointScriptObjectFactory;
import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.services.alias.URLAliasService;
import com.mitebex.apex.services.messaging.CNSNotificationService;
import com.mitebex.apex.services.model.DynamicTeamDomainService;
import com.mitebex.apex.services.node.ContactSessionService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.node.SimpleResponseService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.DeviceService;
import com.mitebex.apex.services.view.LocaleService;
import com.mitebex.apex.services.view.NodeComponentService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.ServiceProviderService;
import com.mitebex.apex.web.services.AlertReportingService;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterFactory;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectManualService;
import com.mitebex.foundation.log.FormattedLogging;
import com.quabelor.database.DatabaseConnectionManager;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.analytics.TotangoService;
import com.quabelor.reb.services.annotation.EventAnnotationService;
import com.quabelor.reb.services.deploy.ApplicationMessageService;

import java.util.HashSet;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.Set;
import java.util.concurrent.DelayQueue;

import javax.sql.DataSource;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * The services and settings notification events are processed with, and their queue: an event is handled in a
 * transaction of its own by the notification service, which processes it on its target notification; an offered
 * event waits in memory until its target date and is then handled on the context's thread (start/stop).
 */
public class NotificationEventContextImpl implements NotificationEventContext {

    /**
     * Used only to report events that fail on the queue thread.
     */
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(NotificationEventContextImpl.class);

    /**
     * Holds offered events ordered by their remaining delay, as each event reports it; take
     * returns only an event whose delay has run out, so an event due later stays in memory until
     * then.
     */
    private final DelayQueue<NotificationEvent> queue = new DelayQueue<NotificationEvent>();
    /**
     * Kept per thread, so concurrent processing threads each count their own published live
     * notifications; a thread that never started tracking has no set, and its adds are ignored.
     */
    private final ThreadLocal<Set<Notification>> publishedLiveNotifications = new ThreadLocal<Set<Notification>>();
    /**
     * Set by start; stop needs start to have run first, since it interrupts this thread.
     */
    private Thread queueThread;
    /**
     * Wraps each handled event in its own transaction; it must be set before any event is handled.
     */
    private TransactionTemplate transactionTemplate;

    private NotificationService notificationService;
    private ScriptInterpreterFactory scriptFactory;
    private ScriptObjectManualService scriptManualService;
    private DeviceService deviceService;
    private LocaleService localeService;
    private SimpleResponseService simpleResponseService;
    private ServiceProviderService protocolProviderService;
    private ContactSessionService contactSessionService;
    private NotificationFactory notificationFactory;
    private DynamicTeamDomainService dynamicTeamDomainService;
    private NodeComponentContext nodeComponentContext;
    private NodeComponentService nodeComponentService;
    private AlarmPointScriptObjectFactory alarmPointScriptObjectFactory;
    /**
     * Bundle of user-facing strings, returned as set; no locale choice is made here.
     */
    private PropertyResourceBundle userStrings;
    private AlertReportingService alertReportingService;
    private OrganizationService organizationService;
    private URLAliasService urlAliasService;
    private ApplicationMessageService applicationMessageService;
    private PresentationService presentationService;
    private EventService eventService;
    private boolean compressLiveNotifications;
    private CNSNotificationService cnsNotificationService;
    /**
     * Like requeueThreshold and compressLiveNotifications, this is only stored here and returned
     * to callers; this class does not read it itself.
     */
    private int jobBatchSize;
    private DatabaseConnectionManager databaseConnectionManager;
    /**
     * Looked up by name in getSqlConstant; null until setSqlConstants is called.
     */
    private Map<String, Object> sqlConstants;
    private DataSource dataSource;
    private CompanyConstantService companyConstantService;
    private int requeueThreshold;
    private ResolutionServiceNotifier resolutionServiceNotifier;
    private AuditService auditService;
    private PersonService personService;
    private EventAnnotationService eventAnnotationService;
    private TotangoService totangoService;

    /**
     * Starts handling the offered events as they fall due.
     */
    public void start() {
        // The thread runs handleQueuedEvents under a fixed name, so it can be picked out in thread
        // dumps.
        queueThread = new Thread(this::handleQueuedEvents, "notification-events");
        // As a daemon, this thread by itself does not keep the JVM alive at shutdown, so the
        // process can exit without stop being called.
        queueThread.setDaemon(true);
        queueThread.start();
    }

    public void stop() {
        // A thread waiting in take returns at once; one that is handling an event finishes that
        // event and then leaves the loop. Events still queued stay in the queue unhandled.
        queueThread.interrupt();
    }

    /**
     * Loop of the queue thread: takes each due event in turn and handles it, until the thread is
     * interrupted.
     */
    private void handleQueuedEvents() {
        // Checked before each take, so an interrupt that arrives while an event is being handled
        // ends the loop after that event.
        while (!Thread.currentThread().isInterrupted()) {
            NotificationEvent event;
            try {
                event = queue.take();
            } catch (InterruptedException e) {
                // Returning here, rather than looping, ends the thread; the exception clears the
                // interrupt flag, so looping again would block once more in take.
                return;
            }
            try {
                handleNotificationEvent(event);
            } catch (RuntimeException e) {
                LOGGER.error("Notification event " + event.getStatus() + " for notification " + event.getTargetNotification().getId()
                        + " failed: " + e, e);
            }
        }
    }

    @Override
    public void offer(NotificationEvent event) {
        // Never blocks, since the queue is unbounded. An event offered before start is simply held
        // until the thread begins taking.
        queue.offer(event);
    }

    @Override
    public void handleNotificationEvent(NotificationEvent event) {
        // The service call runs inside the template's transaction, so its database work commits
        // when it returns and is rolled back if it throws a runtime exception. The queue thread
        // and direct callers share this path.
        transactionTemplate.execute(status -> getNotificationService().processNotificationEvent(event));
    }

    @Override
    public void refreshNotification(Notification notification) {
        // Saves the notification's current state through the notification service, with no
        // transaction opened here.
        getNotificationService().saveOrUpdateNotification(notification);
    }

    @Override
    public void post(MessageBusMessage query) {
        // Passes the message straight to the node component context, which must be set first.
        getNodeComponentContext().post(query);
    }

    @Override
    public long getNodeId() {
        // Walks context, model and node on each call; nothing is cached here.
        return getNodeComponentContext().getNodeComponentModel().getNode().getId();
    }

    @Override
    public String getNodeName() {
        return getNodeComponentContext().getNodeComponentModel().getNode().getName();
    }

    @Override
    public int getSystemRunningComponentCount(ComponentType[] typesToCount) {
        // Delegates the count to the node component service; the array lists which component types
        // to include.
        return getNodeComponentService().getSystemRunningComponentCount(typesToCount);
    }

    @Override
    public void startTrackingPublishedLiveNotifications() {
        // Replaces any set this thread already had, so counting restarts from zero.
        publishedLiveNotifications.set(new HashSet<Notification>());
    }

    @Override
    public void addPublishedLiveNotifications(Set<Notification> liveNotifications) {
        Set<Notification> tracked = publishedLiveNotifications.get();
        // With no earlier start call on this thread there is no set, and the notifications are
        // dropped rather than counted.
        if (tracked != null) {
            // Because this is a set, a notification published twice is counted once, as far as
            // Notification's equals and hashCode tell them apart.
            tracked.addAll(liveNotifications);
        }
    }

    @Override
    public int clearPublishedLiveNotifications() {
        Set<Notification> tracked = publishedLiveNotifications.get();
        // Removed from the thread-local so that a pooled thread does not carry the set into later
        // work; an add before the next start call is ignored.
        publishedLiveNotifications.remove();
        // Example: three distinct notifications added since the start call give 3; with no start
        // call the result is 0.
        return tracked == null ? 0 : tracked.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getSqlConstant(final String sqlConstantName) {
        // Unchecked cast to whatever type the caller expects; a wrong type surfaces as a
        // ClassCastException at the caller's assignment, and an unknown name gives null.
        return (T) sqlConstants.get(sqlConstantName);
    }

    public void setSqlConstants(Map<String, Object> sqlConstants) {
        this.sqlConstants = sqlConstants;
    }

    public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
        this.transactionTemplate = transactionTemplate;
    }

    @Override
    public NotificationService getNotificationService() {
        return notificationService;
    }

    @Override
    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    @Override
    public ScriptInterpreterFactory getScriptFactory() {
        return scriptFactory;
    }

    @Override
    public void setScriptFactory(ScriptInterpreterFactory scriptFactory) {
        this.scriptFactory = scriptFactory;
    }

    @Override
    public ScriptObjectManualService getScriptManualService() {
        return scriptManualService;
    }

    @Override
    public void setScriptManualService(ScriptObjectManualService aService) {
        this.scriptManualService = aService;
    }

    @Override
    public DeviceService getDeviceService() {
        return deviceService;
    }

    @Override
    public void setDeviceService(DeviceService deviceService) {
        this.deviceService = deviceService;
    }

    @Override
    public LocaleService getLocaleService() {
        return localeService;
    }

    @Override
    public void setLocaleService(LocaleService localeService) {
        this.localeService = localeService;
    }

    @Override
    public SimpleResponseService getSimpleResponseService() {
        return simpleResponseService;
    }

    @Override
    public void setSimpleResponseService(SimpleResponseService simpleResponseService) {
        this.simpleResponseService = simpleResponseService;
    }

    @Override
    public ServiceProviderService getProtocolProviderService() {
        return protocolProviderService;
    }

    @Override
    public void setProtocolProviderService(ServiceProviderService protocolProviderService) {
        this.protocolProviderService = protocolProviderService;
    }

    @Override
    public ContactSessionService getContactSessionService() {
        return contactSessionService;
    }

    @Override
    public void setContactSessionService(ContactSessionService contactSessionService) {
        this.contactSessionService = contactSessionService;
    }

    @Override
    public NotificationFactory getNotificationFactory() {
        return notificationFactory;
    }

    @Override
    public void setNotificationFactory(NotificationFactory notificationFactory) {
        this.notificationFactory = notificationFactory;
    }

    @Override
    public DynamicTeamDomainService getDynamicTeamDomainService() {
        return dynamicTeamDomainService;
    }

    public void setDynamicTeamDomainService(DynamicTeamDomainService dynamicTeamDomainService) {
        this.dynamicTeamDomainService = dynamicTeamDomainService;
    }

    @Override
    public NodeComponentContext getNodeComponentContext() {
        return nodeComponentContext;
    }

    @Override
    public void setNodeComponentContext(NodeComponentContext nodeComponentContext) {
        this.nodeComponentContext = nodeComponentContext;
    }

    @Override
    public NodeComponentService getNodeComponentService() {
        return nodeComponentService;
    }

    @Override
    public void setNodeComponentService(NodeComponentService nodeComponentService) {
        this.nodeComponentService = nodeComponentService;
    }

    @Override
    public AlarmPointScriptObjectFactory getAlarmPointScriptObjectFactory() {
        return alarmPointScriptObjectFactory;
    }

    @Override
    public void setAlarmPointScriptObjectFactory(AlarmPointScriptObjectFactory aService) {
        this.alarmPointScriptObjectFactory = aService;
    }

    @Override
    public PropertyResourceBundle getUserStrings() {
        return userStrings;
    }

    public void setUserStrings(PropertyResourceBundle userStrings) {
        this.userStrings = userStrings;
    }

    @Override
    public AlertReportingService getAlertReportingService() {
        return alertReportingService;
    }

    @Override
    public void setAlertReportingService(AlertReportingService aService) {
        this.alertReportingService = aService;
    }

    @Override
    public OrganizationService getOrganizationService() {
        return organizationService;
    }

    @Override
    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    @Override
    public URLAliasService getUrlAliasService() {
        return urlAliasService;
    }

    @Override
    public void setUrlAliasService(URLAliasService aService) {
        this.urlAliasService = aService;
    }

    @Override
    public ApplicationMessageService getApplicationMessageService() {
        return applicationMessageService;
    }

    @Override
    public void setApplicationMessageService(ApplicationMessageService applicationMessageService) {
        this.applicationMessageService = applicationMessageService;
    }

    @Override
    public PresentationService getPresentationService() {
        return presentationService;
    }

    @Override
    public void setPresentationService(PresentationService aService) {
        this.presentationService = aService;
    }

    @Override
    public EventService getEventService() {
        return eventService;
    }

    public void setEventService(EventService eventService) {
        this.eventService = eventService;
    }

    @Override
    public boolean isCompressLiveNotifications() {
        return compressLiveNotifications;
    }

    public void setCompressLiveNotifications(boolean compressLiveNotifications) {
        this.compressLiveNotifications = compressLiveNotifications;
    }

    @Override
    public CNSNotificationService getCnsNotificationService() {
        return cnsNotificationService;
    }

    @Override
    public void setCnsNotificationService(CNSNotificationService aService) {
        this.cnsNotificationService = aService;
    }

    @Override
    public int getJobBatchSize() {
        return jobBatchSize;
    }

    public void setJobBatchSize(int jobBatchSize) {
        this.jobBatchSize = jobBatchSize;
    }

    @Override
    public DatabaseConnectionManager getDatabaseConnectionManager() {
        return databaseConnectionManager;
    }

    public void setDatabaseConnectionManager(DatabaseConnectionManager databaseConnectionManager) {
        this.databaseConnectionManager = databaseConnectionManager;
    }

    @Override
    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public CompanyConstantService getCompanyConstantService() {
        return companyConstantService;
    }

    @Override
    public void setCompanyConstantService(CompanyConstantService aService) {
        this.companyConstantService = aService;
    }

    @Override
    public int getRequeueThreshold() {
        return requeueThreshold;
    }

    public void setRequeueThreshold(int requeueThreshold) {
        this.requeueThreshold = requeueThreshold;
    }

    @Override
    public ResolutionServiceNotifier getResolutionServiceNotifier() {
        return resolutionServiceNotifier;
    }

    public void setResolutionServiceNotifier(ResolutionServiceNotifier resolutionServiceNotifier) {
        this.resolutionServiceNotifier = resolutionServiceNotifier;
    }

    @Override
    public AuditService getAuditService() {
        return auditService;
    }

    @Override
    public void setAuditService(AuditService aService) {
        this.auditService = aService;
    }

    @Override
    public PersonService getPersonService() {
        return personService;
    }

    @Override
    public void setPersonService(PersonService aService) {
        this.personService = aService;
    }

    @Override
    public EventAnnotationService getEventAnnotationService() {
        return eventAnnotationService;
    }

    @Override
    public void setEventAnnotationService(EventAnnotationService eventAnnotationService) {
        this.eventAnnotationService = eventAnnotationService;
    }

    @Override
    public TotangoService getTotangoService() {
        return totangoService;
    }

    @Override
    public void setTotangoService(TotangoService totangoService) {
        this.totangoService = totangoService;
    }
}
