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
import com.quabelor.database.DatabaseConnectionManager;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.analytics.TotangoService;
import com.quabelor.reb.services.annotation.EventAnnotationService;
import com.quabelor.reb.services.deploy.ApplicationMessageService;

import java.util.PropertyResourceBundle;
import java.util.Set;

import javax.sql.DataSource;

/**
 * Shared services and settings that notification events need while they are processed, together
 * with the queue entry points offer and handleNotificationEvent.
 */
public interface NotificationEventContext {

    /**
     * Grabs the fully qualified service that represents the NotificationService.
     * @return
     */
    public NotificationService getNotificationService();
    /**
     * Sets the fully qualified service that represents the NotificationService.
     * @param notificationService
     */
    public void setNotificationService(NotificationService notificationService);

    /**
     * Accesses the ScriptInterpreterFactory
     * @return
     */
    public ScriptInterpreterFactory getScriptFactory();
    /**
     * Accesses the ScriptInterpreterFactory
     * @param scriptFactory
     */
    public void setScriptFactory(ScriptInterpreterFactory scriptFactory);

    /***
     * Access to the script manual service.
     * @return
     */
    public ScriptObjectManualService getScriptManualService();
    /***
     * Access to the script manual service.
     * @param aService
     */
    public void setScriptManualService(ScriptObjectManualService aService);


    /**
     * Accesses the DeviceService
     * @return
     */
    public DeviceService getDeviceService();
    /**
     * Accesses the DeviceService
     * @param deviceService
     */
    public void setDeviceService(DeviceService deviceService);
    /**
     * Accesses the LocaleService
     * @return
     */
    public LocaleService getLocaleService();
    /**
     * Accesses the LocaleService
     * @param localeService
     */
    public void setLocaleService(LocaleService localeService);

    /**
     * Access to the Simple Response Service
     * @return
     */
    public SimpleResponseService getSimpleResponseService();
    /**
     * Access to the Simple Response Service
     * @param simpleResponseService
     */
    public void setSimpleResponseService(SimpleResponseService simpleResponseService);

    /**
     * Getter and setter for the protocol provider service, typed as ServiceProviderService.
     */
    public ServiceProviderService getProtocolProviderService();
    public void setProtocolProviderService(ServiceProviderService protocolProviderService);
    /**
     * Retrieves the contact session service
     * @return
     */
    public ContactSessionService getContactSessionService();
    /**
     * Accesses ContactSessionService
     * @param contactSessionService
     */
    public void setContactSessionService(ContactSessionService contactSessionService);

    /**
     * Accesses the NotificationFactory
     * @return
     */
    public NotificationFactory getNotificationFactory();
    /**
     * accesses the NotificationFactory
     * @param notificationFactory
     */
    public void setNotificationFactory(NotificationFactory notificationFactory);

    /**
     * Access to the Dynamic Team/Domain Service
     */
    public DynamicTeamDomainService getDynamicTeamDomainService();
    /**
     * Access to the NodeComponentContext
     */
    public NodeComponentContext getNodeComponentContext();
    /**
     * Access to the NodeComponentContext
     * @param nodeComponentContext
     */
    public void setNodeComponentContext(NodeComponentContext nodeComponentContext);
    /**
     * Accessor to set the node component service
     * @param nodeComponentService
     */
    public void setNodeComponentService(NodeComponentService nodeComponentService);
    /**
     * Accessor for the node component service
     * @return
     */
    public NodeComponentService getNodeComponentService();

    /**
     * Access to the AlarmPointScriptObjectFactory
     * @return
     */
    public AlarmPointScriptObjectFactory getAlarmPointScriptObjectFactory();
    /**
     * Sets the AlarmPointScriptObjectFactory
     * @param aService
     */
    public void setAlarmPointScriptObjectFactory(AlarmPointScriptObjectFactory aService);

    /**
     * The user readable strings.
     * @return
     */
    public PropertyResourceBundle getUserStrings();


    /**
     * Update the database with updated notification state information.
     * @param notification
     */
    public void refreshNotification(Notification notification);

    /**
     * Access to the AlertReportingService
     * @return
     */
    public AlertReportingService getAlertReportingService();
    
    /**
     * Sets the AlertReportingService
     * @param aService
     */
    public void setAlertReportingService(AlertReportingService aService);

    /**
     * Accessor of the organization service
     * @return
     */
    public OrganizationService getOrganizationService();
    /**
     * Sets the organization service
     * @param organizationService
     */
    public void setOrganizationService(OrganizationService organizationService);


    /**
     * Offers an item in to the queue.
     * @param event
     */
    public void offer(NotificationEvent event);
   /**
    * Handles a notification event.
    * @param event
    */
   public void handleNotificationEvent(NotificationEvent event);
   
   /**
    * Accesses the URLAlias Service.
    * @return
    */
   public URLAliasService getUrlAliasService();
   /**
    * Accesses the URLAlias service.
    * @param aService
    */
   public void setUrlAliasService(URLAliasService aService);
   /**
    * Accesses the ApplicationMessageService.
    * @return
    */
   public ApplicationMessageService getApplicationMessageService();
   /**
    * Accesses the ApplicationMessageService.
    * @param applicationMessageService
    */
   public void setApplicationMessageService(ApplicationMessageService applicationMessageService);
   /**
    * Accesses the PresentationService
    * @return
    */
   public PresentationService getPresentationService();
   /**
    * Accesses the Presentation Service
    * @param aService
    */
   public void setPresentationService(PresentationService aService);
   /**
    * Accesses the EventService
    * @return
    */
   public EventService getEventService();
   /**
    * Determine if live notifications should be compressed
    * @return if compression should be used
    */
   public boolean isCompressLiveNotifications( );
    /**
     * Returns the CNS Notification Service to be used in handling CNS functionality.
     * @return
     */
    public CNSNotificationService getCnsNotificationService();
    
    /**
     * Sets the CNS Notification Service to be used in handling CNS functionality.
     * @param aService
     */
    public void setCnsNotificationService(CNSNotificationService aService);
    /**
     * Return the configured job batch size.
     *
     * @return
     */
    int getJobBatchSize();
    /**
     * Returns the shared DatabaseConnectionManager object for the context.
     *
     * @return
     */
    DatabaseConnectionManager getDatabaseConnectionManager();
    /**
     * A wrapper to retrieve a SQL query string for a given named constant.
     *
     * @param sqlConstantName
     * @return
     */
    <T> T getSqlConstant(final String sqlConstantName);
    /**
     * Returns the common DataSource to get a Connection from.
     *
     * @return
     */
    DataSource getDataSource();
    /**
     * Access to the CompanyConstantService
     * @return
     */
    public CompanyConstantService getCompanyConstantService();
    /**
     * Sets the CompanyConstantService
     * @param aService
     */
    public void setCompanyConstantService(CompanyConstantService aService);
    /**
     * Returns the threshold count for notifications
     * @return
     */
    public int getRequeueThreshold();
    /**
     * Returns a reference to the resolution service notifier
     * @return
     */
    public ResolutionServiceNotifier getResolutionServiceNotifier();
    /**
     * Returns the node id of this server
     * @return
     */
    public long getNodeId();
    /**
     * Returns the machine name of this server
     * @return
     */
    public String getNodeName();
    /**
     * Given a group of component types, return the number of components of those types which are currently running.
     * This value is not necessarily the number of configured components of the given types but rather the number
     * of those components which are actually running on the server.
     * @param typesToCount
     * @return
     */
    public int getSystemRunningComponentCount(ComponentType[] typesToCount);
    /**
     * Returns the audit service
     * @return
     */
    public AuditService getAuditService();
    /**
     * Sets the audit service
     * @param aService
     */
    public void setAuditService(AuditService aService);
    /**
     * Return the PersonService on the context
     * @return
     */
    public PersonService getPersonService();
    /**
     * Set the PersonService on the context
     * @param aService
     */
    public void setPersonService(PersonService aService);
    /**
     * Return the EventAnnotationService on the context
     */
    public EventAnnotationService getEventAnnotationService();
    /**
     * Set the EventAnnotationService on the context
     * @param eventAnnotationService
     */
    public void setEventAnnotationService(EventAnnotationService eventAnnotationService);
    /**
     * Return the TotangoService on the context
     */
    public TotangoService getTotangoService();
    /**
     * Set the TotangoService on the context
     * @param totangoService
     */
    public void setTotangoService(TotangoService totangoService);



    /**
     * Posts a message to the message bus for this context.
     */
    void post(MessageBusMessage query);

    /**
     * Records live notifications that have been published; these are tracked only after
     * startTrackingPublishedLiveNotifications is called.
     */
    public void addPublishedLiveNotifications(Set<Notification> liveNotifications);

    /**
     * Clears the tracked live notifications and returns an int count.
     */
    public int clearPublishedLiveNotifications();

    /**
     * Starts collecting the published live notifications passed to addPublishedLiveNotifications.
     */
    public void startTrackingPublishedLiveNotifications();
}
