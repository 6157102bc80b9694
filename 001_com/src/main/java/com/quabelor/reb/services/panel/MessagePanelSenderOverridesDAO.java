/*
 * Persists a message panel's sender overrides with the inherited Hibernate session. Writes can use
 * either saveOrUpdate or merge, the lookup is a single-row HQL query by messagePanelId, and the
 * delete reuses that lookup.
 */
package com.quabelor.reb.services.panel;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.client.panel.MessagePanelSenderOverrides;

import org.hibernate.Query;

public class MessagePanelSenderOverridesDAO extends GenericDAOImpl {
	public final static String GET_SENDER_OVERRIDES = "FROM " + MessagePanelSenderOverrides.class.getName() + " where messagePanelId = :msgPanelId";

	public void createOrUpdateSenderOverrides(MessagePanelSenderOverrides senderOverrides) {
		getSession().saveOrUpdate(senderOverrides);
	}

	public void mergeSenderOverrides(MessagePanelSenderOverrides senderOverrides) {
		// merge copies the state onto a session-managed instance instead of attaching the passed
		// object, so it still works when another instance with the same id is already in the
		// session, where saveOrUpdate would throw.
		getSession().merge(senderOverrides);
	}

	public MessagePanelSenderOverrides retrieveSenderOverridesByMessagePanelId(long messagePanelId) {
		final Query q = getSession().createQuery(GET_SENDER_OVERRIDES).
				setParameter("msgPanelId", messagePanelId).setFetchSize(1).setMaxResults(1);
		return HibernateCastUtil.listFirst(q, null);
	}

	public void deleteSenderOverridesByMessagePanelId(final long messagePanelId) {
		// Does nothing when the panel has no overrides.
		final MessagePanelSenderOverrides senderOverrides = retrieveSenderOverridesByMessagePanelId(messagePanelId);
		if (senderOverrides != null) {
			getSession().delete(senderOverrides);
		}
	}
}
