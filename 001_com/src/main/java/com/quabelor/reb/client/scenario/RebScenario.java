/*
 * Holds one scenario's data: name, description, owner, display order, linked message panel,
 * property values and recipients, plus a fill count, bridge number and external conference id. It
 * implements HasOrder, and the DAO order accessors read and write the same field as the plain
 * getter and setter. getRecipientsMap and getScenarioPropertyValue rebuild their results from the
 * recipient and property value sets on each call and keep no cache.
 */
package com.quabelor.reb.client.scenario;

import com.quabelor.reb.client.panel.HasOrder;
import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RebScenario extends AbstractModelWithUuid implements HasOrder {

	private static final long serialVersionUID = -7964337046344112149L;
	
	/**
	 * These identifiers and length limits are public constants for other code to reference;
	 * nothing in this class checks name or description against NAME_MAX_CHARS or
	 * DESCRIPTION_MAX_CHARS.
	 */
	public static final String NAME_FIELD_ID = "panelNameId";
	public static final String DESCRIPTION_FIELD_ID = "panelDescriptionId";
	
	public static final int NAME_MAX_CHARS = 100;
	public static final int DESCRIPTION_MAX_CHARS = 2000;
	
	private long messagePanelId;
	private String name;
	private String description;
	/**
	 * Stays at UNINITIALIZED_ORDER (-1) until setOrder or setOrderForDAO assigns a position;
	 * static constants are initialised before instance fields, so the reference to the later
	 * declaration already holds -1.
	 */
	private short order = UNINITIALIZED_ORDER;
	private long ownerId;
	
	// Value objects
	private Set<RebScenarioPropertyValue> propertyValues; 
	private Set<RebScenarioRecipient> recipients;
	
	// Message Panel stuff
	private int generalFillCount;	
	private String bridgeNumber;
	private GwtFriendlyUuid externalConferenceId;
	
	private static final short UNINITIALIZED_ORDER=-1;
	
	/**
	 * Lists the scalar fields one per line after the class name; order, the property values and
	 * the recipients are left out.
	 */
	@Override
	public String toString() 
	{	
		final StringBuilder result = new StringBuilder();
	    final String newLine = "\n";
	    result.append(newLine).append(this.getClass().getName()).append(newLine);
	    result.append("messagePanelId: ").append(messagePanelId).append(newLine);
	    result.append("name: ").append(name).append(newLine);
	    result.append("description: ").append(description).append(newLine);
	    result.append("ownerId: ").append(ownerId).append(newLine);
	    result.append("generalFillCount: ").append(generalFillCount).append(newLine);
	    result.append("externalConferenceId: ").append(externalConferenceId).append(newLine);
	    result.append("bridgeNumber: ").append(bridgeNumber).append(newLine);
	    return result.toString();	
	}	
	
	/**
	 * Builds a new map from recipientId to recipient on each call, empty when no recipients are
	 * set; if two recipients share an id, only the one visited last in the set's iteration order
	 * is kept.
	 */
	public Map<Long, RebScenarioRecipient> getRecipientsMap()
	{
		Map<Long, RebScenarioRecipient> recipientsMap = new HashMap<Long, RebScenarioRecipient>();
		
		if(recipients != null)
		{
			for(RebScenarioRecipient r:recipients)
			{
				recipientsMap.put(r.getRecipientId(), r);
			}
		}

		return recipientsMap;		
	} 

	public long getMessagePanelId() {
		return messagePanelId;
	}

	public void setMessagePanelId(long messagePanelId) {
		this.messagePanelId = messagePanelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public short getOrder() {
		return order;
	}

	public void setOrder(short order) {
		this.order = order;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * Returns a new empty set when none is assigned, so callers can iterate without a null check,
	 * but anything added to that returned set is not stored on the scenario.
	 */
	public Set<RebScenarioPropertyValue> getPropertyValues() {
		return propertyValues == null ? new HashSet<RebScenarioPropertyValue>() : propertyValues;
	}

	public void setPropertyValues(Set<RebScenarioPropertyValue> propertyValues) {
		this.propertyValues = propertyValues;
	}

	public Set<RebScenarioRecipient> getRecipients() {
		return recipients;
	}

	public void setRecipients(Set<RebScenarioRecipient> recipients) {
		this.recipients = recipients;
	}

	public int getGeneralFillCount() {
		return generalFillCount;
	}

	public void setGeneralFillCount(int generalFillCount) {
		this.generalFillCount = generalFillCount;
	}

	public GwtFriendlyUuid getExternalConferenceId() {
		return externalConferenceId;
	}

	public void setExternalConferenceId(GwtFriendlyUuid externalConferenceId) {
		this.externalConferenceId = externalConferenceId;
	}

	public String getBridgeNumber() {
		return bridgeNumber;
	}

	public void setBridgeNumber(String bridgeNumber) {
		this.bridgeNumber = bridgeNumber;
	}

	@Override
	public short getOrderforDAO() {
		return order;
	}

	@Override
	public void setOrderForDAO(short order) {
		this.order = order;
		
	}

	/**
	 * Scans the property values in turn and returns the first whose propertyId matches, or null
	 * when none does, including when no values are set.
	 */
	public RebScenarioPropertyValue getScenarioPropertyValue(long propertyId)
	{
		for (RebScenarioPropertyValue value : getPropertyValues())
		{
			if (value.getPropertyId() == propertyId)
			{
				return value;
			}
		}

		return null;
	}
}
