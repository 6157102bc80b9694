/*
 * Reads and writes MessageDomain entities and their predicates with HQL through the inherited
 * GenericDAOImpl helpers and session. Domains are looked up by organization, event domain, id,
 * name, role or contained predicate. getMessageDomainsByPerson chooses between the organization
 * query and a role-membership query. Deletion is soft: the domain is removed from its event
 * domain, flagged deleted and saved. updatePredicates merges a new predicate collection into a
 * domain while holding a row lock, removing predicates by name and then syncing or adding them by
 * equality.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.MessageDomainDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.MessageDomain;
import com.mitebex.apex.model.messaging.MessageDomainImpl;
import com.mitebex.apex.model.messaging.MessageDomainPredicate;
import com.mitebex.apex.model.messaging.MessageDomainPredicateImpl;
import com.mitebex.foundation.log.LogProxy;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.hibernate.LockOptions;
import org.hibernate.Query;
import org.hibernate.Session.LockRequest;

public class MessageDomainDAOImpl extends GenericDAOImpl implements MessageDomainDAO {

    /**
     * Used only to format the messages of the exceptions thrown below.
     */
    private LogProxy logProxy = new LogProxy(getClass());

    /**
     * The alias msg_dmn is shared by every domain query built from this prefix.
     */
    private static final String QUERY_FROM = "from " + MessageDomainImpl.class.getName()
                    + " msg_dmn";

    private static final String QUERY_WHERE_ORG =
                    " where msg_dmn.organization = :org";

    private static final String QUERY_ORDER_BY = " order by lower(msg_dmn.name)";

    /**
     * Matches names case-insensitively within a single organization.
     */
    private static final String QUERY_MSG_DMNS_BY_MSG_DMN_ORG =
                    QUERY_FROM + QUERY_WHERE_ORG + "   and UPPER(msg_dmn.name) = UPPER(:domainName)";

    private static final String QUERY_ALL_MSG_DMN = QUERY_FROM;

    private static final String QUERY_ORG_MSG_DMN =
    		QUERY_FROM + QUERY_WHERE_ORG + QUERY_ORDER_BY;

    private static final String QUERY_EV_DMN_MSG_DMN =
                    QUERY_FROM + " where msg_dmn.eventDomain = :eventDomain";

    /**
     * Joins domains to administrative groups and keeps domains that have any role in the bound
     * set. distinct removes repeats when a domain matches several of those roles.
     */
    private static final String QUERY_MSG_DMN_ROLE = "select distinct msg_dmn " + QUERY_FROM + " "
                    + "com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag"
                    + " where ag in elements(msg_dmn.roles)"
                    + " and ag in (:roles)";
    private static final String QUERY_PRED_FROM =
                    "from " + MessageDomainPredicateImpl.class.getName() + " msg_pred ";

    private static final String QUERY_PRED_WHERE_ORG =
                    " where msg_pred.messageDomain.organization = :org";

    private static final String QUERY_PRED_BY_ORG = QUERY_PRED_FROM + QUERY_PRED_WHERE_ORG;

    /**
     * Counts the scenario predicates that refer to the given message domain predicate. A count
     * above zero means the predicate is in use.
     */
    private static final String QUERY_ALL_SCENS_WITH_PRED = "select count(senPred) from "
                    + "com.mitebex.apex.model.messaging.ScenarioPredicateImpl senPred"
                    + " where :msgPred = senPred.messageDomainPredicate";

    /**
     * Selects domains that own a message domain predicate built on the given predicate.
     */
    private static final String QUERY_MSG_DMN_WITH_EV_DMN_PRED = QUERY_FROM
                    + " where msg_dmn.id in"
                    + " (select msgPred.messageDomain.id "
                    + " from " + MessageDomainPredicateImpl.class.getName() + " msgPred "
                    + " where msgPred.predicate = :predicate)";

    @Override
    public void deleteMessageDomain(final MessageDomain messageDomain) {

        if (messageDomain == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(
                            LogMessages.INVALID_GROUP_REMOVE));
        }

        // Detaches the domain from the in-memory parent before flagging it. The row is kept and
        // only marked deleted.
        messageDomain.getEventDomain().removeMessageDomain(messageDomain);
        messageDomain.setIsDeleted(true);
        saveOrUpdateMessageDomain(messageDomain);
    }

    @Override
    public List<MessageDomain> getAllMessageDomains() {
        return super.find(QUERY_ALL_MSG_DMN);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<MessageDomain> getMessageDomainsByOrganization(Organization org) {
        return super.findByNamedParam(QUERY_ORG_MSG_DMN, "org", org);
    }

    @Override
    public List<MessageDomain> getMessageDomainsByEventDomain(EventDomain eventDomain) {
        return super.findByNamedParam(QUERY_EV_DMN_MSG_DMN, "eventDomain", eventDomain);
    }

    @Override
    public List<MessageDomain> getMessageDomainsByPerson(final Person person) {
        // Holders of the COMPANY role get every domain of their organization, sorted by lowercased
        // name. Other people get only the domains linked to their admin groups, in no set order.
        if (person.hasRole("COMPANY")) {
            Organization org = person.getOrganization();
            return getMessageDomainsByOrganization(org);
        } else {
            Query query = getSession().createQuery(QUERY_MSG_DMN_ROLE);
            query.setParameterList("roles", person.getAdminAdministrativeGroups());
            return HibernateCastUtil.list(query);
        }
    }

    @Override
    public MessageDomain getMessageDomainById(long messageDomainId) {
        return get(MessageDomainImpl.class, messageDomainId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public MessageDomain getMessageDomainByName(Organization organization,
                    String name) {
        if (organization == null || name == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(
                            LogMessages.INVALID_ORG_DOM));
        }

        // Two results are enough to tell none, one or duplicate matches. For example, domains
        // named Ops and OPS both match ops, so two rows come back and the method throws.
        Query query =
                        getSession().createQuery(QUERY_MSG_DMNS_BY_MSG_DMN_ORG)
                                        .setEntity("org", organization)
                                        .setParameter("domainName", name)
                                        .setFetchSize(2).setMaxResults(2);
        List<MessageDomain> list = HibernateCastUtil.list(query);
        if (list.isEmpty()) {
            return null;
        } else if (list.size() > 1) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(
                            LogMessages.TOO_MANY_DATA));
        }
        return list.get(0);
    }

    @Override
    public boolean isMessageDomainPredicateInUse(MessageDomainPredicate msgPred) {

        // A null predicate is reported as not in use rather than rejected.
        if (msgPred == null) {
            return false;
        }

        Query query = getSession().createQuery(QUERY_ALL_SCENS_WITH_PRED);
        query.setEntity("msgPred", msgPred);
        Long result = (Long) query.uniqueResult();

        // A null or zero count both mean no scenario uses the predicate.
        return result != null && (result.longValue() != 0);
    }

    @Override
    public Collection<Predicate> getPredicatesByOrganization(Organization organization) {

        if (organization == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_ORG));
        }

        return super.findByNamedParam(QUERY_PRED_BY_ORG, "org", organization);
    }

    @Override
    public MessageDomainPredicate getPredicateById(long id) {
        return get(MessageDomainPredicateImpl.class, id);
    }

    private LogProxy getLogProxy() {
        return logProxy;
    }

    @Override
    public List<MessageDomain> getMessageDomainsWithEventPredicate(Predicate pred) {
        Query q = getSession().createQuery(QUERY_MSG_DMN_WITH_EV_DMN_PRED);
        q.setParameter("predicate", pred);
        return HibernateCastUtil.list(q);
    }

    @Override
    public void saveOrUpdateMessageDomain(MessageDomain messageDomain) {
        saveOrUpdate(messageDomain);
    }

    @Override
    public void updatePredicates(MessageDomain domain, Collection<Predicate> predicates) {

        /* Lock the domain for update */
        LockRequest lockRequest = getSession().buildLockRequest(LockOptions.UPGRADE);
        // The UPGRADE lock is taken before the predicates are read, so concurrent updates of the
        // same domain wait for this transaction.
        lockRequest.lock(domain);

        /* PART 1: Removing old predicates */
        Iterator<Predicate> iterator = domain.getPredicates().iterator();
        // An existing predicate is kept if any new predicate has the same name; removal goes
        // through the iterator. Example: existing A and B with new B and C removes A.
        while (iterator.hasNext()) {
            Predicate existingPreds = iterator.next();
            boolean found = false;
            for (Predicate newPreds : predicates) {
                if (newPreds.getName().equals(existingPreds.getName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                iterator.remove();
            }
        }

        /* PART 2: Adding new predicates */
        for (Predicate candidate : predicates) {
            Predicate p;
            // Plain predicates are wrapped in a MessageDomainPredicateImpl bound to this domain.
            // Candidates already of that type are used as they are.
            if (!(candidate instanceof MessageDomainPredicate)) {
                p = new MessageDomainPredicateImpl(candidate, domain);
            } else {
                p = candidate;
            }

            // sync an existing matching predicate, otherwise add the new one
            boolean found = false;
            Iterator<Predicate> itr = domain.getPredicates().iterator();
            while (!found && itr.hasNext()) {
                Predicate curr = itr.next();
                // Matching here uses equals, not the name comparison of part one. A match is
                // synced from the candidate so the existing object stays; in the example, B is
                // synced and C is added.
                if (curr.equals(candidate)) {
                    found = true;
                    curr.sync(candidate);
                }
            }
            if (!found) {
                domain.addPredicate(p);
            }
        }

        // Saves the domain with its changed predicate collection.
        saveOrUpdate(domain);

    }

}
