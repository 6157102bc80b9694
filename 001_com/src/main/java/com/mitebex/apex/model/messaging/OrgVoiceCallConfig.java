/*
 * Bundles voice call settings into four groups: prompting, CPA detection, beep detection and
 * advanced timing. Every field uses a wrapper type, so each one starts as null and can stay null
 * to mean unset. The accessors store and return values without checks, defaults or copying.
 * toString renders every field as name=value text in declaration order.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;

import java.io.Serializable;

public class OrgVoiceCallConfig extends AlarmPointAuditableModelObject implements Serializable {
	private static final long serialVersionUID = 6753636555009900547L;
	//Prompting Config Parameters
	private Long waitBeforeInitialPrompt;
	/**
	 * Like waitBeforeInitialPrompt, these prompting values are nullable Longs; no unit or range is
	 * enforced here.
	 */
	private Long waitAfterPrompt;
	private Long numberOfPrompts;
	
	//CPA Config Parameters
	private Boolean cpaDetectHuman;
	/**
	 * Each CPA flag can be null as well as true or false; code that unboxes one to a primitive
	 * boolean throws NullPointerException when it is null.
	 */
	private Boolean cpaDetectMachine;
	private Boolean cpaDetectBeep;
	private Boolean cpaDetectModem;
	private Boolean cpaDetectFax;
	private Boolean cpaDetectSit;
	/**
	 * These CPA limits are whole-number Longs and, like every other field, may be null.
	 */
	private Long cpaMaxSilence;
	private Long cpaMaxtime;
	private Long cpaRuntime;
	
	// Beep Config Parameters
	private Double beepFrequencyTolerance;
	/**
	 * The beep tolerance, monotonicity and signal-noise values are Doubles so they can hold
	 * fractions, while the beep noise time and count fields are Longs.
	 */
	private Double beepMonotonicity;
	private Long beepMaxNoiseTime;
	private Long beepMaxConsecutiveNoise;
	private Double beepSignalNoiseRatio;
	
	// Advanced Config Parameters
	private Long cpaBeepOnTime;
	/**
	 * The advanced timing values are nullable Longs with no range check.
	 */
	private Long cpaBeepOffTime;
	private Long machineBeepDetectionDelay;
	
	/**
	 * Each getter below returns its field as stored, so it returns null for any value never set.
	 */
	public Long getWaitBeforeInitialPrompt() {
		return waitBeforeInitialPrompt;
	}
	public void setWaitBeforeInitialPrompt(Long waitBeforeInitialPrompt) {
		this.waitBeforeInitialPrompt = waitBeforeInitialPrompt;
	}
	public Long getWaitAfterPrompt() {
		return waitAfterPrompt;
	}
	public void setWaitAfterPrompt(Long waitAfterPrompt) {
		this.waitAfterPrompt = waitAfterPrompt;
	}
	public Long getNumberOfPrompts() {
		return numberOfPrompts;
	}
	public void setNumberOfPrompts(Long numberOfPrompts) {
		this.numberOfPrompts = numberOfPrompts;
	}
	/**
	 * May return null; check for null before using the result as a condition.
	 */
	public Boolean getCpaDetectHuman() {
		return cpaDetectHuman;
	}
	public void setCpaDetectHuman(Boolean cpaDetectHuman) {
		this.cpaDetectHuman = cpaDetectHuman;
	}
	public Boolean getCpaDetectMachine() {
		return cpaDetectMachine;
	}
	public void setCpaDetectMachine(Boolean cpaDetectMachine) {
		this.cpaDetectMachine = cpaDetectMachine;
	}
	public Boolean getCpaDetectBeep() {
		return cpaDetectBeep;
	}
	public void setCpaDetectBeep(Boolean cpaDetectBeep) {
		this.cpaDetectBeep = cpaDetectBeep;
	}
	public Boolean getCpaDetectModem() {
		return cpaDetectModem;
	}
	public void setCpaDetectModem(Boolean cpaDetectModem) {
		this.cpaDetectModem = cpaDetectModem;
	}
	public Boolean getCpaDetectFax() {
		return cpaDetectFax;
	}
	public void setCpaDetectFax(Boolean cpaDetectFax) {
		this.cpaDetectFax = cpaDetectFax;
	}
	public Boolean getCpaDetectSit() {
		return cpaDetectSit;
	}
	public void setCpaDetectSit(Boolean cpaDetectSit) {
		this.cpaDetectSit = cpaDetectSit;
	}
	public Long getCpaMaxSilence() {
		return cpaMaxSilence;
	}
	public void setCpaMaxSilence(Long cpaMaxSilence) {
		this.cpaMaxSilence = cpaMaxSilence;
	}
	public Long getCpaMaxtime() {
		return cpaMaxtime;
	}
	public void setCpaMaxtime(Long cpaMaxtime) {
		this.cpaMaxtime = cpaMaxtime;
	}
	public Long getCpaRuntime() {
		return cpaRuntime;
	}
	public void setCpaRuntime(Long cpaRuntime) {
		this.cpaRuntime = cpaRuntime;
	}
	public Double getBeepFrequencyTolerance() {
		return beepFrequencyTolerance;
	}
	public void setBeepFrequencyTolerance(Double beepFrequencyTolerance) {
		this.beepFrequencyTolerance = beepFrequencyTolerance;
	}
	public Double getBeepMonotonicity() {
		return beepMonotonicity;
	}
	public void setBeepMonotonicity(Double beepMonotonicity) {
		this.beepMonotonicity = beepMonotonicity;
	}
	public Long getBeepMaxNoiseTime() {
		return beepMaxNoiseTime;
	}
	public void setBeepMaxNoiseTime(Long beepMaxNoiseTime) {
		this.beepMaxNoiseTime = beepMaxNoiseTime;
	}
	public Long getBeepMaxConsecutiveNoise() {
		return beepMaxConsecutiveNoise;
	}
	public void setBeepMaxConsecutiveNoise(Long beepMaxConsecutiveNoise) {
		this.beepMaxConsecutiveNoise = beepMaxConsecutiveNoise;
	}
	public Double getBeepSignalNoiseRatio() {
		return beepSignalNoiseRatio;
	}
	public void setBeepSignalNoiseRatio(Double beepSignalNoiseRatio) {
		this.beepSignalNoiseRatio = beepSignalNoiseRatio;
	}
	public Long getCpaBeepOffTime() {
		return cpaBeepOffTime;
	}
	public void setCpaBeepOffTime(Long cpaBeepOffTime) {
		this.cpaBeepOffTime = cpaBeepOffTime;
	}
	public Long getCpaBeepOnTime() {
		return cpaBeepOnTime;
	}
	public void setCpaBeepOnTime(Long cpaBeepOnTime) {
		this.cpaBeepOnTime = cpaBeepOnTime;
	}
	public Long getMachineBeepDetectionDelay() {
		return machineBeepDetectionDelay;
	}
	public void setMachineBeepDetectionDelay(Long machineBeepDetectionDelay) {
		this.machineBeepDetectionDelay = machineBeepDetectionDelay;
	}

	@Override
	public String toString() {
		// Builds one line of comma-separated name=value pairs, and unset fields print as "null",
		// for example "waitBeforeInitialPrompt=5,waitAfterPrompt=null,...". The order follows
		// field declaration order, not the order of the accessors.
		StringBuilder sb = new StringBuilder();
		//Prompting Config Parameters
		sb.append("waitBeforeInitialPrompt=");sb.append(this.waitBeforeInitialPrompt);sb.append(",");
		sb.append("waitAfterPrompt=");sb.append(this.waitAfterPrompt);sb.append(",");
		sb.append("numberOfPrompts=");sb.append(this.numberOfPrompts);sb.append(",");
		//CPA Config Parameters
		sb.append("cpaDetectHuman=");sb.append(this.cpaDetectHuman);sb.append(",");
		sb.append("cpaDetectMachine=");sb.append(this.cpaDetectMachine);sb.append(",");
		sb.append("cpaDetectBeep=");sb.append(this.cpaDetectBeep);sb.append(",");
		sb.append("cpaDetectModem=");sb.append(this.cpaDetectModem);sb.append(",");
		sb.append("cpaDetectFax=");sb.append(this.cpaDetectFax);sb.append(",");
		sb.append("cpaDetectSit=");sb.append(this.cpaDetectSit);sb.append(",");
		sb.append("cpaMaxSilence=");sb.append(this.cpaMaxSilence);sb.append(",");
		sb.append("cpaMaxtime=");sb.append(this.cpaMaxtime);sb.append(",");
		sb.append("cpaRuntime=");sb.append(this.cpaRuntime);sb.append(",");
		// Beep Config Parameters
		sb.append("beepFrequencyTolerance=");sb.append(this.beepFrequencyTolerance);sb.append(",");
		sb.append("beepMonotonicity=");sb.append(this.beepMonotonicity);sb.append(",");
		sb.append("beepMaxNoiseTime=");sb.append(this.beepMaxNoiseTime);sb.append(",");
		sb.append("beepMaxConsecutiveNoise=");sb.append(this.beepMaxConsecutiveNoise);sb.append(",");
		sb.append("beepSignalNoiseRatio=");sb.append(this.beepSignalNoiseRatio);sb.append(",");
		// Advanced Config Parameters
		sb.append("cpaBeepOnTime=");sb.append(this.cpaBeepOnTime);sb.append(",");
		sb.append("cpaBeepOffTime=");sb.append(this.cpaBeepOffTime);sb.append(",");
		// The last pair has no trailing comma.
		sb.append("machineBeepDetectionDelay=");sb.append(this.machineBeepDetectionDelay);
		return sb.toString();
	}
	
	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		// Returns this exact class, so a subclass that does not override this method reports
		// OrgVoiceCallConfig.
		return OrgVoiceCallConfig.class;
	}
}
