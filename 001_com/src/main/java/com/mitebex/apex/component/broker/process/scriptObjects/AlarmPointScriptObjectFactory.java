package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.services.view.GlobalConstantsService;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterFactory;

/**
 * Factory interface used to create various script objects needed by the catalyst broker.
 *   
 */
public interface AlarmPointScriptObjectFactory {

    /**
     * Creates a new PersonScriptObject
     * 
     */
    public PersonScriptObject createPersonScriptObject();

    /**
     * Creates a new GroupScriptObject
     * 
     */
    public GroupScriptObject createGroupScriptObject();
    
    /**
     * Creates a new DeviceScriptObject
     * 
     */
    public DeviceScriptObject createDeviceScriptObject();

    /**
     * Creates a new EventScriptObject
     * 
     * @param sourceNotificationId
     *            Source Notification ID
     * @param nodeComponentContext
     *            NodeComponentContext for this Event
     * @param event
     */
    public EventScriptObject createEventScriptObject(long sourceNotificationId,
            NodeComponentContext nodeComponentContext, Event event);

    /**
     * Creates a new NotificationScriptObject
     * 
     * @param sourceNotificationId
     * @param nodeComponentContext
     * @param sourceNotification
     */
    public NotificationScriptObject createNotificationScriptObject(long sourceNotificationId,
            NodeComponentContext nodeComponentContext, SourceNotification sourceNotification);

    /**
     * Creates an new InteractionScriptObject
     * 
     **/
    public InteractionScriptObject createInteractionScriptObject(NodeComponentContext nodeComponentContext);

    /**
     * Creates a UserSessionScriptObject
     * 
     * @param nodeComponentContext
     * @param person
     *            The person object to be used in this user session.
     * @param event
     */
    public UserSessionScriptObject createUserSessionScriptObject(NodeComponentContext nodeComponentContext, 
            Person person, EventScriptObject event);

    /**
     * Creates an invalid UserSessionSriptObject
     * 
     * @param nodeComponentContext
     */
    public UserSessionScriptObject createInvalidUserSessionScriptObject(NodeComponentContext nodeComponentContext);

    /**
     * Creates a SubscriptionScriptObject for the given event and subscription.
     * 
     * @param catalystNodeId
     * @param creatingNodeComponentContext
     *            NodeComponentContext
     * @param subscription
     * @param event
     * @return
     */
    public SubscriptionScriptObject createSubscriptionScriptObject(long catalystNodeId,
            NodeComponentContext creatingNodeComponentContext,
            Subscription subscription,
            Event event);

    /**
     * Returns the recipient script object held by the given container.
     * 
     * @param container
     * @return
     */
    public RecipientScriptObject getRecipientScriptObject(ScriptObjectContainer container);

    /**
     * Factory method to load a recipient script object for a specified <code>Event</code> and UID
     * 
     * @param event
     * @param uid
     * @return
     */
    public ScriptObjectContainer loadRecipientScriptObject(Event event, String uid);

    /**
     * Factory method to load a recipient script object for a specified <code>Organization</code> and UID
     * 
     * @param organization
     * @param uid
     * @return
     */
    public ScriptObjectContainer loadRecipientScriptObject(Organization organization, String uid);

    /**
     * Factory method to load a recipient script object for a specified recipientId and UID
     * 
     * @param recipientId
     * @param uid
     * @return
     */
    public ScriptObjectContainer loadRecipientScriptObject(long recipientId, String uid);

    /**
     * Factory method to load a recipient script object for a specified recipientName and UID
     * 
     * @param recipientName
     * @param uid
     * @return
     */
    public ScriptObjectContainer loadRecipientScriptObject(String recipientName, String uid);

    /**
     * Factory method to load a recipient script object for a specified <code>Event</code> and recipient
     * 
     * @param targetEvent
     * @param recipient
     * @return
     */
    public ScriptObjectContainer loadRecipientScriptObject(Event targetEvent, Recipient recipient);

    /**
     * Creates an ExternalServiceRequest2ScriptObject
     * 
     * @param context
     * @param serviceProvider
     * @param serviceName
     * @param endpoint
     * @param integrationPointHost
     * @param apgLayerException
     * @return
     */
    public ExternalServiceRequest2ScriptObject createExternalServiceRequest2ScriptObject(NodeComponentContext context,
                                                                                         String serviceProvider,
                                                                                         String serviceName,
                                                                                         String endpoint,
                                                                                         String integrationPointHost,
                                                                                         long apgLayerException);

    /**
     * Creates an ExternalServiceMessageScriptObject
     * 
     * @param context
     * @param serviceProvider
     * @param serviceName
     * @param integrationPointHost
     * @param apgLayerException
     * @return
     */
    public ExternalServiceMessageScriptObject createExternalServiceMessageScriptObject(NodeComponentContext context,
                                                                                       String serviceProvider,
                                                                                       String serviceName,
                                                                                       String integrationPointHost,
                                                                                       long apgLayerException);

    /**
     * Creates an {@link ExternalServiceResponseScriptObject}.
     * 
     * @return
     */
    public ExternalServiceResponseScriptObject createExternalServiceResponseScriptObject();

    /**
     * Creates an enhancedMessageScriptObject that is associated to an event
     * 
     * @param sourceNotificationId
     * @param model
     * @param context
     * @return
     */
    public AdvancedMessageScriptObject createEnhancedMessageScriptObject(long sourceNotificationId, Event model, NodeComponentContext context);

    /**
     * Returns the script interpreter factory used to run scripts in the broker.
     * 
     */
    public ScriptInterpreterFactory getScriptFactory();

    /**
     * Creates a content script object
     * 
     * @return
     */
    public ContentScriptObject createContentScriptObject();

    /**
     * Creates a company script object for the given organization.
     * 
     * @param nodeComponentContext
     * @param companyModel
     * @return
     */
    public CompanyScriptObject createCompanyScriptObject(NodeComponentContext nodeComponentContext, Organization companyModel);

    /**
     * Returns the global constants service.
     */
    public GlobalConstantsService getGlobalConstantsService();

}
