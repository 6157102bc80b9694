/*
 * Gives scripts a subscription's notification, its recipient list and its content.
 */
package com.mitebex.apex.component.broker.process.scriptObjects;

import java.util.List;

public interface SubscriptionScriptObject extends AlarmPointScriptObject
{
   public NotificationScriptObject notification();

   public List<String> getRecipients();

   public ContentScriptObject content();
}
