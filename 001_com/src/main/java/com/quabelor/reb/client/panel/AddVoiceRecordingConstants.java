/*
 * Holds the field ids, maximum input lengths and warning dialog height for the add-voice-recording
 * form.
 */
package com.quabelor.reb.client.panel;

public interface AddVoiceRecordingConstants {

    String RECORDING_PHRASE_FIELD_ID = "recordingPhraseFieldId";
    String DESCRIPTION_FIELD_ID = "descriptionFieldId";

    int RECORDING_PHRASE_MAX_LENGTH = 100;
    int LANGUAGE_MAX_LENGTH = 100;
    int DESCRIPTION_MAX_LENGTH = 200;

    int NO_ACTIVE_VOICE_DEVICE_WARNING_DIALOG_HEIGHT = 145;
}
