/*
 * Ties a conference bridge configuration to a message panel by the panel's id. Both constructors
 * leave bridgeTypeSetting null until it is set, and the no-arg constructor also leaves
 * messagePanelId at 0.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.AbstractModelWithId;

/**
 * This is the conference configuration related with messagePanel.
 */
public class MessagePanelConferenceSetting extends AbstractModelWithId
{
	private static final long serialVersionUID = -2796940276226058949L;
	
	private long messagePanelId;
	private BridgeTypeSetting bridgeTypeSetting;
	
	public MessagePanelConferenceSetting()
	{
	}

	public MessagePanelConferenceSetting(long messagePanelId)
	{
		this.messagePanelId = messagePanelId;
	}

	public long getMessagePanelId()
	{
		return messagePanelId;
	}

	public void setMessagePanelId(long messagePanelId)
	{
		this.messagePanelId = messagePanelId;
	}

	public BridgeTypeSetting getBridgeTypeSetting()
	{
		return bridgeTypeSetting;
	}

	public void setBridgeTypeSetting(BridgeTypeSetting bridgeTypeSetting)
	{
		this.bridgeTypeSetting = bridgeTypeSetting;
	}
}
