/*
 * Holds one scenario's delivery options: flags for device restriction, phone intro, phone password
 * and escalation, a priority, an expiration amount with its display unit, a set of voice mail
 * choices and voice mail retry settings. The scenario id links it to its scenario. Each voice mail
 * choice carries a selected flag, and getSelectedVoiceMailOption reduces the set to a single
 * VoiceMailOptions value.
 */
package com.quabelor.reb.client.scenario;

import com.mitebex.apex.model.messaging.DurationDisplayType;
import com.mitebex.apex.model.notifications.NotificationPriority;
import com.mitebex.apex.services.node.VoiceMailOptions;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is meant to represent specific option handling for a particular Scenario. 
 *
 */
public class RebScenarioOptionHandling extends AbstractModelWithUuid
{
	private static final long serialVersionUID = -1L;
	
	private GwtFriendlyUuid scenarioId;
	private boolean overrideDeviceRestriction;
	private boolean bypassPhoneIntro;
	private boolean requirePhonePassword;
	private boolean escalationOverride;
	private NotificationPriority priority;
	/**
	 * Stored as a bare number; expirationUnit gives the unit it is shown in, and nothing here
	 * converts between them.
	 */
	private long expiration;
	private DurationDisplayType expirationUnit;
	/**
	 * Starts as an empty set, so a new instance has no selected voice mail option until entries
	 * are added.
	 */
	private Set<RebScenarioVoiceMailOption> voiceMailOptions = new HashSet<RebScenarioVoiceMailOption>();
	/**
	 * The defaults of 0 retries and a retry interval of 60 apply until the setters assign other
	 * values; both fields are boxed Integers, so a setter may store null.
	 */
	private Integer voicemailNumRetries = 0;
	private Integer voicemailRetryInterval = 60;

	public RebScenarioOptionHandling() 
	{
	}
	
	public RebScenarioOptionHandling(GwtFriendlyUuid scenarioId) 
	{
		this.scenarioId = scenarioId;
	}

	/**
	 * Prints each field on its own line, with every voice mail option rendered by its own toString
	 * between the expiration unit and the retry settings.
	 */
	@Override
	public String toString() 
	{	
		final StringBuilder result = new StringBuilder();
	    final String newLine = "\n";
	    result.append(newLine).append("RebScenarioOptionHandling: ").append(newLine);
	    result.append("id: ").append(getId()).append(newLine);
	    result.append("scenarioId: ").append(scenarioId).append(newLine);
	    result.append("overrideDeviceRestriction: ").append(overrideDeviceRestriction).append(newLine);
	    result.append("bypassPhoneIntro: ").append(bypassPhoneIntro).append(newLine);
	    result.append("requirePhonePassword: ").append(requirePhonePassword).append(newLine);
	    result.append("escalationOverride: ").append(escalationOverride).append(newLine);
	    result.append("priority: ").append(priority).append(newLine);
	    result.append("expiration: ").append(expiration).append(newLine);
	    result.append("expirationUnit: ").append(expirationUnit).append(newLine);
	    
	    result.append(newLine).append("voiceMailOptions: ").append(newLine);
	    
	    for(RebScenarioVoiceMailOption o:voiceMailOptions){
	    	result.append(o.toString()).append(newLine);
	    }
	    
	    result.append("voicemailNumRetries: ").append(voicemailNumRetries).append(newLine);
	    result.append("voicemailRetryInterval: ").append(voicemailRetryInterval).append(newLine);
	    
	    
	        
	    return result.toString();	
	}	
	
    /**
     * Walks every voice mail option and keeps the value of each selected one, so when several are
     * selected the last one visited in the set's iteration order wins; returns null when the set
     * is null or none is selected. For example, with one entry selected among three, that entry's
     * VoiceMailOptions is returned.
     */
    public VoiceMailOptions getSelectedVoiceMailOption() 
    {
		VoiceMailOptions option = null;

		if (voiceMailOptions != null) 
		{
			for (RebScenarioVoiceMailOption o:voiceMailOptions) 
			{
				if(o.isSelected())
				{
				    option = o.getVoiceMailOption();
				}
			}
		}

		return option;
	}
	
	public GwtFriendlyUuid getScenarioId() 
	{
		return scenarioId;
	}

	public void setScenarioId(GwtFriendlyUuid scenarioId) 
	{
		this.scenarioId = scenarioId;
	}

	
	public boolean isOverrideDeviceRestriction() 
	{
		return overrideDeviceRestriction;
	}
	
	public void setOverrideDeviceRestriction(boolean overrideDeviceRestriction) 
	{
		this.overrideDeviceRestriction = overrideDeviceRestriction;
	}

	
	public boolean isBypassPhoneIntro() 
	{
		return bypassPhoneIntro;
	}

	public void setBypassPhoneIntro(boolean bypassPhoneIntro) 
	{
		this.bypassPhoneIntro = bypassPhoneIntro;
	}

	
	public boolean isRequirePhonePassword() 
	{
		return requirePhonePassword;
	}

	public void setRequirePhonePassword(boolean requirePhonePassword) 
	{
		this.requirePhonePassword = requirePhonePassword;
	}

	
	public boolean isEscalationOverride() 
	{
		return escalationOverride;
	}

	public void setEscalationOverride(boolean escalationOverride) 
	{
		this.escalationOverride = escalationOverride;
	}

	
	public NotificationPriority getPriority() 
	{
		return priority;
	}

	public void setPriority(NotificationPriority priority) 
	{
		this.priority = priority;
	}

	
	public long getExpiration() 
	{
		return expiration;
	}

	public void setExpiration(long expiration) 
	{
		this.expiration = expiration;
	}

	public Set<RebScenarioVoiceMailOption> getVoiceMailOptions() 
	{
		return voiceMailOptions;
	}

	public void setVoiceMailOptions(Set<RebScenarioVoiceMailOption> voiceMailOptions) 
	{
		this.voiceMailOptions = voiceMailOptions;
	}

	public DurationDisplayType getExpirationUnit() 
	{
		return expirationUnit;
	}

	public void setExpirationUnit(DurationDisplayType expirationUnit) 
	{
		this.expirationUnit = expirationUnit;
	}

	public Integer getVoicemailNumRetries() 
	{
		return voicemailNumRetries;
	}

	public void setVoicemailNumRetries(Integer voicemailNumRetries) 
	{
		this.voicemailNumRetries = voicemailNumRetries;
	}

	public Integer getVoicemailRetryInterval() 
	{
		return voicemailRetryInterval;
	}

	public void setVoicemailRetryInterval(Integer voicemailRetryInterval) 
	{
		this.voicemailRetryInterval = voicemailRetryInterval;
	}
}
