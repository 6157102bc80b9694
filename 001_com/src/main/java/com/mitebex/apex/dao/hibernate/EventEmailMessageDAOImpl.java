/*
 * Loads and saves event email messages through the inherited Hibernate session. A message can be
 * fetched by id, or all messages for an event can be fetched by an HQL query. saveOrUpdate refuses
 * a null message before the session sees it.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.component.communication.EventEmailMessage;
import com.mitebex.apex.dao.EventEmailMessageDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.model.event.Event;
import com.mitebex.foundation.log.LogProxy;

import java.util.List;

import org.hibernate.Query;

public class EventEmailMessageDAOImpl  extends GenericDAOImpl implements EventEmailMessageDAO{
	
	private final LogProxy logProxy = new LogProxy(getClass());
	/**
	 * The HQL is built from the entity's fully qualified class name. The event is bound as an
	 * entity parameter, so rows are matched on the event's identifier.
	 */
	private static final String EVENT_EMAIL_MSGS_BY_EVENT = "from " + EventEmailMessage.class.getName() + " where event = :event";

	@Override
	public EventEmailMessage get(long id) {
		return (EventEmailMessage) getSession().get(EventEmailMessage.class, id);
	}



	@Override
	public List<EventEmailMessage> getByEvent(Event event) {
		Query q = getSession().createQuery(EVENT_EMAIL_MSGS_BY_EVENT).setParameter("event", event);
		return HibernateCastUtil.list(q);
	}


	@Override
	public void saveOrUpdate(EventEmailMessage msg) {
		if (msg == null) {
			// A null message is turned into a domain exception with a message formatted by the log
			// proxy, before it can reach the session.
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_EVENT));
		}
		getSession().saveOrUpdate(msg);
	}

	

	private LogProxy getLogProxy() {
		return logProxy;
	}

}
