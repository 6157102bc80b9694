/*
 * Voice script step of type PLAY_PHRASE carrying phrase text and a recording status.
 */
package com.quabelor.reb.client.panel;

public class PlayPhraseStep extends VoiceScriptStep {

	private static final long serialVersionUID = -7219594542115384929L;
	private String phrase;
	
	/**
	 * No constructor sets this, so it stays null until setRecordingStatus is called.
	 */
	private RecordingStatusType recordingStatus;
	
	public PlayPhraseStep() {
		
		// Defaults the phrase to an empty string rather than null.
		this("");
	}
	
	public PlayPhraseStep(String phrase) {
		
		super(VoiceScriptStepType.PLAY_PHRASE);
		
		this.phrase = phrase;
	}

	public String getPhrase() {
		return this.phrase;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}
	
	public RecordingStatusType getRecordingStatus() {
		return recordingStatus;
	}

	public void setRecordingStatus(RecordingStatusType recordingStatus) {
		this.recordingStatus = recordingStatus;
	}

}
