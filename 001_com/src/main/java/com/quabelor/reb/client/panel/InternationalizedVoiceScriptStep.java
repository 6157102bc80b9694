/*
 * Groups the voice script steps for one organisation language, optionally tied to a presentation
 * by id. JAXB accesses the fields directly, so the list and ids marshal without the getters.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.AbstractModelWithUuid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@SuppressWarnings("unused")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement()
public class InternationalizedVoiceScriptStep extends AbstractModelWithUuid
{
	private static final long serialVersionUID = 2355088446701528830L;
	
	private long orgLanguageId;
	
	private String languageCode;
	
	/**
	 * Starts as an empty list so a new object has no null list. getVoiceScriptSteps hands back
	 * this live list, so callers who change it change this object.
	 */
	private List<VoiceScriptStep> voiceScriptSteps = new ArrayList<VoiceScriptStep>();
	
	/**
	 * Nullable wrapper, unlike orgLanguageId, so having no presentation is told apart from an id
	 * of 0.
	 */
	private Long presentationId;
	
	public Long getPresentationId()
	{
		return presentationId;
	}

	public void setPresentationId(Long presentationId)
	{
		this.presentationId = presentationId;
	}

	public long getOrgLanguageId()
	{
		return orgLanguageId;
	}

	public void setOrgLanguageId(long orgLanguageId)
	{
		this.orgLanguageId = orgLanguageId;
	}

	public String getLanguageCode()
	{
		return languageCode;
	}

	public void setLanguageCode(String languageCode)
	{
		this.languageCode = languageCode;
	}

	public List<VoiceScriptStep> getVoiceScriptSteps()
	{
		return voiceScriptSteps;
	}

	public void setVoiceScriptSteps(List<VoiceScriptStep> voiceScriptSteps)
	{
		this.voiceScriptSteps = voiceScriptSteps;
	}

	public void cleanCollection()
	{
			// Replaces the current list, whatever List implementation it is, with a new ArrayList
			// of the same elements in the same order. Later changes through the old list reference
			// no longer reach this object. A null list makes the ArrayList constructor throw
			// NullPointerException.
			voiceScriptSteps = new ArrayList<VoiceScriptStep>(voiceScriptSteps);
	}
}
