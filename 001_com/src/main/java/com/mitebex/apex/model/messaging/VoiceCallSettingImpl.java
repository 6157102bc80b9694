/*
 * Holds one set of voice dialing and call progress analysis (CPA) settings as a serializable bean
 * behind the VoiceCallSetting interface. The no-argument constructor leaves every boxed field null
 * and callExtension false. The boolean constructor, when given true, fills every field except
 * callExtension from the VoiceCallConstants defaults. Most methods are plain accessors.
 * getCpaEventString turns the enabled detection flags into a comma-separated list of lowercase CPA
 * event names, and toString writes every field out as name=value pairs.
 */
package com.mitebex.apex.model.messaging;

import java.io.Serializable;

public class VoiceCallSettingImpl implements Serializable, VoiceCallSetting {

  /**
   * Fixed serial version: changing it makes instances serialized under the old value fail to
   * deserialize.
   */
  private static final long serialVersionUID = 6753636555009900547L;

  /**
   * Primitive, so it starts false and is the one field the defaulting constructor never assigns;
   * it changes only through setCallExtension.
   */
  private boolean callExtension;
  /**
   * The fields from here on are boxed, so they stay null unless the defaulting constructor or a
   * setter assigns them, and callers reading them must be ready for null.
   */
  private Long waitBeforeInitialPrompt;
  private Long waitAfterPrompt;
  private Long numberOfPrompts;
  private Long waitBeforeExtensionDial;
  private Long waitBeforeExtensionInitPrompt;
  private Long waitAfterExtensionPrompt;
  private Long numberOfExtensionPrompts;
  /**
   * The six detection flags feed getCpaEventString, which treats null the same as false.
   */
  private Boolean cpaDetectHuman;
  private Boolean cpaDetectMachine;
  private Boolean cpaDetectBeep;
  private Boolean cpaDetectModem;
  private Boolean cpaDetectFax;
  private Boolean cpaDetectSit;
  private Long cpaMaxSilence;
  private Long cpaMaxtime;
  private Long cpaRuntime;
  private Double beepFrequencyTolerance;
  private Double beepMonotonicity;
  private Long beepMaxNoiseTime;
  private Long beepMaxConsecutiveNoise;
  private Double beepSignalNoiseRatio;
  private Long cpaBeepOnTime;
  private Long cpaBeepOffTime;
  private Long machineBeepDetectionDelay;

  /**
   * With setValue false this produces exactly what the no-argument constructor does: all boxed
   * fields null. With true it copies shared default constants, so every instance built this way
   * starts with identical values.
   */
  public VoiceCallSettingImpl(boolean setValue) {
    // Delegates to the empty constructor before the optional defaults are applied.
    this();
    if (setValue) {
      waitBeforeInitialPrompt = VoiceCallConstants.DEFAULT_WAIT_BEFORE_PROMPT;
      waitAfterPrompt = VoiceCallConstants.DEFAULT_WAIT_AFTER_PROMPT;
      numberOfPrompts = VoiceCallConstants.DEFAULT_NUM_OF_PROMPTS;
      waitBeforeExtensionDial = VoiceCallConstants.DEFAULT_WAIT_BEFORE_EXTENSION_DIAL;
      waitBeforeExtensionInitPrompt = VoiceCallConstants.DEFAULT_WAIT_BEFORE_EXTENSION_PROMPT;
      // Takes the same default as waitAfterPrompt; there is no separate extension-specific
      // constant for this value.
      waitAfterExtensionPrompt = VoiceCallConstants.DEFAULT_WAIT_AFTER_PROMPT;
      numberOfExtensionPrompts = VoiceCallConstants.DEFAULT_NUM_OF_EXTENSION_PROMPTS;
      // All six detection flags share one default constant, so they start either all enabled or
      // all disabled.
      cpaDetectHuman = VoiceCallConstants.DEFAULT_CPA_DETECTION;
      cpaDetectMachine = VoiceCallConstants.DEFAULT_CPA_DETECTION;
      cpaDetectBeep = VoiceCallConstants.DEFAULT_CPA_DETECTION;
      cpaDetectModem = VoiceCallConstants.DEFAULT_CPA_DETECTION;
      cpaDetectFax = VoiceCallConstants.DEFAULT_CPA_DETECTION;
      cpaDetectSit = VoiceCallConstants.DEFAULT_CPA_DETECTION;
      cpaMaxSilence = VoiceCallConstants.DEFAULT_CPA_MAX_SILENCE;
      cpaMaxtime = VoiceCallConstants.DEFAULT_CPA_MAXTIME;
      cpaRuntime = VoiceCallConstants.DEFAULT_CPA_RUNTIME;
      beepFrequencyTolerance = VoiceCallConstants.DEFAULT_BEEP_FREQ_TOLERANCE;
      beepMonotonicity = VoiceCallConstants.DEFAULT_BEEP_MONOTONICITY;
      beepMaxNoiseTime = VoiceCallConstants.DEFAULT_BEEP_MAX_NOISE_TIME;
      beepMaxConsecutiveNoise = VoiceCallConstants.DEFAULT_BEEP_MAX_CONSEQ_NOISE;
      beepSignalNoiseRatio = VoiceCallConstants.DEFAULT_BEEP_SIGNAL_NOISE_RATIO;
      cpaBeepOnTime = VoiceCallConstants.DEFAULT_CPA_BEEP_ONTIME;
      cpaBeepOffTime = VoiceCallConstants.DEFAULT_CPA_BEEP_OFFTIME;
      machineBeepDetectionDelay = VoiceCallConstants.DEFAULT_MACHINE_BEEP_DETECTION_DELAY;
    }
  }

  public VoiceCallSettingImpl() {}

  @Override
  public boolean isCallExtension() {
    return callExtension;
  }

  @Override
  public void setCallExtension(boolean callExtension) {
    this.callExtension = callExtension;
  }

  @Override
  public Long getWaitBeforeInitialPrompt() {
    return waitBeforeInitialPrompt;
  }

  @Override
  public void setWaitBeforeInitialPrompt(Long waitBeforeInitialPrompt) {
    this.waitBeforeInitialPrompt = waitBeforeInitialPrompt;
  }

  @Override
  public Long getWaitAfterPrompt() {
    return waitAfterPrompt;
  }

  @Override
  public void setWaitAfterPrompt(Long waitAfterPrompt) {
    this.waitAfterPrompt = waitAfterPrompt;
  }

  @Override
  public Long getNumberOfPrompts() {
    return numberOfPrompts;
  }

  @Override
  public void setNumberOfPrompts(Long numberOfPrompts) {
    this.numberOfPrompts = numberOfPrompts;
  }

  @Override
  public Long getWaitBeforeExtensionDial() {
    return waitBeforeExtensionDial;
  }

  @Override
  public void setWaitBeforeExtensionDial(Long waitBeforeExtensionDial) {
    this.waitBeforeExtensionDial = waitBeforeExtensionDial;
  }

  @Override
  public Long getWaitBeforeExtensionInitPrompt() {
    return waitBeforeExtensionInitPrompt;
  }

  @Override
  public void setWaitBeforeExtensionInitPrompt(Long waitBeforeExtensionInitPrompt) {
    this.waitBeforeExtensionInitPrompt = waitBeforeExtensionInitPrompt;
  }

  @Override
  public Long getWaitAfterExtensionPrompt() {
    return waitAfterExtensionPrompt;
  }

  @Override
  public void setWaitAfterExtensionPrompt(Long waitAfterExtensionPrompt) {
    this.waitAfterExtensionPrompt = waitAfterExtensionPrompt;
  }

  @Override
  public Long getNumberOfExtensionPrompts() {
    return numberOfExtensionPrompts;
  }

  @Override
  public void setNumberOfExtensionPrompts(Long numberOfExtensionPrompts) {
    this.numberOfExtensionPrompts = numberOfExtensionPrompts;
  }

  @Override
  public String getCpaEventString(boolean forExtension) {
    StringBuilder sb = new StringBuilder();
    // Boolean.TRUE.equals is null-safe, so a flag that was never set is skipped rather than
    // throwing on unboxing.
    if (Boolean.TRUE.equals(getCpaDetectHuman())) {
      sb.append(VoiceCallConstants.CPAEvent.HUMAN.name().toLowerCase()).append(',');
    }
    // Machine events are left out entirely when building for an extension, even if
    // cpaDetectMachine is true. When included, one flag adds two names, giving
    // "machine,machinedetected".
    if (!forExtension && Boolean.TRUE.equals(getCpaDetectMachine())) {
      sb.append(VoiceCallConstants.CPAEvent.MACHINE.name().toLowerCase()).append(',');
      sb.append(VoiceCallConstants.CPAEvent.MACHINEDETECTED.name().toLowerCase()).append(',');
    }
    if (Boolean.TRUE.equals(getCpaDetectBeep())) {
      // A beep flag likewise contributes two names, in the order "beepdetected,beep". Appending
      // the string "," gives the same result as the char ',' used elsewhere.
      sb.append(VoiceCallConstants.CPAEvent.BEEPDETECTED.name().toLowerCase()).append(",");
      sb.append(VoiceCallConstants.CPAEvent.BEEP.name().toLowerCase()).append(',');
    }
    if (Boolean.TRUE.equals(getCpaDetectModem())) {
      sb.append(VoiceCallConstants.CPAEvent.MODEM.name().toLowerCase()).append(',');
    }
    if (Boolean.TRUE.equals(getCpaDetectFax())) {
      sb.append(VoiceCallConstants.CPAEvent.FAXTONE.name().toLowerCase()).append(',');
    }
    if (Boolean.TRUE.equals(getCpaDetectSit())) {
      sb.append(VoiceCallConstants.CPAEvent.SIT.name().toLowerCase()).append(',');
    }

    // Without this guard the substring below would be called with an end index of -1 and throw
    // StringIndexOutOfBoundsException.
    if (sb.length() == 0) {
      return "";
    }
    // Every branch ends with a comma, so dropping the last character removes exactly the trailing
    // separator.
    return sb.substring(0, sb.length() - 1);
  }

  @Override
  public Boolean getCpaDetectHuman() {
    return cpaDetectHuman;
  }

  @Override
  public void setCpaDetectHuman(Boolean cpaDetectHuman) {
    this.cpaDetectHuman = cpaDetectHuman;
  }

  @Override
  public Boolean getCpaDetectMachine() {
    return cpaDetectMachine;
  }

  @Override
  public void setCpaDetectMachine(Boolean cpaDetectMachine) {
    this.cpaDetectMachine = cpaDetectMachine;
  }

  @Override
  public Boolean getCpaDetectBeep() {
    return cpaDetectBeep;
  }

  @Override
  public void setCpaDetectBeep(Boolean cpaDetectBeep) {
    this.cpaDetectBeep = cpaDetectBeep;
  }

  @Override
  public Boolean getCpaDetectModem() {
    return cpaDetectModem;
  }

  @Override
  public void setCpaDetectModem(Boolean cpaDetectModem) {
    this.cpaDetectModem = cpaDetectModem;
  }

  @Override
  public Boolean getCpaDetectFax() {
    return cpaDetectFax;
  }

  @Override
  public void setCpaDetectFax(Boolean cpaDetectFax) {
    this.cpaDetectFax = cpaDetectFax;
  }

  @Override
  public Boolean getCpaDetectSit() {
    return cpaDetectSit;
  }

  @Override
  public void setCpaDetectSit(Boolean cpaDetectSit) {
    this.cpaDetectSit = cpaDetectSit;
  }

  /**
   * The numeric CPA and beep values below are stored and returned unchanged. No range or null
   * checks are made here, and their units are not fixed by this class.
   */
  @Override
  public Long getCpaMaxSilence() {
    return cpaMaxSilence;
  }

  @Override
  public void setCpaMaxSilence(Long cpaMaxSilence) {
    this.cpaMaxSilence = cpaMaxSilence;
  }

  @Override
  public Long getCpaMaxtime() {
    return cpaMaxtime;
  }

  @Override
  public void setCpaMaxtime(Long cpaMaxtime) {
    this.cpaMaxtime = cpaMaxtime;
  }

  @Override
  public Long getCpaRuntime() {
    return cpaRuntime;
  }

  @Override
  public void setCpaRuntime(Long cpaRuntime) {
    this.cpaRuntime = cpaRuntime;
  }

  @Override
  public Double getBeepFrequencyTolerance() {
    return beepFrequencyTolerance;
  }

  @Override
  public void setBeepFrequencyTolerance(Double beepFrequencyTolerance) {
    this.beepFrequencyTolerance = beepFrequencyTolerance;
  }

  @Override
  public Double getBeepMonotonicity() {
    return beepMonotonicity;
  }

  @Override
  public void setBeepMonotonicity(Double beepMonotonicity) {
    this.beepMonotonicity = beepMonotonicity;
  }

  @Override
  public Long getBeepMaxNoiseTime() {
    return beepMaxNoiseTime;
  }

  @Override
  public void setBeepMaxNoiseTime(Long beepMaxNoiseTime) {
    this.beepMaxNoiseTime = beepMaxNoiseTime;
  }

  @Override
  public Long getBeepMaxConsecutiveNoise() {
    return beepMaxConsecutiveNoise;
  }

  @Override
  public void setBeepMaxConsecutiveNoise(Long beepMaxConsecutiveNoise) {
    this.beepMaxConsecutiveNoise = beepMaxConsecutiveNoise;
  }

  @Override
  public Double getBeepSignalNoiseRatio() {
    return beepSignalNoiseRatio;
  }

  @Override
  public void setBeepSignalNoiseRatio(Double beepSignalNoiseRatio) {
    this.beepSignalNoiseRatio = beepSignalNoiseRatio;
  }

  @Override
  public Long getCpaBeepOffTime() {
    return cpaBeepOffTime;
  }

  @Override
  public void setCpaBeepOffTime(Long cpaBeepOffTime) {
    this.cpaBeepOffTime = cpaBeepOffTime;
  }

  @Override
  public Long getCpaBeepOnTime() {
    return cpaBeepOnTime;
  }

  @Override
  public void setCpaBeepOnTime(Long cpaBeepOnTime) {
    this.cpaBeepOnTime = cpaBeepOnTime;
  }

  @Override
  public Long getMachineBeepDetectionDelay() {
    return machineBeepDetectionDelay;
  }

  @Override
  public void setMachineBeepDetectionDelay(Long machineBeepDetectionDelay) {
    this.machineBeepDetectionDelay = machineBeepDetectionDelay;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    sb.append("callExtension=").append(callExtension);
    sb.append(",waitBeforeInitialPrompt=").append(waitBeforeInitialPrompt);
    sb.append(",waitAfterPrompt=").append(waitAfterPrompt);
    sb.append(",numberOfPrompts=").append(numberOfPrompts);
    sb.append(",waitBeforeExtensionDial=").append(waitBeforeExtensionDial);
    sb.append(",waitBeforeExtensionInitPrompt=").append(waitBeforeExtensionInitPrompt);
    sb.append(",waitAfterExtensionPrompt=").append(waitAfterExtensionPrompt);
    sb.append(",numberOfExtensionPrompts=").append(numberOfExtensionPrompts);
    sb.append(",cpaDetectHuman=").append(cpaDetectHuman);
    sb.append(",cpaDetectMachine=").append(cpaDetectMachine);
    sb.append(",cpaDetectBeep=").append(cpaDetectBeep);
    sb.append(",cpaDetectModem=").append(cpaDetectModem);
    sb.append(",cpaDetectFax=").append(cpaDetectFax);
    sb.append(",cpaDetectSit=").append(cpaDetectSit);
    sb.append(",cpaMaxSilence=").append(cpaMaxSilence);
    sb.append(",cpaMaxtime=").append(cpaMaxtime);
    sb.append(",cpaRuntime=").append(cpaRuntime);
    sb.append(",beepFrequencyTolerance=").append(beepFrequencyTolerance);
    sb.append(",beepMonotonicity=").append(beepMonotonicity);
    sb.append(",beepMaxNoiseTime=").append(beepMaxNoiseTime);
    sb.append(",beepMaxConsecutiveNoise=").append(beepMaxConsecutiveNoise);
    sb.append(",beepSignalNoiseRatio=").append(beepSignalNoiseRatio);
    sb.append(",cpaBeepOnTime=").append(cpaBeepOnTime);
    sb.append(",cpaBeepOffTime=").append(cpaBeepOffTime);
    sb.append(",machineBeepDetectionDelay=").append(machineBeepDetectionDelay);

    return sb.toString();
  }
}
