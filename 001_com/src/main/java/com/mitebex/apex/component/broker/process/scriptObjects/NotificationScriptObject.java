/*
 * Declares what a script can do with a notification: read its stakeholder, linked, delinked and
 * delivered recipient lists, link or delink recipients by URI, attach content and presentation or
 * handler scripts, tune delivery through delays, device filters, thresholds and polling, and then
 * send, requeue or terminate it. Most operations come as overloads taking a List, a single String,
 * or a String plus an extra argument, so a script can pass whichever form it holds. Model types
 * for source and team notifications tie it to the stored notification data.
 */
package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.notifications.team.TeamNotification;

import java.util.List;

public interface NotificationScriptObject extends AlarmPointScriptObject
{
   /**
    * Interface fields are implicitly public static final, so these constants are fixed at compile
    * time and inlined into code that references them.
    */
   public static final String OBJECT_NAME = "notification";

   /**
    * Three reserved variable names are grouped here as plain String constants.
    */
   public static final String RESERVED_VARIABLE_ID = "id";
   public static final String RESERVED_VARIABLE_ACTIVE = "active";
   public static final String RESERVED_VARIABLE_TERMINATED = "terminated";

   public List<String> getStakeHolders();

   public List<String> getLinked();

   public List<String> getDelinked();

   public List<String> getDelivered();

   public void applySmsStopDeviceFiltering(List<String> deviceTypes);

   public void applySmsStopDeviceFiltering(String deviceTypes);

   public void link(List<String> uris);

   public void link(String uri);

   public void link(String uri, String deviceUris);

   /**
    * Delink, delivered and their All forms return boolean while link returns nothing, so only
    * these report an outcome to the caller.
    */
   public boolean delink(List<String> uris);

   public boolean delink(String uri);

   public boolean delinkAll();

   public boolean delivered(List<String> uris);

   public boolean delivered(String uri);

   public boolean deliveredAll();

   public boolean setPresentationScript(String presentationScriptURN);

   public boolean setHandlerScript(String handlerScriptURN);

   public ContentScriptObject content();

   public void setContent(ContentScriptObject value);

   public void setContent(ContentScriptObject value, String contentId);

   public void setDelay(long value);

   public void setDelay(String value);

   public void setTimeOverride(boolean value);

   public void setEmergencyDeviceUsage(boolean value);

   public void setValidatedDeviceNames(String value);

   public void setValidatedDeviceTypes(String value);

   /**
    * Deprecated list form; the String overload below, with the same validate flag, is the
    * non-deprecated way to set this filter.
    */
   @Deprecated
   public void setDeviceFilter(List<String> filteredDevices, boolean validate);

   public void setDeviceFilter(String delimitedFilteredDevices, boolean validate);

   public void setEscalationOverride(String escalationUrn);

   public void performNotification();

	/**
	 * Terminates the alarm point upon leaving the current instruction block.
	 */
   public void terminate();

   public void setHandleDeliveryEvents(boolean value);

   public void setAllowDuplicated(boolean value);

   @Deprecated
   public void setEventPriority(String value);

   public void setDeviceThreshold(String value);

   public void setPollParameter(int interval, int retries);

   public void setIgnoreDeviceDelays(boolean value);

   public SourceNotification getSourceNotification();

   public void setSourceNotification(SourceNotification value);

   public void requeue(long delay);

   public void requeue(String recipientUri, long delay);

   public void setAllowOutOfCoverageNotifications(boolean value);

   public void delinkAllExcept(List<String> recipientUris);

   public String notifyNext();

   @Deprecated
   public void setDeviceFilter(List<String> filteredDevices);

   public void setDeviceNameFilters(List<String> deviceNameFilters);

   public void setDeviceNameFilters(String delimitedDeviceNameFilters, String delimiter);

   /**
    * Members from here on omit public, which changes nothing since interface methods are
    * implicitly public.
    */
   boolean isEscalatable();

   void setCurrentTeamNotification(TeamNotification value);

   void setCurrentPersonNotificationId(Long value);

   void setNotificationType(String value);

   void setSubscriptionOneWay(String prefixPair, String cleansedProviderPair);
}
