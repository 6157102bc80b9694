package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.apex.model.Recipient;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

import java.util.List;

/**
 * Script-facing view of one event: scripts use it to create notifications and advanced messages,
 * delink or deliver recipients, report and read event properties. Recipient lists travel as String
 * identifiers, but isDelinked takes a long recipientId, so callers must convert between the two
 * forms.
 */
public interface EventScriptObject extends AlarmPointScriptObject {

    /**
     * Creates a NotificationScriptObject to manipulate in a script.
     * 
     * @return
     */
    public NotificationScriptObject notification();

    /**
     * Checks if any of the recipients of a token associated with the given name is one of notifiable
     * gateways.
     * 
     * @param recipients
     * @return
     */
    public ScriptObject isAnyRecipientNotifiable(List<String> recipients);

    /**
     * Checks if any or all of the recipients of a token associated with the given name is one of
     * notifiable gateways.
     * 
     * @param recipients
     * @param checkAllRecipients
     * @return
     */
    public ScriptObject isAnyRecipientNotifiable(List<String> recipients, boolean checkAllRecipients);

    /**
     * Creates an AdvancedMessageScriptObject for the script to manipulate.
     * 
     * @return
     */
    public AdvancedMessageScriptObject advancedMessage();

    /**
     * Delinks an entire group and, using the available hydration controllers, attempts to determine
     * which, if any, notifications this delink matches.
     * 
     * @param groupName
     * @return
     */
    public boolean delinkGroup(String groupName);

    /**
     * Delinks the specified recipients with the device that was used to process this notification.
     * 
     * @param recipients
     * @return
     */
    public boolean delink(List<String> recipients);

    /**
     * Delinks all persons from their entire set of devices.
     * 
     * @return
     */
    public boolean delinkAll();

    /**
     * Delinks all recipients linked to the alarm point script associated with this event from all
     * events, except the specified excluded recipients.
     * 
     * @param excludedRecipientIds
     */
    public void delinkAllExcept(List<String> excludedRecipientIds);

    /**
     * @deprecated
     * 
     * @param option
     * @return
     */
    @Deprecated
    public boolean delinkAll(String option);

    /**
     * Returns true if a recipient has has been delinked since the last broker action.
     * 
     * @param recipientId
     * @return
     */
    public boolean isDelinked(long recipientId);

    /**
     * Marks the specified recipient as being delivered.
     * 
     * @param recipients
     * @return
     */
    public boolean delivered(List<String> recipients);

    /**
     * DeliveredAll is deprecated for the parameterless deliveredAll
     * 
     * @param message
     * @return
     */
    @Deprecated
    public boolean deliveredAll(String message);

    /**
     * Parameterless form that replaces the deprecated deliveredAll(String); new script bindings
     * should call this one, so the deprecated overload can be removed later without affecting
     * them.
     */
    public boolean deliveredAll();

    /**
     * Terminates the current process. This is equivalent to processing END and ERROR nodes in the
     * BMDM except that a default notification is sent to those terminated recipients with a
     * non-null service provider.
     * 
     */
    public void terminate();

    /**
     * Returns a list of the stakeholders as a list of recipient IDs.
     * 
     * @return
     */
    public List<String> getStakeHolders();

    /**
     * Returns the recipientIds associated to the subscriptions that this event considers for
     * notification.
     * 
     * @return A list of recipient ids.
     */
    public List<String> getSubscriptions();

    /**
     * Returns a single subscriptions based on the recipientId
     * 
     * @param subscriptionId
     * @return
     */
    public SubscriptionScriptObject getSubscription(String subscriptionId);

    /**
     * Returns a recipientscript object based on the recipientuid
     * 
     * @param recipientId
     * @return
     */
    public RecipientScriptObject getRecipient(String recipientId);

    /**
     * Creates an ExternalServiceRequest2ScriptObject
     * 
     * @return an external service request script object used to retrieve data from an external
     *         service.
     */
    public ExternalServiceRequest2ScriptObject createExternalServiceRequest2();

    /**
     * Create an ExternalServiceMessageScriptObject
     * 
     * @return an external service message script object used to send a message to an external
     *         service.
     */
    public ExternalServiceMessageScriptObject createExternalServiceMessage();

    /**
     * Reports information to tables in the Apex database.
     * 
     * @param message
     *            report message
     * @return
     */
    public boolean report(String message);

    /**
     * Reports information to tables in the Apex database.
     * 
     * @deprecated
     * @param message
     *            report message
     * @param transId
     *            transaction id
     * @return
     */
    @Deprecated
    public boolean report(String message, String transId);

    /**
     * Reports information to tables in the Apex database.
     * 
     * @param message
     *            report message
     * @param recipient
     * @return
     */
    public boolean report(String message, RecipientScriptObject recipient);

    /**
     * "Delivered" the incident.
     * 
     * @param incidentName
     * @return
     */
    public boolean deliveredIncident(String incidentName);

    /**
     * Delinks the incident. This will perform a partial delink by treating the incident delinked as
     * an "inactive" event.
     * 
     * @param incidentName
     * @return
     */
    public boolean delinkIncident(String incidentName);

    /**
     * Creates a ContentScriptObject
     * 
     * @return
     */
    public ContentScriptObject createContent();

    /**
     * Returns the context for the given event script object.
     * 
     * @param uid
     *            the context uid for this script object.
     * @return
     */
    public ScriptObject getNotificationContext(ScriptVariable uid);

    /**
     * Returns a company script object
     * 
     * @return
     */
    public CompanyScriptObject getCompany();

    /**
     * Returns a list of unique persons by name
     * 
     * @param peopleGid
     * @return
     */
    public List<String> getUniquePersons(List<String> peopleGid);

    /**
     * Creates a URLAliasScriptObject
     * 
     * @return
     */
    public URLAliasScriptObject createURLAlias();

    /**
     * Returns the sender of the event.
     * 
     * @return
     */
    public String getSender();

    /**
     * Returns the value of the named property.
     * 
     * @return
     */
    public ScriptVariable getProperty(String key);

    /**
     * Same lookup as getProperty(String), but returns defaultValue instead when the key is absent;
     * the UNDEFINED_PROPERTY log message covers the one-argument form.
     */
    public ScriptVariable getProperty(String key, ScriptVariable defaultValue);

    /**
     * Returns the value of the named event domain constant.
     * 
     * @return
     */
    @Deprecated
    public ScriptVariable getEventDomainConstant(String key);

    /**
     * Deprecated along with the one-argument form; it takes the same defaultValue fallback as
     * getProperty(String, ScriptVariable), which is the lookup to use instead.
     */
    @Deprecated
    public ScriptVariable getEventDomainConstant(String key, ScriptVariable defaultValue);

    /**
     * Sets the current recipient that is being processed in the event script object for replacement.
     * 
     * @param recipient
     */
    public void setCurrentRecipient(Recipient recipient);

    /**
     * Returns the priority of the event.
     * 
     * @return
     */
    public String getPriority();

    /**
     * Returns true if the recipient with the recipientId has responded to this stakeholder event.
     * 
     * @param recipientId
     * @return
     */
    public boolean hasRecipientResponded(String recipientId);

    /**
     * Sets the name of the user that initiated an action.
     * 
     * @param userName
     */
    public void setLastActionUser(String userName);

    /**
     * Returns the list of recipients that have been notified and have yet to respond.
     * 
     * @return
     */
    public List<String> getInitiationRecipients();

    /**
     * Returns the list of recipients that have been notified and have not responded.
     * 
     * @return
     */
    public List<String> getConclusionRecipients();

    /**
     * Returns the device names that have been requested to be filtered.
     * 
     * @return
     */
    public List<String> getInitiationConclusionDeviceNameFilter();

    /**
     * Size of the list returned by getInitiationConclusionDeviceNameFilter, wrapped as a
     * ScriptVariable so scripts can test it without handling a Java List.
     */
    public ScriptVariable getDeviceNameFilterSize();

    /**
     * Returns the value set for the specific value
     * 
     * @param key
     * @return
     */
    public ScriptVariable getMetadata(String key);
}
