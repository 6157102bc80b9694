package com.mitebex.apex.services.messaging;

import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.MessageDomain;
import com.mitebex.apex.model.messaging.MessageDomainPredicate;

import java.util.Collection;
import java.util.List;

/**
 * Service to do CRUD functions related to the MessageDomains. 
 *
 */
public interface MessageDomainService {

    /**
     * Create a new Message Domain.
     *
     * @return A new message domain.
     */
    public MessageDomain createMessageDomain();
    
    /**
     * Get a MessageDomain by ID.
     * @return a MessageDomain
     */
    public MessageDomain getMessageDomainById(long id);
    
    /**
     * Get a list of message domains.
     * @return a list of Message Domains
     */
    public List<MessageDomain> getAllMessageDomains();
    
    /**
     * Get list of Message Domains for a particular Organization.
     * @param organization The org to return MessageDomains for.
     * @return The list of message domains. 
     */
    public List<MessageDomain> getMessageDomainsByOrganization(Organization organization);

    /**
     * Returns the list of MessageDomain objects that are pointing at a particular EventDomain.
     * @param eventDomain a particular EventDomain.
     * @return all MessageDomains that point at this EventDomain.
     */
    public List<MessageDomain> getMessageDomainsByEventDomain(EventDomain eventDomain);
    
    /**
     * Returns the list of MessageDomain objects that are owned by a particular Person.
     * @param owner a particular Person that owns some MessageDomains.
     * @return all MessageDomains owned by this Person.
     */
    public List<MessageDomain> getMessageDomainsByPerson(Person owner);
    
    /**
     * Get list of all possible predicates for an Organization.
     * @param organization The org to return predicates for.
     * @return The collection of predicates. 
     */
    public Collection<Predicate> getPredicatesByOrganization(Organization organization);

    /**
     * Get a predicate by ID.
     * @return a Predicate
     */
    public Predicate getPredicateById(long predicateId);

    /**
     * Delete a {@link MessageDomain}.
     *
     * @param messageDomain The message domain being removed.
     */
    public void deleteMessageDomain(MessageDomain messageDomain);
    
    /**
     * Finds a message domain by name.
     * @param organization The org to search in.
     * @param domainName The name to search by.
     * @return The supposed found domain.
     */
    public MessageDomain getMessageDomainByName(Organization organization, String domainName);
            
    /**
     * Get the next message number from the Message domain.
     * @param domain The message domain with the message numbers.
     * @return messageNumber The next message number.
     */
    public long nextMessageNumber(MessageDomain domain);
    
    /**
     * Check if message domain predicate is in use.
     *
     * @param messageDomainPredicate the predicate to check if used or not.
     * @return true if it is in use.
     */
    public boolean isMessageDomainPredicateInUse(MessageDomainPredicate messageDomainPredicate);

    /**
     * Checks if the given predicate is being used by the message domains.
     * @param predicate The predicate to check usage for.
     * @return True if it is used, else false.
     */
    boolean isEventDomainPredicateInUse(Predicate predicate);

    /**
     * Returns a list of message domains that use the given event predicate in their message domain predicate.
     * @param eventPredicate The event predicate to search for.
     * @return all the message domains that use this event predicate in them.
     */
    public List<MessageDomain> getMessageDomainsWithEventPredicate(Predicate eventPredicate);

    /**
     * Force the persistence of the message domain by saveOrUpdate.
     *
     * @param md the domain to persist.
     */
    void saveOrUpdateMessageDomain(MessageDomain md);

    /**
     * This updates the target message domain with a new set of predicates.
     *
     * @param mdToUpdate the message domain to change the predicates.
     * @param predicates the new predicates.
     */
    void updatePredicates(MessageDomain mdToUpdate, Collection<Predicate> predicates);
}
