/*
 * Pairs a recipient id with a fill count for one scenario; RebScenario.getRecipientsMap keys its
 * map by recipientId, so that id is how a scenario finds this entry.
 */
package com.quabelor.reb.client.scenario;

import com.quabelor.reb.helper.AbstractModelWithUuid;

public class RebScenarioRecipient extends AbstractModelWithUuid {

	private static final long serialVersionUID = 1L;
	
	private long recipientId;
	private int fillCount;
	
	public RebScenarioRecipient(){
		
	}
	
	public RebScenarioRecipient(long recipientId, int fillCount){
		this.recipientId = recipientId;
		this.fillCount = fillCount;
	}

	public long getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(long recipientId) {
		this.recipientId = recipientId;
	}

	public int getFillCount() {
		return fillCount;
	}

	public void setFillCount(int fillCount) {
		this.fillCount = fillCount;
	}
}
