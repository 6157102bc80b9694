/*
 * Hibernate data access for the one device filter kept per message panel: saving it with
 * saveOrUpdate, looking it up by panel id with an HQL query, and deleting it through that lookup.
 * All work goes through the session supplied by GenericDAOImpl.
 */
package com.quabelor.reb.services.panel;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.client.panel.MessagePanelDeviceFilter;

import org.hibernate.Query;

public class MessagePanelDeviceFilterDAO extends GenericDAOImpl {

	private static final String  HQL_RETRIEVE_DEVICE_FILTER_BY_MESSAGE_PANEL_ID = "FROM " + 
			MessagePanelDeviceFilter.class.getName() + " WHERE messagePanelId = :messagePanelId";

	public void createOrUpdateMessagePanelDeviceFilter(final MessagePanelDeviceFilter messagePanelDeviceFilter) {
		getSession().saveOrUpdate(messagePanelDeviceFilter);
	}

	/**
	 * Retrieves a device filter for a specified message panel
	 * 
	 * @param messagePanelId
	 * @return a MessagePanelDeviceFilter for the specified message panel or null if none
	 */
	public MessagePanelDeviceFilter retrieveDeviceFilterByMessagePanelId(final long messagePanelId) {
		// Fetch size and max results of 1 limit the query to a single row. The query has no
		// ordering, so if several filters shared a panel id, it would not define which one comes
		// back.
		final Query q = getSession().createQuery(HQL_RETRIEVE_DEVICE_FILTER_BY_MESSAGE_PANEL_ID).
				setParameter("messagePanelId", messagePanelId).setFetchSize(1).setMaxResults(1);
		return HibernateCastUtil.listFirst(q, null);
	}

	public void deleteDeviceFilterByMessagePanelId(final long messagePanelId) {
		// Looking the entity up first makes a panel with no filter a no-op rather than an error.
		final MessagePanelDeviceFilter deviceFilter = retrieveDeviceFilterByMessagePanelId(messagePanelId);
		if (deviceFilter != null) {
			getSession().delete(deviceFilter);
		}
	}
}
