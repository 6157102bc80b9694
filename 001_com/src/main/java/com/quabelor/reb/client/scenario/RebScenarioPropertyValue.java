/*
 * Holds the value of one scenario property, identified by propertyId, in separate slots for a
 * boolean, a number, a hierarchy string, a set of value items, a recording phrase and a set of
 * translations. RebScenario.getScenarioPropertyValue finds an instance by matching propertyId.
 */
package com.quabelor.reb.client.scenario;

import com.quabelor.reb.helper.AbstractModelWithUuid;

import java.util.Set;

public class RebScenarioPropertyValue extends AbstractModelWithUuid 
{

	private static final long serialVersionUID = 1L;

	/**
	 * Key used when a scenario looks up this value; nothing here enforces that it is unique within
	 * a scenario's set.
	 */
	private long propertyId;
	
	private Boolean valueBoolean;
	private Long valueNumber;
	private String hierarchyValue;
	private Set<RebScenarioValueItem> listValues;
	private String recordingPhrase;
	private Set<RebScenarioTranslation> listTranslations;
	
	public RebScenarioPropertyValue(){
	}
	
	/**
	 * Fills the scalar slots only; listValues and listTranslations stay null until their setters
	 * are called, so code reading those sets must allow for null.
	 */
	public RebScenarioPropertyValue(long propertyId, Boolean valueBoolean, Long valueNumber, String hierarchyValue, String recordingPhrase)
	{
		this.propertyId = propertyId;
		this.valueBoolean = valueBoolean;
		this.valueNumber = valueNumber;
		this.hierarchyValue = hierarchyValue;
		this.recordingPhrase = recordingPhrase;
	}
	
	public Boolean getValueBoolean() {
		return valueBoolean;
	}
	
	public void setValueBoolean(Boolean valueBoolean) {
		this.valueBoolean = valueBoolean;
	}
	
	public Long getValueNumber() {
		return valueNumber;
	}
	
	public void setValueNumber(Long valueNumber) {
		this.valueNumber = valueNumber;
	}
	
	public String getHierarchyValue() {
		return hierarchyValue;
	}
	
	public void setHierarchyValue(String hierarchyValue) {
		this.hierarchyValue = hierarchyValue;
	}
	
	public Set<RebScenarioValueItem> getListValues() {
		return listValues;
	}
	
	public void setListValues(Set<RebScenarioValueItem> listValues) {
		this.listValues = listValues;
	}
	
	public long getPropertyId() {
		return propertyId;
	}
	
	public void setPropertyId(long propertyId) {
		this.propertyId = propertyId;
	}
	
	public String getRecordingPhrase() {
		return recordingPhrase;
	}
	
	public void setRecordingPhrase(String recordingPhrase) {
		this.recordingPhrase = recordingPhrase;
	}
	
	public Set<RebScenarioTranslation> getListTranslations() {
		return listTranslations;
	}
	
	public void setListTranslations(Set<RebScenarioTranslation> listTranslations) {
		this.listTranslations = listTranslations;
	}

}
