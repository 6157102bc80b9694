/*
 * Base contract for recipients: category, id, owning company, and locale date-time formatting from
 * either a String or a long.
 */
package com.mitebex.apex.component.broker.process.scriptObjects;

public interface RecipientScriptObject extends AlarmPointScriptObject
{
   public String getRecipientCategory();

   public String formatDateTimeLocale(String value);

   public String formatDateTimeLocale(long dateTime);

   public long getRecipientId();

   public CompanyScriptObject getCompany();
}
