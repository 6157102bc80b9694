/*
 * Reads and removes MessagePanelRecipient rows with HQL run on the inherited session. The read
 * lists every recipient whose messagePanel association has the given id, and the delete is a bulk
 * statement.
 */
package com.quabelor.reb.services.panel;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.client.panel.MessagePanelRecipient;

import java.util.List;

import org.hibernate.Query;

/**
 * This class provide methods to retrieve MessagePanelRecipient records.
 *
 */
public class MessagePanelRecipientDAO extends GenericDAOImpl  {
	private final static String HQL_GET_MESSAGEPANEL_RECIPIENT = "from MessagePanelRecipient psr where psr.messagePanel.id = :id";
	private final static String REMOVE_MESSAGE_PANEL_RECIPIENT = "delete from MessagePanelRecipient where recipientId = :id";

	@SuppressWarnings("unchecked")
	public List<MessagePanelRecipient> getMessagePanelRecipients(final long messagePanelId) {
		final Query q = getSession()
				.createQuery(HQL_GET_MESSAGEPANEL_RECIPIENT)
				.setParameter("id", messagePanelId);
		return HibernateCastUtil.list(q);
	}

	public void deleteMessagePanelRecipient(final long id) {
		// The bulk delete matches on recipientId with no panel condition, so it removes that
		// recipient's rows under every panel. It also bypasses the session, so
		// MessagePanelRecipient objects already loaded are not updated.
		getSession().createQuery(REMOVE_MESSAGE_PANEL_RECIPIENT).setLong("id", id).executeUpdate();
	}
}
