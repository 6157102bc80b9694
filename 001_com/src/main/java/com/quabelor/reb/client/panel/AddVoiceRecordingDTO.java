/*
 * Carries the state of an add-voice-recording form between screens as a serializable bean: the
 * user's name, description, chosen language and device, text prompt and recording source, plus the
 * option lists the form offers. The class holds values and does no validation of its own; every
 * accessor reads or writes a single field.
 */
package com.quabelor.reb.client.panel;

import java.io.Serializable;
import java.util.List;

public class AddVoiceRecordingDTO implements Serializable {

    private static final long serialVersionUID = 5104423717537289127L;

    private String name;
    private String description;
    /**
     * Starts as "applications" and keeps that value unless setEventDomain replaces it.
     */
    private String eventDomain = "applications";
    private String selectedLanguage;
    private DeviceDTO selectedDevice;
    /**
     * These two option lists are read and written through getLanguages/setLanguages and
     * getActiveVoiceDevices/setActiveVoiceDevices, whose names do not match the field names.
     */
    private List<String> languageOptions;
    private List<DeviceDTO> activeVoiceDeviceOptions;
    private boolean runtime;
    private String textPrompt;
    private RecordingSource recordingSource;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEventDomain() {
        return eventDomain;
    }

    public void setEventDomain(String eventDomain) {
        this.eventDomain = eventDomain;
    }

    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    public void setSelectedLanguage(String selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    public DeviceDTO getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(DeviceDTO selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    /**
     * Returns the stored list itself, so changes by the caller show up in this DTO.
     */
    public List<String> getLanguages() {
        return languageOptions;
    }

    public void setLanguages(List<String> allowedLanguages) {
        languageOptions = allowedLanguages;
    }

    public List<DeviceDTO> getActiveVoiceDevices() {
        return activeVoiceDeviceOptions;
    }

    /**
     * Stores the list passed in, not a copy.
     */
    public void setActiveVoiceDevices(List<DeviceDTO> activeVoiceDevices) {
        activeVoiceDeviceOptions = activeVoiceDevices;
    }

    public boolean isRuntime() {
        return runtime;
    }

    public void setRuntime(boolean runtime) {
        this.runtime = runtime;
    }

    public String getTextPrompt() {
        return textPrompt;
    }

    public void setTextPrompt(String textPrompt) {
        this.textPrompt = textPrompt;
    }

    public RecordingSource getRecordingSource() {
        return recordingSource;
    }

    public void setRecordingSource(RecordingSource recordingSource) {
        this.recordingSource = recordingSource;
    }

}
