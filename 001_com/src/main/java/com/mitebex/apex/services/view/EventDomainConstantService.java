/*
 * Declares create, lookup, save and remove operations for constants attached to an event domain.
 * It has no state and no method bodies.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainConstant;

import java.util.List;

public interface EventDomainConstantService
{
	public EventDomainConstant createEventDomainConstant();

	public EventDomainConstant getEventDomainConstantById(long constantId);

	public EventDomainConstant getEventDomainConstant(String constantName, long eventDomainId);

	/**
	 * Two overloads resolve a constant value by name, one from an EventDomain and one from a
	 * primitive organization id.
	 */
	public String getConstantValue(EventDomain eventDomain, String constantName);
	
	public String getConstantValue(long orgId, String constantName);

	public List<EventDomainConstant> getEventDomainConstantsByEventDomain(EventDomain eventDomain);

	public void saveOrUpdateEventDomainConstant(EventDomainConstant eventDomainConstant);

	public void removeEventDomainConstant(EventDomainConstant eventDomainConstant);
}
