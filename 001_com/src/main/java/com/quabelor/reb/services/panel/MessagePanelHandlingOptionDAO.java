/*
 * Stores and looks up a message panel's handling option through the inherited Hibernate session:
 * createOrUpdate writes with saveOrUpdate, and the lookup runs a public HQL query keyed on
 * messagePanelId.
 */
package com.quabelor.reb.services.panel;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.client.panel.MessagePanelHandlingOption;

import org.hibernate.Query;

public class MessagePanelHandlingOptionDAO extends GenericDAOImpl {
	public final static String GET_PANEL_HANDLING_OPTION = "FROM " + MessagePanelHandlingOption.class.getName() + " where messagePanelId = :msgPanelId";

	public void createOrUpdate(MessagePanelHandlingOption handlingOption) {
		getSession().saveOrUpdate(handlingOption);
	}
	
	public MessagePanelHandlingOption retrieveHandlingOptionByMessagePanelId(long messagePanelId) {
		// Only the first matching row is read, and null is passed to listFirst as the result for
		// no match.
		final Query q = getSession().createQuery(GET_PANEL_HANDLING_OPTION).
				setParameter("msgPanelId", messagePanelId).setFetchSize(1).setMaxResults(1);
		return HibernateCastUtil.listFirst(q, null);
	}
}
