/*
 * Serializable carrier for a voice interaction preview: the chosen device, active voice devices,
 * property values, a person and a language map, all non-null at construction. The two lists are
 * copied on set and exposed as read-only views, while the device, person and map are shared by
 * reference.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.user.PersonDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewVoiceInteractionDTO implements Serializable {
    
    private static final long serialVersionUID = -4551146176575570472L;
	private DeviceDTO selectedDevice = new DeviceDTO();
    private List<DeviceDTO> activeVoiceDevices = new ArrayList<DeviceDTO>();
	private List<PropertyValue> propertyValues = new ArrayList<PropertyValue>();
	private PersonDTO personDto = new PersonDTO.Builder().build();
	private Map<String, String> languages = new HashMap<String, String>();
	
	public DeviceDTO getSelectedDevice() {
		return selectedDevice;
	}
	
	public void setSelectedDevice(DeviceDTO voiceDeviceDTO) {
		this.selectedDevice = voiceDeviceDTO;
	}
	
	public void setActiveVoiceDevices(List<DeviceDTO> activeVoiceDevices) {
		// Copies the caller's list, so later edits to it don't reach this object; a null argument
		// throws.
		this.activeVoiceDevices = new ArrayList<DeviceDTO>(activeVoiceDevices);
	}
	
	public List<DeviceDTO> getActiveVoiceDevices() {
		return Collections.unmodifiableList(activeVoiceDevices);
	}

	
	public List<PropertyValue> getPropertyValues() {
		return Collections.unmodifiableList(propertyValues);
	}
	
	public void setPropertyValues(List<PropertyValue> propertyValues) {
		this.propertyValues = new ArrayList<PropertyValue>(propertyValues);
	}
	
	public PersonDTO getPersonDto() {
		return personDto;
	}
	
	public void setPersonDto(PersonDTO personDto) {
		this.personDto = personDto;
	}

	public Map<String, String> getLanguages() {
		return languages;
	}

	public void setLanguages(Map<String, String> languages) {
		// Merges into the existing map rather than replacing it, so keys from earlier calls remain
		// unless overwritten.
		this.languages.putAll(languages);
	}
}
