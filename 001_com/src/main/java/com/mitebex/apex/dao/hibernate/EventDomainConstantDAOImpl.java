/*
 * Reads and writes event domain constants through the Hibernate session inherited from
 * GenericDAOImpl. Lookups work by primary key, by name within one domain through a named query, or
 * by domain through a second named query. Saves and deletes pass the entity straight to the
 * session after a NullUtil check on the argument.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.EventDomainConstantDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainConstant;
import com.mitebex.apex.model.EventDomainConstantImpl;
import com.quabelor.reb.helper.NullUtil;

import java.util.List;

import org.hibernate.Query;

public class EventDomainConstantDAOImpl extends GenericDAOImpl implements EventDomainConstantDAO {

	/**
	 * These are the keys used to look up named queries in the Hibernate mapping, and each key
	 * string equals its constant's name.
	 */
	private static final String EVENT_CONSTANT_BY_CASE_INSENSITIVE_NAME = "EVENT_CONSTANT_BY_CASE_INSENSITIVE_NAME";
	private static final String EVENT_CONSTANTS_BY_EVENT_DOMAIN = "EVENT_CONSTANTS_BY_EVENT_DOMAIN";

	@Override
	public EventDomainConstant getEventDomainConstantById(long id) {
		// Session.get returns null, rather than throwing, when no row has this id.
		return (EventDomainConstant) getSession().get(EventDomainConstantImpl.class, id);
	}

	@Override
	public EventDomainConstant getEventDomainConstantByName(String constantName, long eventDomainId) {
		NullUtil.assertNotNull(constantName, "constantName");

		Query query = getSession().getNamedQuery(EVENT_CONSTANT_BY_CASE_INSENSITIVE_NAME);
		query.setParameter("name", constantName);
		query.setParameter("domainId", eventDomainId);
		// The named query decides how the name is matched, since constantName is bound unchanged.
		// uniqueResult returns null when nothing matches and throws when more than one row comes
		// back.
		return (EventDomainConstant) query.uniqueResult();
	}

	@Override
	public List<EventDomainConstant> getEventDomainConstantsByEventDomain(EventDomain eventDomain) {
		NullUtil.assertNotNull(eventDomain, "eventDomain");

		Query query = getSession().getNamedQuery(EVENT_CONSTANTS_BY_EVENT_DOMAIN);
		query.setParameter("domain", eventDomain);
		return HibernateCastUtil.list(query);
	}

	@Override
	public void saveOrUpdate(EventDomainConstant constant) {
		NullUtil.assertNotNull(constant, "constant");

		getSession().saveOrUpdate(constant);
	}

	@Override
	public void delete(EventDomainConstant constant) {
		NullUtil.assertNotNull(constant, "constant");

		getSession().delete(constant);
	}
	
}
