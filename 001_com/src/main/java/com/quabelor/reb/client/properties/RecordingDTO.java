package com.quabelor.reb.client.properties;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Wrapper class for a REB recording.
 */
public class RecordingDTO implements Serializable  {

  private static final long serialVersionUID = 5104423717974607711L;

  private Long id;
  private String name;
  private String description;
  private Set<String> translations;
  private boolean runtime;
  private String origPhrase;

  /**
   * Zero-arg constructor
   */
  public RecordingDTO() {
    // Never null, so setTranslations and hasTranslation need no null checks on this field.
    translations = new HashSet<String>();
    runtime = false;
    origPhrase = null;
  }
  
  public Long getId() {
    return id;
  }
  
  public void setId(Long theId) {
    id = theId;
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String theName) {
    name = theName;
  }
  
  public String getDescription() {
    return description;
  }

  public void setDescription(String theDescription) {
    description = theDescription;
  }
  
  public Set<String> getTranslations() {
    // Returns a copy, so callers can't change the stored set.
    return new HashSet<String>(translations);
  }
  
  public void setTranslations(Set<String> theTranslations) {
    // Copies into the existing set; a null argument throws after the set is already cleared.
    translations.clear();
    translations.addAll(theTranslations);
  }
  
  public boolean hasTranslation(String languageCode) {
    return translations.contains(languageCode);
  }
  
  /**
   * Sets and indicator of whether this is a runtime-generated recording
   * as opposed to one added by the user.
   * @param runtime - true if this is a runtime-generated recording, false otherwise
   */
  public void setRuntime(boolean runtime) {
    this.runtime = runtime;
  }
  
  /**
   * Indicates whether this is a runtime-generated recording
   * as opposed to one added by the user.
   * @return - true if this is a runtime-generated recording, false otherwise
   */
  public boolean isRuntime() {
    return runtime;
  }
  
  /**
   * Gets the original text used to create this runtime-generated recording.
   * @return the original text used to create this recording
   */
  public String getOrigPhrase() {
    return origPhrase;
  }

  /**
   * Sets the original text used to create this runtime-generated recording
   * @param text - the original text to store
   */
  public void setOrigPhrase(String text) {
    origPhrase = text;
  }

}
