package com.mitebex.apex.model.messaging;

import java.io.Serializable;

/**
 * Settings for one voice call: prompt timing and counts, extension dialling, which CPA results to
 * detect, and beep detection tuning.
 */
public interface VoiceCallSetting extends Serializable {

    /**
     * These defaults mirror VoiceCallConstants except CPA max silence, which is 800 here but 1500
     * there.
     */
    public static final Long DEFAULT_WAIT_BEFORE_EXTENSION_DIAL = new Long(
            1 * 1000);

    public static final Long DEFAULT_WAIT_BEFORE_PROMPT = new Long(2 * 1000);

    public static final Long DEFAULT_WAIT_BEFORE_EXTENSION_PROMPT = new Long(
            3 * 1000);

    public static final Long DEFAULT_WAIT_AFTER_PROMPT = new Long(3 * 1000);

    public static final Long DEFAULT_NUM_OF_PROMPTS = new Long(1 * 2);

    public static final Long DEFAULT_NUM_OF_EXTENSION_PROMPTS = new Long(1 * 1);

    public static final Boolean DEFAULT_CPA_DETECTION = Boolean.TRUE;

    /**
     * 800 ms here, while VoiceCallConstants uses 1500 for the same name.
     */
    public static final Long DEFAULT_CPA_MAX_SILENCE = new Long(800);

    public static final Long DEFAULT_CPA_MAXTIME = new Long(4200);

    public static final Long DEFAULT_CPA_RUNTIME = new Long(20000);

    public static final Double DEFAULT_BEEP_FREQ_TOLERANCE = 1.05;

    public static final Double DEFAULT_BEEP_MONOTONICITY = 0.9;

    public static final Long DEFAULT_BEEP_MAX_NOISE_TIME = new Long(96);

    public static final Long DEFAULT_BEEP_MAX_CONSEQ_NOISE = new Long(48);

    public static final Double DEFAULT_BEEP_SIGNAL_NOISE_RATIO = 0.9;

    /**
     * Prompt counts range from 1 to 10.
     */
    public static final Long MAXIMUM_NUMBER_OF_PROMPTS = new Long(10);

    public static final Long MINIMUM_NUMBER_OF_PROMPTS = new Long(1);

    // Time in milliseconds
    public static final Long MAX_PROMPT_DELAY = new Long(60 * 1000);

    public static final Long MIN_PROMPT_DELAY = new Long(0);

    /**
     * Whether an extension is dialled after the call connects; the extension timing and prompt
     * settings below apply to that stage.
     */
    public abstract boolean isCallExtension();

    public abstract void setCallExtension(boolean callExtension);

    public abstract Long getWaitBeforeInitialPrompt();

    public abstract void setWaitBeforeInitialPrompt(Long waitBeforeInitialPrompt);

    public abstract Long getWaitAfterPrompt();

    public abstract void setWaitAfterPrompt(Long waitAfterPrompt);

    public abstract Long getNumberOfPrompts();

    public abstract void setNumberOfPrompts(Long numberOfPrompts);

    public abstract Long getWaitBeforeExtensionDial();

    public abstract void setWaitBeforeExtensionDial(Long waitBeforeExtensionDial);

    public abstract Long getWaitBeforeExtensionInitPrompt();

    public abstract void setWaitBeforeExtensionInitPrompt(
            Long waitBeforeExtensionInitPrompt);

    public abstract Long getWaitAfterExtensionPrompt();

    public abstract void setWaitAfterExtensionPrompt(
            Long waitAfterExtensionPrompt);

    public abstract Long getNumberOfExtensionPrompts();

    public abstract void setNumberOfExtensionPrompts(
            Long numberOfExtensionPrompts);

    /**
     * Builds the CPA event text for the initial stage or the extension stage, as selected by the
     * flag.
     */
    public abstract String getCpaEventString(boolean isInitial);

    /**
     * @return the human
     */
    public abstract Boolean getCpaDetectHuman();

    /**
     * @param detectHuman
     *            the human to set
     */
    public abstract void setCpaDetectHuman(Boolean detectHuman);

    /**
     * @return the machine
     */
    public abstract Boolean getCpaDetectMachine();

    /**
     * @param detectMachine
     *            the machine to set
     */
    public abstract void setCpaDetectMachine(Boolean detectMachine);

    /**
     * @return the beep
     */
    public abstract Boolean getCpaDetectBeep();

    /**
     * @param detectBeep
     */
    public abstract void setCpaDetectBeep(Boolean detectBeep);

    /**
     * @return the modem
     */
    public abstract Boolean getCpaDetectModem();

    /**
     * @param detectModem
     *            the modem to set
     */
    public abstract void setCpaDetectModem(Boolean detectModem);

    /**
     * @return the fax
     */
    public abstract Boolean getCpaDetectFax();

    /**
     * @param detectFax
     *            the fax to set
     */
    public abstract void setCpaDetectFax(Boolean detectFax);

    /**
     * @return the detectSit
     */
    public abstract Boolean getCpaDetectSit();

    /**
     * @param detectSit
     *            the detectSit to set
     */
    public abstract void setCpaDetectSit(Boolean detectSit);

    /**
     * @return the maxSilence
     */
    public abstract Long getCpaMaxSilence();

    /**
     * @param maxSilence
     *            the maxSilence to set
     */
    public abstract void setCpaMaxSilence(Long maxSilence);

    /**
     * @return the cpaMaxtime
     */
    public abstract Long getCpaMaxtime();

    /**
     * @param cpaMaxtime
     *            the cpaMaxtime to set
     */
    public abstract void setCpaMaxtime(Long cpaMaxtime);

    /**
     * @return the runtime
     */
    public abstract Long getCpaRuntime();

    /**
     * @param runtime
     *            the runtime to set
     */
    public abstract void setCpaRuntime(Long runtime);

    /**
     * @return the beepFrequencyTolerance
     */
    public abstract Double getBeepFrequencyTolerance();

    /**
     * @param beepFrequencyTolerance
     *            the beepFrequencyTolerance to set
     */
    public abstract void setBeepFrequencyTolerance(
            Double beepFrequencyTolerance);

    /**
     * @return the beepMonotonicity
     */
    public abstract Double getBeepMonotonicity();

    /**
     * @param beepMonotonicity
     *            the beepMonotonicity to set
     */
    public abstract void setBeepMonotonicity(Double beepMonotonicity);

    /**
     * @return the beepMaxNoiseTime
     */
    public abstract Long getBeepMaxNoiseTime();

    /**
     * @param beepMaxNoiseTime
     *            the beepMaxNoiseTime to set
     */
    public abstract void setBeepMaxNoiseTime(Long beepMaxNoiseTime);

    /**
     * @return the beepMaxConsecutiveNoise
     */
    public abstract Long getBeepMaxConsecutiveNoise();

    /**
     * @param beepMaxConsecutiveNoise
     *            the beepMaxConsecutiveNoise to set
     */
    public abstract void setBeepMaxConsecutiveNoise(
            Long beepMaxConsecutiveNoise);

    /**
     * @return the beepSignalNoiseRatio
     */
    public abstract Double getBeepSignalNoiseRatio();

    /**
     * @param beepSignalNoiseRatio
     *            the beepSignalNoiseRatio to set
     */
    public abstract void setBeepSignalNoiseRatio(Double beepSignalNoiseRatio);

    /**
     * @return the cpaBeepOnTime
     */
    public abstract Long getCpaBeepOnTime();

    /**
     * @param cpaBeepOnTime
     *            the cpaBeepOnTime to set
     */
    public abstract void setCpaBeepOnTime(Long cpaBeepOnTime);

    /**
     * @return the cpaBeepOffTime
     */
    public abstract Long getCpaBeepOffTime();

    /**
     * @param cpaBeepOffTime
     *            the cpaBeepOffTime to set
     */
    public abstract void setCpaBeepOffTime(Long cpaBeepOffTime);

    /**
     * @return the machineBeepDetectionDelay
     */
    public abstract Long getMachineBeepDetectionDelay();

    /**
     * @param machineBeepDetectionDelay
     *            the machineBeepDetectionDelay to set
     */
    public abstract void setMachineBeepDetectionDelay(
            Long machineBeepDetectionDelay);

}
