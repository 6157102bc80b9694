/*
 * Extends the recipient contract with person-only operations: fast-access menus and scenarios,
 * active-scenario lookup and halting, reporting and voicemail reporting tied to a notification id,
 * custom field reads, and accessors for the service objects an implementation works through.
 * Values handed back to scripts are ScriptVariable rather than plain Java types.
 */
package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.apex.services.IntegrationManagementService;
import com.mitebex.apex.services.ReportService;
import com.mitebex.apex.services.messaging.EnhancedMessageService;
import com.mitebex.apex.services.messaging.ScenarioService;
import com.mitebex.apex.services.node.EventService;
import com.mitebex.apex.services.node.NotificationService;
import com.mitebex.apex.services.node.RecipientService;
import com.mitebex.apex.services.view.AuditService;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;
import com.mitebex.foundation.security.SymmetricCipherException;

public interface PersonScriptObject extends RecipientScriptObject
{
   @Override
   public String getRecipientCategory();

   public boolean hasFastAccessMenu();

   public ScriptVariable getFastAccessMenuItems();

   public boolean hasActiveScenarios();

   public ScriptVariable getActiveScenarioMsgIds();

   public ScriptVariable getActiveScenarioMsgDetails(ScriptVariable value);

   public boolean launchFastAccessScenario(ScriptVariable fastAccessKey);

   public void haltActiveScenario(ScriptVariable scenarioMsgId);

   public boolean hasPhoneCredentials();

   public ScriptVariable getAccessibleIntegrationServices(String type);

   /**
    * The person service is the only service with a setter here; the others are exposed through
    * getters alone.
    */
   public void setPersonService(PersonService value);

   /**
    * Deprecated; the overload below also takes the notification id.
    */
   @Deprecated
   public boolean report(String value);

   public boolean report(String value, long notificationId);

   public boolean reportVoicemail(String messageId, long notificationId);

   /**
    * Both custom-field reads declare SymmetricCipherException, and the second overload adds a
    * decrypted flag.
    */
   public ScriptVariable getCustomFieldValue(String value) throws SymmetricCipherException;

   public ScriptVariable getCustomFieldValue(String customFieldName, boolean decrypted) throws SymmetricCipherException;

   public AuditService getAuditService();

   public NotificationService getNotificationService();

   public PersonService getPersonService();

   public ScenarioService getScenarioService();

   public IntegrationManagementService getIntegrationManagementService();

   public EnhancedMessageService getEnhancedMessageService();

   public ReportService getReportService();

   public EventService getEventService();

   public boolean isNoAccessUser();

   public RecipientService getRecipientService();
}
