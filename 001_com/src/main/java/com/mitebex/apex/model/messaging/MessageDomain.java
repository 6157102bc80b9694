/*
 * Declares a message domain: an entity with an id, name and description, tied to an organization,
 * an event domain and a collection of administrative groups. It also holds predicates and gives
 * separate access to those of the message-domain type.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.DurableModelObject;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.PredicateContainer;
import com.mitebex.apex.model.location.Organization;

import java.util.Collection;
import java.util.Set;

/**
 * Interface for message domains
 */
public interface MessageDomain extends PredicateContainer, DurableModelObject {

	long getId();

	void setId(final long id);

	String getName();

	void setName(final String name);

	String getDescription();

	EventDomain getEventDomain();

	void setDescription(final String desc);

	Collection<AdministrativeGroup> getRoles();

	void setRoles(final Collection<AdministrativeGroup> roles);

	Organization getOrganization();

	void setEventDomain(final EventDomain ed);

	void setOrganization(Organization org);

	public boolean isNew();
	
	/**
	 * Gives only the held predicates that are MessageDomainPredicate instances, not every
	 * predicate in the container.
	 */
	Set<MessageDomainPredicate> getAllowedPredicates();
	
	//Needed to resolve with Comparable
	public int compareTo(Object o);
}
