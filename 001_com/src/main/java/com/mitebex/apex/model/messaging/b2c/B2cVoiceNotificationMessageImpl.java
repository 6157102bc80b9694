/*
 * Holds the data for one voice-call notification: the greeting and main VoiceXML documents, the
 * callback number to be spoken, the language, text-to-speech rate and call settings, plus per-call
 * progress that changes as the call goes on. The call state starts at CALL_INIT and is changed
 * only through setVoiceCallState, so callers drive the order of states. Two separate counters
 * track delivery attempts: numberOfRetries is stepped by incrementNumberOfRetries and cleared by
 * resetNumberOfRetries, while numberTimesInRetryQueue is only ever assigned outright. Whether the
 * message may go to the retry queue depends on its inherited service provider.
 */
package com.mitebex.apex.model.messaging.b2c;

import com.mitebex.apex.model.engines.providers.HttpClientServiceProvider;
import com.mitebex.apex.model.messaging.VoiceCallSetting;
import com.quabelor.reb.client.panel.PanelSection;
import com.quabelor.reb.helper.xstream.voice.VoiceXML;

import org.apache.commons.lang.StringUtils;

public class B2cVoiceNotificationMessageImpl extends ServiceProviderDeliveryMessageImpl implements B2cVoiceNotificationMessage 
{
	private static final long serialVersionUID = 7748338168730119227L;
	private String language;
	private VoiceXML voiceXML;
	private VoiceXML greetingXML;
	private String callbackNumber;
	
	/**
	 * Starts at 0; only incrementNumberOfRetries raises it and resetNumberOfRetries returns it to
	 * 0, so it counts attempts since the last reset.
	 */
	private int numberOfRetries = 0;
	/**
	 * New messages begin in CALL_INIT; setVoiceCallState does no transition check, so any state
	 * may be set at any time.
	 */
	private VoiceCallState voiceCallState = VoiceCallState.CALL_INIT;

	private String deviceExtension;
	private PanelSection handlingPanelSection;
	
	private VoiceCallSetting voiceCallSetting;
	
	private String ttsRate;
	
	/**
	 * Defaults to false, so a message reports no press-any-digit step until
	 * setHasPressAnyDigitStep(true) is called.
	 */
	private boolean hasPressAnyDigitStep;
	
    /**
     * Independent of numberOfRetries: no method here increments it, and callers store whatever
     * count they have computed.
     */
    private int numberTimesInRetryQueue = 0;
	
	public String getLanguage() {
		return language;
	}
    
	
	public void setLanguage(String language) {
		this.language = language;
	}

	
	
	public void setVoiceXML(VoiceXML voiceXML)
	{
		this.voiceXML = voiceXML;
	}
	
	
	@Override
	public VoiceXML getVoiceXML()
	{
		return this.voiceXML;
	}
	
	
	@Override
	public VoiceXML getGreetingXML()
	{
		return this.greetingXML;
	}
	
	
	public void setGreetingXML(VoiceXML greetingXML)
	{
		this.greetingXML = greetingXML;
	}
	
	public void setHasPressAnyDigitStep(boolean hasPressAnyDigitStep){
		this.hasPressAnyDigitStep = hasPressAnyDigitStep;
	}
	
	@Override
	public boolean hasPressAnyDigitStep(){
		return this.hasPressAnyDigitStep;
	}

	
	@Override
	public String getCallbackNumber()
	{
		return this.callbackNumber;
	}
	
	
	public void setCallbackNumber(String callbackNumber)
	{
		this.callbackNumber = callbackNumber;
	}

	
	public PanelSection getHandlingPanelSection()
	{
		return this.handlingPanelSection;
	}

	
	public void setHandlingPanelSection(PanelSection handlingPanelSection)
	{
		this.handlingPanelSection = handlingPanelSection;
	}

	
	@Override
	public void incrementNumberOfRetries()
	{
		this.numberOfRetries++;
	}
	
	
	@Override
	public int getNumberOfRetries()
	{
		return this.numberOfRetries;
	}
	
	
	@Override
	public void resetNumberOfRetries()
	{
		this.numberOfRetries = 0;
	}
	
	
	@Override
	public VoiceCallState getVoiceCallState()
	{
		return this.voiceCallState;
	}
	

	@Override
	public void setVoiceCallState(VoiceCallState state)
	{
		this.voiceCallState = state;
	}
	

	@Override
	public String getDeviceExtension()
	{
		return this.deviceExtension;
	}

	
	@Override
	public void setDeviceExtension(String deviceExtension)
	{
		this.deviceExtension = deviceExtension;
		
	}
	

	@Override
	public VoiceCallSetting getVoiceCallSetting() {
		return this.voiceCallSetting;
	}

	
	@Override
	public void setVoiceCallSetting(VoiceCallSetting voiceCallSetting) {
		this.voiceCallSetting = voiceCallSetting;
	}

	
	@Override
	public void setTtsRate(String ttsRate) {
		this.ttsRate = ttsRate;
	}
	

	@Override
	public String getTtsRate() {
		return this.ttsRate;
	}
	

	@Override
	public boolean callbackWhenProviderAccepted(){
		//For voice protocol, use telephony report instead of provider accepted 
		return false;
	}
	
	
	public String toString()
	{
		StringBuilder stringBuilder = new StringBuilder();
		
		
		// Fields owned by the inherited message (provider, device type, delivery windows) are read
		// through getters, the rest directly.
		stringBuilder.append("serviceProvider=")
					 .append(this.getServiceProvider())
					 .append("deviceType=")
					 .append(this.getDeviceType())
					 .append("language=")
					 .append(this.language)
					 .append("deliveryWindows=")
					 .append(this.getDeliveryWindows())
					 .append("localizedVoiceXML=")
					 .append(this.voiceXML)
					 .append("localizedVoiceXML=")
					 .append(this.voiceXML)
					 .append("callbackNumber=")
					 .append(this.callbackNumber)
					 .append("handlingPanelSection=")
					 .append(this.handlingPanelSection)
					 .append("voiceCallState=")
					 .append(this.voiceCallState)
					 .append("deviceExtension=")
					 .append(this.deviceExtension)
					 .append("voiceCallSetting=")
					 .append(this.voiceCallSetting);
		
		return stringBuilder.toString();
	}
	
	
	@Override
	public int getNumberTimesInRetryQueue() {
		return numberTimesInRetryQueue;
	}
	
	@Override
	public void setNumberTimesInRetryQueue(int numberTimesInRetryQueue) {
		this.numberTimesInRetryQueue = numberTimesInRetryQueue;
	}
	
	/**
	 * @return true if the service provider is an HTTP client provider with a proxy URL configured
	 */
	@Override
	public boolean canSaveToRetryQueue(){
	    // The instanceof test guards the cast below, so any other provider type, or a null
	    // provider, yields false. An HTTP client provider whose proxy URL is null or only
	    // whitespace such as "  " also yields false, because isNotBlank rejects both.
	    if(getServiceProvider() instanceof HttpClientServiceProvider){
	        HttpClientServiceProvider sp = (HttpClientServiceProvider)this.getServiceProvider();
	        return StringUtils.isNotBlank(sp.getProxyUrl());
	    }else{
	        return false;
	    }
	}
}
