package com.quabelor.reb.client.properties.value;

import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.RecordingDTO;
import com.quabelor.reb.client.properties.TextProperty;
import com.quabelor.reb.client.properties.Translation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one text per language, plus an optional recording and its launch flag.
 */
public class TextPropertyValue extends PropertyValue {

	private static final long serialVersionUID = 972606850368094485L;

	private List<Translation> translations;
	/**
	 * Stores the user recording information
	 */
	private RecordingDTO recording;
	/**
	 * Identifies the capture item associated to the property value was launched (<code>true</code>) or not (<code>false</code>)
	 */
	private boolean isRecordingLaunched;

	public TextPropertyValue() {
		super();
	}

	public TextPropertyValue(Property property, List<Translation> translations) {
		super(property);
		this.translations = translations;
	}

	@Override
	public TextProperty getProperty() {
		return (TextProperty) super.getProperty();
	}

	public List<Translation> getValue() {
		return translations;
	}

	public void setValue(List<Translation> value) {
		this.translations = value;
	}

	@Override
	public String getValueAsString() {
		// Relies on the list's toString, so the output format depends on Translation.toString.
		return (translations != null && !translations.isEmpty()) ? translations.toString() : "";
	}

	@Override
	public Map<String, String> getSimpleValue() {
		// Throws if translations is null, unlike getValueAsString, which returns "".
		return getTranslations();
	}

	public Map<String, String> getTranslations() {
		// LinkedHashMap keeps the translation order; a repeated language keeps its position, but
		// the later value replaces the earlier one.
		LinkedHashMap<String, String> result = new LinkedHashMap<>();
		for (Translation translation : getValue()) {
			result.put(translation.getLanguage(), translation.getValue());
		}

		return result;
	}

	/**
	 * Gets the associated recording
	 * 
	 * @return a {@link RecordingDTO} object
	 */
	public RecordingDTO getRecording() {
		return recording;
	}

	/**
	 * Sets the recording launched state
	 * 
	 * @param isRecordingLaunched Flag indicating whether the capture item associated to the property value was launched
	 */
	public void setRecordingLaunched(boolean isRecordingLaunched) {
		this.isRecordingLaunched = isRecordingLaunched;
	}

	/**
	 * Gets the recording launched state
	 * 
	 * @return <code>true</code> if the associated capture item was launched, <code>false</code> is not
	 */
	public boolean isRecordingLaunched() {
		return this.isRecordingLaunched;
	}
	
	/**
	 * Sets the associated recording
	 * 
	 * @param recording a {@link RecordingDTO} object
	 */
	public void setRecording(RecordingDTO recording) {
		this.recording = recording;
	}

	/**
	 * Gets the name of a recording associated with a text property value
	 * 
	 * @return a String object
	 */
	public String getRecordingName(){
		return this.recording != null ? this.recording.getName() : null;
	}
}
