/*
 * Holds a message domain's name, description, organization, event domain, roles and predicates,
 * and checks values as they are set. Every predicate added or assigned through the overridden
 * methods is stored as a MessageDomainPredicate bound to this domain, so getAllowedPredicates can
 * filter on that type. Soft deletion is kept in deletedId: -1 means live, and marking the domain
 * deleted copies the id and empties both predicates and roles. Domains are ordered by name,
 * ignoring case.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.exceptions.AlarmPointInvalidPropertyException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.PredicateContainerImpl;
import com.mitebex.apex.model.location.Organization;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implementation class for {@link MessageDomain}
 */
public class MessageDomainImpl extends PredicateContainerImpl implements MessageDomain {

	private static final long serialVersionUID = 2488210341714338428L;

	/**
	 * Zero means no id has been assigned yet; isNew relies on this.
	 */
	private long id;
	private String name;
	private String description;
	private EventDomain eventDomain;
	private Organization organization;
	/**
	 * Stays null until first read or assignment, then becomes an empty TreeSet, so any groups
	 * added to it must be mutually comparable.
	 */
	private Collection<AdministrativeGroup> roles;
	/**
	 * -1 is the live marker, and any other value means deleted; setIsDeleted writes it and
	 * getIsDeleted reads it.
	 */
	private Long deletedId = -1L;

	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.messaging.MessageDomain#setName(java.lang.String)
	 */
	public void setName(final String name) {
		// Names are limited to 100 characters, and null or empty names are rejected after that, so
		// on success the field always holds a non-empty name.
		MessageDomainImpl.this.checkLength("Name" , name, null,  100);
		if (name == null || name.length() == 0) {
			throw new AlarmPointInvalidPropertyException(
					this.logString(LogMessages.INVALID_MSGD_NAME));
		}
		MessageDomainImpl.this.name = name;
	}

	public String getDescription() {
		return description;
	}

	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.messaging.MessageDomain#setDescription(java.lang.String)
	 */
	public void setDescription(final String description) {
		// Unlike setName, no null or empty test follows the 250-character length check.
		checkLength("Description" , description, null,  250);
		this.description = description;
	}

	public EventDomain getEventDomain() {
		return eventDomain;
	}

	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.messaging.MessageDomain#setEventDomain(com.mitebex.apex.model.EventDomain)
	 */
	public void setEventDomain(final EventDomain ed) {
		// A null event domain throws and leaves the previous value in place.
		if (ed != null) {
			eventDomain = ed;
		} else {
			throw new AlarmPointInvalidPropertyException(
					this.logString(LogMessages.INVALID_ED_NAME));
		}
	}

	public Collection<AdministrativeGroup> getRoles() {
		// Created lazily, so callers never receive null and can add to the result directly.
		if (roles == null) {
			roles = MessageDomainImpl.this.createRoles();
		}
		return roles;
	}

	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.messaging.MessageDomain#setRoles(java.util.Collection)
	 */
	public void setRoles(final Collection<AdministrativeGroup> roles) {
		// A non-null argument is kept by reference, so later changes the caller makes to that
		// collection show up here; null is replaced by a fresh empty set.
		MessageDomainImpl.this.roles = roles;
		if (MessageDomainImpl.this.roles == null) {
			MessageDomainImpl.this.roles = MessageDomainImpl.this.createRoles();
		}
	}

	public long getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.messaging.MessageDomain#setId(long)
	 */
	public void setId(final long id) {
		MessageDomainImpl.this.id = id;
	}

	public Organization getOrganization() {
		return organization;
	}

	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.messaging.MessageDomain#setOrganization(com.mitebex.apex.model.location.Organization)
	 */
	public void setOrganization(final Organization org) {
		// A null organization throws and leaves the previous value in place.
		if (org != null) {
			organization = org;
		} else {
			throw new AlarmPointInvalidPropertyException(this
					.logString(LogMessages.INVALID_ORG));
		}
	}

	public boolean isNew() {
		return getId() == 0;
	}

	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.messaging.MessageDomain#getAllowedPredicates()
	 */
	public Set<MessageDomainPredicate> getAllowedPredicates() {
		// Builds a new HashSet on each call, so changes to the result do not reach the container.
		// Predicates of any other type are skipped.
		Set<MessageDomainPredicate> results = new HashSet<MessageDomainPredicate>();
		for(Predicate pred : getPredicates()){
			if(pred instanceof MessageDomainPredicate){
				results.add((MessageDomainPredicate)pred);
			}
		}
		return results;
	}

	@Override
	public Predicate makePredicate() {
		// The new wrapper has no underlying predicate yet; its getPredicate creates a blank one on
		// first use.
		MessageDomainPredicate result = new MessageDomainPredicateImpl();
		result.setMessageDomain(this);
		return result;
	}

	private Collection<AdministrativeGroup> createRoles() {
		return new TreeSet<AdministrativeGroup>();
	}
	
	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.messaging.MessageDomain#addPredicate(com.mitebex.apex.model.Predicate)
	 */
	@Override
	public Collection<Predicate> addPredicate(Predicate predicate) {
		// A plain predicate is wrapped and bound to this domain before it is stored. A
		// MessageDomainPredicate is passed on unchanged, even if it is bound to a different
		// domain.
		Predicate temp = predicate;
		if (!(temp instanceof MessageDomainPredicate)) {
			temp = new MessageDomainPredicateImpl(predicate, this);
		}
		return super.addPredicate(temp);
	}
	
	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.messaging.MessageDomain#setModifiedPredicates(java.util.Collection)
	 */
	@Override
	public void setModifiedPredicates(Collection<Predicate> predicates) {
		// The caller's collection is rewritten in place before being handed to the superclass.
		super.setModifiedPredicates(regularizeCollection(predicates));
	}
	
	/* (non-Javadoc)
	 * @see com.mitebex.apex.model.messaging.MessageDomain#setPredicates(java.util.Collection)
	 */
	@Override
	public void setPredicates(Collection<Predicate> predicates) {
		super.setPredicates(regularizeCollection(predicates));
	}
	
	/**
	 * Rewrites the given collection in place and returns that same object, so it must be non-null
	 * and modifiable. Plain predicates are gathered first and swapped out after the loop, because
	 * changing the collection while iterating over it would fail. For example, {plain P1, wrapper
	 * W2} becomes {W2, wrapper of P1}.
	 */
	private Collection<Predicate> regularizeCollection(Collection<Predicate> predicates) {
		Collection<Predicate> add = new HashSet<>();
		Collection<Predicate> remove = new HashSet<>();
		for(Predicate predicate : predicates) {
			if(!(predicate instanceof MessageDomainPredicate)) {
				remove.add(predicate);
				add.add(new MessageDomainPredicateImpl(predicate, this));
			}
		}
		predicates.removeAll(remove);
		predicates.addAll(add);
		return predicates;
	}
	
	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return MessageDomainImpl.class;
	}
	
	@Override
	protected List<Object> registerRequired() {
		// Organization, event domain and name are the values registered as required for this
		// object.
		return createRequiredList(organization, eventDomain, name);
	}

	public int compareTo(Object o) {
		if(o instanceof MessageDomain){
			// Compares names ignoring case, so "alpha" sorts before "Beta" and "ALPHA" ties with
			// "alpha".
			return this.getName().compareToIgnoreCase(((MessageDomain)o).getName());
		}else{
			throw new ClassCastException(this.logString(LogMessages.INVALID_COMP_SCE, o.getClass().getName()));
		}
	}
	
	@Override
	public boolean getIsDeleted() {
		// Deleted means deletedId holds anything other than -1, including 0 for a domain that has
		// no id yet.
		return getDeletedId() != -1l;
	}

	@Override
	public void setIsDeleted(boolean isDeleted) {
		if (isDeleted) {
			// The current id becomes the deletion marker. Predicates and roles are then cleared,
			// and getRoles makes sure the roles collection exists before it is cleared.
			setDeletedId(id);
			getPredicates().clear();
			getRoles().clear();
		} else {
			// Restores the live marker only; predicates and roles cleared by an earlier deletion
			// are not brought back.
			setDeletedId(-1l);
		}
	}

	public Long getDeletedId() {
		return deletedId;
	}

	public void setDeletedId(Long deletedId) {
		this.deletedId = deletedId;
	}
	
	@Override
	public Collection<Predicate> addPredicate(Predicate predicate, boolean setRanking) {
		// Wraps the predicate in the same way as the one-argument addPredicate, then passes the
		// ranking flag on to the superclass.
		Predicate temp = predicate;
		if (!(temp instanceof MessageDomainPredicate)) {
			temp = new MessageDomainPredicateImpl(predicate, this);
		}
		return super.addPredicate(temp, setRanking);
	}
	
}
