/*
 * An Integration that runs outbound, recording which CallbackType triggers it and, optionally,
 * which response choice it is tied to.
 */
package com.quabelor.model.integrations;

import com.mitebex.apex.services.reportstatus.CallbackType;
import com.quabelor.reb.helper.GwtFriendlyUuid;

public class OutboundIntegration extends Integration
{
	private static final long serialVersionUID = 1L;

	private CallbackType triggeredBy;
	/**
	 * Stored as GwtFriendlyUuid rather than java.util.UUID; it may stay null when no response
	 * choice applies.
	 */
	private GwtFriendlyUuid responseChoiceId;

	public OutboundIntegration()
	{
		// Sets the inherited type so every OutboundIntegration reports OUTBOUND_WEBHOOK from the
		// start.
		type = IntegrationType.OUTBOUND_WEBHOOK;
	}

	public CallbackType getTriggeredBy()
	{
		return triggeredBy;
	}

	public void setTriggeredBy(CallbackType triggeredBy)
	{
		this.triggeredBy = triggeredBy;
	}

	public GwtFriendlyUuid getResponseChoiceId()
	{
		return responseChoiceId;
	}

	public void setResponseChoiceId(GwtFriendlyUuid responseChoiceId)
	{
		this.responseChoiceId = responseChoiceId;
	}
}
