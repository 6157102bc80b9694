/*
 * Declares lookup, save and delete operations for event domain constants; a lookup by name also
 * takes an event domain id.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainConstant;

import java.util.List;

public interface EventDomainConstantDAO {

	EventDomainConstant getEventDomainConstantById(long id);

	EventDomainConstant getEventDomainConstantByName(String name, long eventDomainId);

	List<EventDomainConstant> getEventDomainConstantsByEventDomain(EventDomain domain);

	void saveOrUpdate(EventDomainConstant eventDomainConstant);

	void delete(EventDomainConstant eventDomainConstant);

}
