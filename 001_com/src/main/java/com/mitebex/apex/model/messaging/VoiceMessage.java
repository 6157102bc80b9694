/*
 * Describes a cacheable voice message: a phrase with a language and domain, owned by an
 * organization id, and tied to a dependency identified by a type string and id.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.foundation.type.Cacheable;

public interface VoiceMessage extends Cacheable {
  long getId();

  void setId(long id);

  String getPhrase();

  void setPhrase(String phrase);

  long getOrgId();

  void setOrgId(long orgId);

  String getDomain();

  void setDomain(String domain);

  String getLanguage();

  void setLanguage(String language);

  String getDependencyType();

  void setDependencyType(String dependencyType);

  long getDependencyId();

  void setDependencyId(long dependencyId);
}
