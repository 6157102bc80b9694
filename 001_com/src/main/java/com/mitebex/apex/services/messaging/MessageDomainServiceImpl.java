/*
 * Forwards message-domain and predicate reads and writes to an injected MessageDomainDAO, and
 * message numbering to a separate MessageDomainSequenceDAO. Both DAOs arrive through setters and
 * are read back through their getters, so the relevant setter must run before any call that uses
 * that DAO. createMessageDomain builds an object in memory without touching either DAO.
 * isEventDomainPredicateInUse is built on this class's own getMessageDomainsWithEventPredicate
 * rather than on a dedicated DAO query.
 */
package com.mitebex.apex.services.messaging;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.MessageDomainDAO;
import com.mitebex.apex.dao.MessageDomainSequenceDAO;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.MessageDomain;
import com.mitebex.apex.model.messaging.MessageDomainImpl;
import com.mitebex.apex.model.messaging.MessageDomainPredicate;

import java.util.Collection;
import java.util.List;

/**
 * Simple service to wrap up the MessageDomainDAO into a data access method for
 * other SpringBeans and ViewControllers.
 */
public class MessageDomainServiceImpl extends AlarmPointObject implements
        MessageDomainService
{
    /**
     * Set through setMessageDomainDAO; every method except createMessageDomain and
     * nextMessageNumber reaches it through the getter, so a null field fails those calls.
     */
    private MessageDomainDAO messageDomainDAO;

    /**
     * Used only by nextMessageNumber, so a service missing this DAO still handles lookups and
     * saves, but cannot number messages.
     */
    private MessageDomainSequenceDAO messageDomainSequenceDAO;

    public MessageDomainDAO getMessageDomainDAO()
    {
        return messageDomainDAO;
    }

    public void setMessageDomainDAO(MessageDomainDAO messageDomainDAO)
    {
        this.messageDomainDAO = messageDomainDAO;
    }

    /**
     * Nothing here stores the new instance; in this class, saveOrUpdateMessageDomain is the method
     * that hands a domain to the DAO.
     */
    public MessageDomain createMessageDomain()
    {
        return new MessageDomainImpl();
    }

    public void deleteMessageDomain(MessageDomain messageDomain)
    {
        getMessageDomainDAO().deleteMessageDomain(messageDomain);
    }

    public List<MessageDomain> getAllMessageDomains()
    {
        return getMessageDomainDAO().getAllMessageDomains();
    }

    public MessageDomain getMessageDomainById(long messageDomainId)
    {
        return getMessageDomainDAO().getMessageDomainById(messageDomainId);
    }

    public MessageDomain getMessageDomainByName(Organization organization,
            String name)
    {
        return getMessageDomainDAO().getMessageDomainByName(organization, name);
    }

    public List<MessageDomain> getMessageDomainsByOrganization(
            Organization org)
    {
        return getMessageDomainDAO().getMessageDomainsByOrganization(org);
    }

    public List<MessageDomain> getMessageDomainsByEventDomain(
            EventDomain eventDomain)
    {
        return getMessageDomainDAO()
                .getMessageDomainsByEventDomain(eventDomain);
    }

    public List<MessageDomain> getMessageDomainsByPerson(Person person)
    {
        return getMessageDomainDAO().getMessageDomainsByPerson(person);
    }

    /**
     * One call serves both new domains from createMessageDomain and changed existing ones; the DAO
     * decides which applies.
     */
    public void saveOrUpdateMessageDomain(MessageDomain messageDomain)
    {
        getMessageDomainDAO().saveOrUpdateMessageDomain(messageDomain);
    }
    
    public void updatePredicates(MessageDomain domain, Collection<Predicate> predicates)
    {
        getMessageDomainDAO().updatePredicates(domain, predicates);
    }

    public Collection<Predicate> getPredicatesByOrganization(
            Organization organization)
    {
        return getMessageDomainDAO().getPredicatesByOrganization(organization);
    }

    public Predicate getPredicateById(long id)
    {
        return getMessageDomainDAO().getPredicateById(id);
    }

    /**
     * Numbering goes to the sequence DAO, not the main DAO, so both setters must have run for a
     * fully working service.
     */
    public long nextMessageNumber(MessageDomain messageDomain)
    {
        return getMessageDomainSequenceDAO().nextMessageNumber(messageDomain);
    }

    public MessageDomainSequenceDAO getMessageDomainSequenceDAO()
    {
        return messageDomainSequenceDAO;
    }

    public void setMessageDomainSequenceDAO(
            MessageDomainSequenceDAO messageDomainSequenceDAO)
    {
        this.messageDomainSequenceDAO = messageDomainSequenceDAO;
    }

    /**
     * Checks a message-domain predicate, while isEventDomainPredicateInUse below checks a plain
     * Predicate through a different path.
     */
    public boolean isMessageDomainPredicateInUse(MessageDomainPredicate msgPred)
    {
        return getMessageDomainDAO().isMessageDomainPredicateInUse(msgPred);
    }
    
    /**
     * Returns a list of all message-domains that use the passed-in predicate
     */
    public List<MessageDomain> getMessageDomainsWithEventPredicate(Predicate pred)
    {
        return getMessageDomainDAO().getMessageDomainsWithEventPredicate(pred);
    }
    
    /**
     * Answers through getMessageDomainsWithEventPredicate, so any change to that lookup changes
     * this result too. The list must not be null because isEmpty is called on it.
     */
    public boolean isEventDomainPredicateInUse(Predicate predicate)
    {
        List<MessageDomain> messageDomainsUsingPredicate = getMessageDomainsWithEventPredicate(predicate);
        // True when at least one domain uses the predicate. For example, a list of two domains
        // gives true and an empty list gives false.
        return ! messageDomainsUsingPredicate.isEmpty();
    }
}
