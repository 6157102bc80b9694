/*
 * Session-level contract for an interactive user: an authentication flag, notification ids overall
 * or per device, content lookup with or without responses, responding and reporting, and a status
 * drawn from UserSessionStatus. Unlike the sibling script objects it does not extend
 * AlarmPointScriptObject.
 */
package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.foundation.interpreter.invoqscript.InterpreterAccessable;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterFactory;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

import java.util.List;

public interface UserSessionScriptObject
{
   boolean isAuthenticated();

   void setAuthenticated(boolean value);

   List<Long> getNotifications();

   List<Long> getNotifications(String deviceUri);

   ScriptObject getNotificationContent(Long notificationId);

   boolean reportFailure(long fGetRecipientId, String sNotificationId);

   /**
    * Notification ids are passed as String here but as Long or long elsewhere in this interface;
    * the third overload adds okIfAlreadyHandled.
    */
   boolean respondToNotification(long value, String notificationId);

   boolean respondToNotification(long value, String notificationId, boolean okIfAlreadyHandled);

   String getUserTargetName();

   void setUserTargetName(String value);

   List<String> getUserPermissions();

   boolean reportInteraction(long sNotificationId);

   void setSessionDeviceId(Long sessionDeviceId);

   UserSessionStatus getStatus();

   void setStatus(UserSessionStatus status);

   void setNotificationId(long value);

   ScriptInterpreterFactory getInvoqScriptFactory();

   void setInvoqScriptFactory(ScriptInterpreterFactory factory);

   @InterpreterAccessable
   boolean isAuthenticationBypassedOnOutbound(Long notificationId);

   ScriptObject getNotificationContentWithNoResponse(Long notificationId);

   String getUserLastResponse(Long notificationId);

   String getUserLastResponse(Long notificationId, String sessionDeviceId);
}
