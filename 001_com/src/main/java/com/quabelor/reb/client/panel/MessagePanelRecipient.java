/*
 * Records one recipient of a message panel as a recipient id plus a fill count and keeps a
 * reference to the owning panel. It also carries the organisation and last-updater uuids that the
 * audit change-capture interface requires. Here those members only store and return the values
 * they are given.
 */
package com.quabelor.reb.client.panel;

import com.quabelor.reb.helper.AbstractModelWithUuid;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObjectGWTSafe;

public class MessagePanelRecipient extends AbstractModelWithUuid implements AuditServiceRevisionableChangeCaptureObjectGWTSafe
{


    private static final long serialVersionUID = -1L;

    private Long recipientId;
    private MessagePanel messagePanel;
    private int fillCount;

    private GwtFriendlyUuid orgUuid;
    private GwtFriendlyUuid updatedByUuid;

	private short order;

	public MessagePanelRecipient()
	{
	}

    /**
     * Prints only the id, the recipient id and the fill count, under the label
     * PanelSectionRecipient. The panel and the uuids are left out.
     */
    @Override
    public String toString()
    {
		final StringBuilder sb = new StringBuilder();
		sb.append("PanelSectionRecipient");
		sb.append("{id=").append(getId());
        sb.append(", recipientId=").append(recipientId);
        sb.append(", fillCount=").append(fillCount);
		sb.append('}');
		return sb.toString();
    }

    /**
     * Leaves orgUuid and updatedByUuid null and order at 0. recipientId is a Long, so it may be
     * passed as null.
     */
    public MessagePanelRecipient(final Long recipientId, final int fillCount, final MessagePanel messagePanel)
    {
        this.recipientId = recipientId;
        this.fillCount = fillCount;
        this.messagePanel = messagePanel;
    }

    public Long getRecipientId()
    {
        return recipientId;
    }

    public void setRecipientId(final Long recipientId)
    {
        this.recipientId = recipientId;
    }

    public MessagePanel getMessagePanel()
    {
        return messagePanel;
    }

    public void setMessagePanel(final MessagePanel messagePanel)
    {
        this.messagePanel = messagePanel;
    }

    public int getFillCount()
    {
        return fillCount;
    }

    public void setFillCount(final int fillCount)
    {
        this.fillCount = fillCount;
    }

    @Override
    public GwtFriendlyUuid getOrgUuid()
    {
        return orgUuid;
    }

    @Override
    public void setOrgUuid(final GwtFriendlyUuid organizationUuid)
    {
        orgUuid = organizationUuid;
    }

    @Override
    public GwtFriendlyUuid getUpdatedByUuid()
    {
        return updatedByUuid;
    }

    @Override
    public void setUpdatedByUuid(final GwtFriendlyUuid updatedByUuid)
    {
        this.updatedByUuid = updatedByUuid;
    }
}
