package com.mitebex.apex.model.messaging;

/**
 * Kinds of owner a voice message can depend on. The constant name is the stored string form.
 */
public enum VoiceMessageDependencyType {
  /**
   * Voice message template for Scenario
   */
  SCENARIO,

  /**
   * Voice messaging definition at Scenario's Event level
   */
  EVENT,

  /**
   * Voice message template for Organization
   */
  ORGANIZATION,

  /**
   * Voice Message for Reb Scenario.
   */
  REBSCENARIO,

  /**
   * Voice Message for Reb Scenario Response choice.
   */
  REB_RESPONSE_CHOICE,
  ;

  @Override
  public String toString() {
    // Returns the bare constant name, so string use matches name() and Enum.valueOf can read it
    // back.
    return getName();
  }

  public String getName() {
    return name();
  }
}
