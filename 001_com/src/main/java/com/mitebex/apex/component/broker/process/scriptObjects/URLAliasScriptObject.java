/*
 * Configures a URL alias through setters for target, host, timeout, parameters, backing service
 * and context path; activate is the only member returning a result.
 */
package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.apex.services.alias.URLAliasService;

public interface URLAliasScriptObject extends AlarmPointScriptObject
{
   public void setTarget(String value);

   public void setHost(String value);

   public void setTimeout(int value);

   public void setParameter(String key, String value);

   public String activate();

   public void setUrlAliasService(URLAliasService urlAliasService);

   public void setUrlAliasContextPath(String urlAliasContextPath);
}
