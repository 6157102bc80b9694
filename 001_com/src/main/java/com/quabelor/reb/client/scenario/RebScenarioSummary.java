/*
 * Flat serializable record naming a scenario together with the ids and names of its engine, form
 * and external conference, kept as plain values rather than object references. It has no behaviour
 * beyond accessors and a multi-line toString.
 */
package com.quabelor.reb.client.scenario;

import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.io.Serializable;

public class RebScenarioSummary implements Serializable 
{

	private static final long serialVersionUID = 9025229244272840814L;
	
	/**
	 * Ids and their display names are stored side by side and set independently; nothing here
	 * keeps a name in step with its id.
	 */
	private GwtFriendlyUuid rebScenarioId;
	private String rebScenarioName;
	/**
	 * Primitive long ids default to 0 when not set, while the object-typed ids default to null.
	 */
	private long engineId;
	private String engineName;
	private long formId;
	private String formName;
	private GwtFriendlyUuid externalConferenceId;
	private String externalConferenceName;
	
	
	/**
	 * Starts with a newline and the runtime class name, then prints every field as a label and
	 * value on its own line, with unset object fields shown as null.
	 */
	@Override
	public String toString() 
	{	
		final StringBuilder result = new StringBuilder();
	    final String newLine = "\n";
	    result.append(newLine).append(this.getClass().getName()).append(newLine);
	    result.append("rebScenarioId: ").append(rebScenarioId).append(newLine);
	    result.append("rebScenarioName: ").append(rebScenarioName).append(newLine);
	    result.append("engineId: ").append(engineId).append(newLine);
	    result.append("engineName: ").append(engineName).append(newLine);
	    result.append("formId: ").append(formId).append(newLine);
	    result.append("formName: ").append(formName).append(newLine);
	    result.append("externalConferenceId: ").append(externalConferenceId).append(newLine);
	    result.append("externalConferenceName: ").append(externalConferenceName).append(newLine);
	    return result.toString();	
	}	
	
	
	public GwtFriendlyUuid getRebScenarioId() {
		return rebScenarioId;
	}

	public void setRebScenarioId(GwtFriendlyUuid rebScenarioId) {
		this.rebScenarioId = rebScenarioId;
	}

	public String getRebScenarioName() {
		return rebScenarioName;
	}

	public void setRebScenarioName(String rebScenarioName) {
		this.rebScenarioName = rebScenarioName;
	}

	public long getEngineId() {
		return engineId;
	}

	public void setEngineId(long engineId) {
		this.engineId = engineId;
	}

	public String getEngineName() {
		return engineName;
	}

	public void setEngineName(String engineName) {
		this.engineName = engineName;
	}

	public long getFormId() {
		return formId;
	}

	public void setFormId(long formId) {
		this.formId = formId;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public GwtFriendlyUuid getExternalConferenceId() {
		return externalConferenceId;
	}

	public void setExternalConferenceId(GwtFriendlyUuid externalConferenceId) {
		this.externalConferenceId = externalConferenceId;
	}

	public String getExternalConferenceName() {
		return externalConferenceName;
	}

	public void setExternalConferenceName(String externalConferenceName) {
		this.externalConferenceName = externalConferenceName;
	}
}
