package com.mitebex.apex.model.messaging.b2c;

import com.mitebex.apex.model.messaging.VoiceCallSetting;
import com.quabelor.reb.client.panel.PanelSection;
import com.quabelor.reb.helper.xstream.voice.VoiceXML;

/**
 * Message delivered by a voice call, carrying the greeting and main VoiceXML, retry counters and
 * the call's current progress through VoiceCallState.
 */
public interface B2cVoiceNotificationMessage extends ServiceProviderDeliveryMessage
{	
	/**
	 * Stages of a voice call; an implementation starts in CALL_INIT, and nothing here enforces the
	 * order in which states are set.
	 */
	public static enum VoiceCallState { 
		CALL_INIT,
		CALL_GREETING, 
		CALL_PRESS_ANY_DIGIT, 
		CALL_HUMAN_CONTENT, 
		CALL_MACHINE_CONTENT,
		CALL_RESPONDED
	}
 	/**
	 * return Greeting XML information about this voice message. 
	 */
	public VoiceXML getGreetingXML();

	
	/**
	 * Return the VoiceXML associate with this message
	 * @return VoiceXML message 
	 */
	public VoiceXML getVoiceXML();
	
	
	/**
	 * Return callback number to be speak out  on this call
	 * @return readable callback number
	 */
	public String getCallbackNumber();
	
	
	/**
	 * Panel section attached to this message for handling; it may be null if never set.
	 */
	public PanelSection getHandlingPanelSection();
	

	
	/**
	 * Return number of retries for this message
	 */
	public int getNumberOfRetries();
	
	
	/********
	 * Increment number of retries
	 */
	public void incrementNumberOfRetries();
	
	
	/******
	 * Reset number of retries to be zero
	 */
	public void resetNumberOfRetries();
	
	
	/****
	 * Return current voice call state for this message.
	 * @return voice call state
	 */
	public VoiceCallState getVoiceCallState();
	
	
	/****
	 * Set current voice call state
	 * @param state
	 */
	public void setVoiceCallState(VoiceCallState state);
	
	
	/******
	 * Return device extension for this message
	 */
	public String getDeviceExtension();
	
	
	/*****
	 * Set device extension
	 */
	public void setDeviceExtension(String deviceExtension);
	
	
	public void setVoiceCallSetting(VoiceCallSetting voiceCallSetting);
	
	
	public VoiceCallSetting getVoiceCallSetting();
	
	
	public void setTtsRate(String ttsRate);
	
	
	public String getTtsRate();
	
	
	/*****
	 * Return the language used in voice call.
	 */
	public String getLanguage();
	
	
	
	/**
	 * Count of times the message has been placed in the retry queue, kept apart from
	 * getNumberOfRetries.
	 */
	public int getNumberTimesInRetryQueue();
	
	public void setNumberTimesInRetryQueue(int number);
	
	/**
	 * True when the call flow includes the CALL_PRESS_ANY_DIGIT step before content is played.
	 */
	public boolean hasPressAnyDigitStep();
}
