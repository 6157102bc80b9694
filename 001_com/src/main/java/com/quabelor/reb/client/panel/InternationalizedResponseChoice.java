/*
 * Holds one language's version of a response choice: display text, voice prompt and description,
 * tied to an organisation language by id and by code. JAXB reads and writes its fields directly
 * rather than through the accessors. The org and updated-by uuids satisfy the audit change-capture
 * interface. toString lists the content fields for logs but leaves out both audit uuids.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObjectGWTSafe;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@SuppressWarnings("unused")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement()
public class InternationalizedResponseChoice extends AbstractModelWithUuid implements AuditServiceRevisionableChangeCaptureObjectGWTSafe
{
	private static final long serialVersionUID = -2411980524934679383L;
	
	/**
	 * Primitive, so an unset language id reads as 0 rather than null.
	 */
	private long orgLanguageId;
	
	private String languageCode;
	
	private String textResponse;
	
	private String voicePrompt;
	
	private String description;

	/**
	 * Set only through the audit interface accessors. Neither uuid takes part in toString or in
	 * any other logic here.
	 */
	private GwtFriendlyUuid orgUuid;

	private GwtFriendlyUuid updatedByUuid;

	@Override
	public String toString()
	{
		// Starts with a newline and puts each field on its own line, so the block stands apart in
		// multi-line log output.
		StringBuilder result = new StringBuilder("\nInternationalizedResponseChoice: \n");
		
		result.append("id: ").append(getId()).append("\n");
		result.append("orgLanguageId: ").append(orgLanguageId).append("\n");
		result.append("languageCode: ").append(languageCode).append("\n");
		result.append("textResponse: ").append(textResponse).append("\n");
		result.append("voicePrompt: ").append(voicePrompt).append("\n");
		result.append("description: ").append(description).append("\n");
		
		return result.toString();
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

	public String getTextResponse()
	{
		return textResponse;
	}

	public void setTextResponse(String textResponse)
	{
		this.textResponse = textResponse;
	}

	public String getVoicePrompt()
	{
		return voicePrompt;
	}

	public void setVoicePrompt(String voicePrompt)
	{
		this.voicePrompt = voicePrompt;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	@Override
	public GwtFriendlyUuid getOrgUuid()
	{
		return orgUuid;
	}

	@Override
	public void setOrgUuid(GwtFriendlyUuid organizationUuid)
	{
		this.orgUuid = organizationUuid;
	}

	@Override
	public GwtFriendlyUuid getUpdatedByUuid()
	{
		return updatedByUuid;
	}
	@Override
	public void setUpdatedByUuid(GwtFriendlyUuid updatedByUuid)
	{
		this.updatedByUuid = updatedByUuid;
	}
}
