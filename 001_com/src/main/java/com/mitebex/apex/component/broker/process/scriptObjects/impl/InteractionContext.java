/*
 * Mutable holder linking a notification id to its script object proxies, notification commodity
 * and script package version.
 */
package com.mitebex.apex.component.broker.process.scriptObjects.impl;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.foundation.interpreter.invoqscript.persistance.ScriptObjectProxy;

import java.util.ArrayList;
import java.util.List;

public class InteractionContext extends AlarmPointObject
{
   /**
    * Stays 0 until setNotificationId is called.
    */
   private long notificationId;

   /**
    * Null until first read; getScriptObjectProxies creates it on demand.
    */
   private List<ScriptObjectProxy> scriptObjectProxies;

   private NotificationCommodity notificationCommodity;

   private ScriptPackageVersion scriptPackageVersion;

   public NotificationCommodity getNotificationCommodity()
   {
      return notificationCommodity;
   }

   public void setNotificationCommodity(NotificationCommodity value)
   {
      notificationCommodity = value;
   }

   public void addScriptObjectProxy(ScriptObjectProxy scriptObjectProxy)
   {
      // Goes through the getter, so the first add creates the list instead of failing on null.
      getScriptObjectProxies().add(scriptObjectProxy);
   }

   /**
    * Returns the live list, not a copy, so edits by callers change this context directly.
    */
   public List<ScriptObjectProxy> getScriptObjectProxies()
   {
      if (this.scriptObjectProxies == null)
      {
         this.scriptObjectProxies = new ArrayList<>();
      }
      return this.scriptObjectProxies;
   }

   /**
    * Stores the given list as is; passing null makes the next get start a fresh empty list.
    */
   public void setScriptObjectProxies(List<ScriptObjectProxy> value)
   {
      this.scriptObjectProxies = value;
   }

   public ScriptPackageVersion getScriptPackageVersion()
   {
      return scriptPackageVersion;
   }

   public void setScriptPackageVersion(ScriptPackageVersion value)
   {
      this.scriptPackageVersion = value;
   }

   public long getNotificationId()
   {
      return notificationId;
   }

   public void setNotificationId(long value)
   {
      notificationId = value;
   }

}
