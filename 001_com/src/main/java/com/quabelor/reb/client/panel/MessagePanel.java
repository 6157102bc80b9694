/*
 * Represents a message panel of an application, with its name, description, delivery-channel
 * flags, fill-count settings, an owned Presentation, a display order and a set of recipients.
 * Every instance gets a Presentation and a lower-cased uuid string at construction. The full
 * constructor creates the recipient set at once; otherwise getRecipients creates it lazily.
 * addRecipient links each recipient back to this panel before adding it. Equality rests on getId,
 * and the class also implements HasOrder and the audit change-capture interface.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.AbstractModelWithId;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.UuidGeneratorHelper;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObjectGWTSafe;

import java.util.HashSet;
import java.util.Set;

public class MessagePanel extends AbstractModelWithId implements HasOrder, AuditServiceRevisionableChangeCaptureObjectGWTSafe
{
	private static final long serialVersionUID = -2796940276226058949L;
	
	/**
	 * Form field ids and length limits exposed for UI code; the setters here do not enforce the
	 * limits.
	 */
	public static final String NAME_FIELD_ID = "panelNameId";
	public static final String DESCRIPTION_FIELD_ID = "panelDescriptionId";
	public static final int NAME_MAX_CHARS = 100;
	public static final int DESCRIPTION_MAX_CHARS = 2000;

	private String name;
	private String description;
	private boolean isActive;
	private boolean isREST;
	private boolean isSendREST;
	private boolean isEmailEnabled;
	private boolean isMobileEnabled;
	private long applicationId;
	private Presentation presentation;
	private short orderNum;
	private Set<MessagePanelRecipient> recipients;
	private boolean isImport = false;
	
	private boolean enableFillCount;
	private int generalFillCount;
	/**
	 * A string uuid separate from the id that equals compares. It is assigned in the no-arg
	 * constructor and can be replaced through setUuid.
	 */
	private String uuid;

	private GwtFriendlyUuid orgUuid;
	private GwtFriendlyUuid updatedByUuid;

	public MessagePanel()
	{
		// Created here so getPresentation does not return null. No setter replaces it, so this
		// instance stays with the panel.
		this.presentation = new Presentation();
		uuid = UuidGeneratorHelper.uuid().toLowerCase();
	}

	public MessagePanel(String name, String description, boolean isActive, long applicationId)
	{
		// Runs the no-arg constructor first so presentation and uuid exist before the given values
		// are stored.
		this();
		this.name = name;
		this.description = description;
		this.isActive = isActive;
		this.applicationId = applicationId;
		// Only this constructor creates the set up front; the no-arg path leaves it null until
		// getRecipients runs.
		this.recipients = createRecipients();
	}

	/**
	 * name is max of 100 characters
	 * 
	 * @return name
	 */
	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * description is max of 2000 characters
	 * 
	 * @return description
	 */
	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean getIsActive()
	{
		return this.isActive;
	}

	public void setIsActive(boolean active)
	{
		this.isActive = active;
	}

	public boolean isREST()
	{
		return this.isREST;
	}

	public void setREST(boolean enabled)
	{
		this.isREST = enabled;
	}

	public long getApplicationId()
	{
		return this.applicationId;
	}

	public void setApplicationId(long applicationId)
	{
		this.applicationId = applicationId;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("MessagePanel").append("{");
		// Prints the JVM identity hash in hex rather than the id, so two panel objects with the
		// same id still show as distinct in logs.
		sb.append("MessagePanel javaObjectID").append("=").append(Integer.toHexString(System.identityHashCode(this)));
		sb.append(", name").append("='").append(this.name).append('\'');
		sb.append(", description").append("='").append(this.description).append('\'');
		sb.append(", isActive").append("='").append(this.isActive).append('\'');
		sb.append(", enableFillCount").append("='").append( this.enableFillCount).append('\'');
		sb.append(", generalFillCount").append("='").append( generalFillCount).append('\'');
		sb.append('}');
		return sb.toString();
	}

	public Presentation getPresentation()
	{
		return presentation;
	}

	@Override
	public short getOrderforDAO()
	{
		// HasOrder's order value is stored in orderNum.
		return orderNum;
	}

	@Override
	public void setOrderForDAO(short order)
	{
		this.orderNum = order;
	}

	public void addRecipient(MessagePanelRecipient recipient)
	{
		// Sets the back-reference before insertion. The HashSet judges duplicates by
		// MessagePanelRecipient's own equals and hashCode.
		recipient.setMessagePanel(this);
		// Goes through getRecipients so a panel built with the no-arg constructor gets its set
		// created first.
		getRecipients().add(recipient);
	}

	public Set<MessagePanelRecipient> getRecipients()
	{
		// Covers both the no-arg constructor and a prior setRecipients(null): the next call
		// installs a fresh empty HashSet.
		if(recipients == null)
		{
			recipients = createRecipients();
		}
		return recipients;
	}
	
	private Set<MessagePanelRecipient> createRecipients()
	{
		return new HashSet<MessagePanelRecipient>();
	}

	public void setRecipients(Set<MessagePanelRecipient> recipients)
	{
		this.recipients = recipients;
	}

	@Override
	public boolean equals(Object target)
	{
		if(this == target)
		{
			return true;
		}
		if(target instanceof MessagePanel)
		{
			MessagePanel otherMessagePanel = (MessagePanel) target;
			// Equality rests on getId alone; name, flags and recipients are ignored.
			return this.getId() == otherMessagePanel.getId();
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = (new Long(getId())).hashCode();
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	public boolean isSendREST()
	{
		return isSendREST;
	}

	public void setSendREST(boolean enabled)
	{
		this.isSendREST = enabled;
	}

	public boolean isEmailEnabled()
	{
		return isEmailEnabled;
	}

	public void setEmailEnabled(boolean enabled)
	{
		this.isEmailEnabled = enabled;
	}

	public boolean isMobileEnabled()
	{
		return isMobileEnabled;
	}

	public void setMobileEnabled(boolean enabled)
	{
		this.isMobileEnabled = enabled;
	}

	public void setImport(boolean isImport)
	{
		this.isImport = isImport;
	}

	public boolean isImport()
	{
		return isImport;
	}

	public int getGeneralFillCount()
	{
		return generalFillCount;
		
	}
	public void setGeneralFillCount(int generalFillCount)
	{
		this.generalFillCount=generalFillCount;
	}
	
	public boolean isEnableFillCount()
	{
		return enableFillCount;
	}
	public void setEnableFillCount(boolean enableFillCount)
	{
		this.enableFillCount=enableFillCount;
	}
	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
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
