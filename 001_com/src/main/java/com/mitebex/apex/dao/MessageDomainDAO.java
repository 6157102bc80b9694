/*
 * Declares persistence operations for message domains. Domains are looked up by id, by name within
 * an organization, or by organization, event domain, person or event predicate, and are saved,
 * deleted and have their predicates updated. It also looks up predicates by organization or by id
 * and checks whether a message domain predicate is still in use.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.MessageDomain;
import com.mitebex.apex.model.messaging.MessageDomainPredicate;

import java.util.Collection;
import java.util.List;

public interface MessageDomainDAO {

	public MessageDomain getMessageDomainById(long domainId);

	public List<MessageDomain> getAllMessageDomains();

	public List<MessageDomain> getMessageDomainsByOrganization(Organization organization);

	public List<MessageDomain> getMessageDomainsByEventDomain(EventDomain eventDomain);

	public List<MessageDomain> getMessageDomainsByPerson(Person person);

	public Collection<Predicate> getPredicatesByOrganization(Organization organization);

	public Predicate getPredicateById(long predicateId);

	public void deleteMessageDomain(MessageDomain messageDomain);

	public MessageDomain getMessageDomainByName(Organization organization, String name);

	public boolean isMessageDomainPredicateInUse(MessageDomainPredicate messageDomainPredicate);

	public List<MessageDomain> getMessageDomainsWithEventPredicate(Predicate eventPredicate);

	public void saveOrUpdateMessageDomain(MessageDomain messageDomain);

	public void updatePredicates(MessageDomain messageDomain, Collection<Predicate> predicates);
}
