/*
 * Synchronizes predicates that belong to event domains. Predicates are saved and removed through
 * their owning domain: each operation first asks the subscription service which EventDomain holds
 * the predicate, then saves the domain or removes the predicate from it. saveOrUpdateByOwner
 * re-ranks an owner's predicates so their stored ranks follow the current ranking order.
 * getDeletableMessage explains why a predicate cannot be deleted while subscription or message
 * domains still reference it. subscriptionService and messageDomainService are injected through
 * setters.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.PredicateImpl;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.messaging.MessageDomain;
import com.mitebex.apex.services.messaging.MessageDomainService;
import com.mitebex.apex.services.view.SubscriptionService;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DataSyncEventDomainPredicateServiceImpl extends AbstractDataSynchronizationService
    implements DataSyncOwnedObjectService
{

    private SubscriptionService subscriptionService;
    private MessageDomainService messageDomainService;

    public DataSyncEventDomainPredicateServiceImpl()
    {

    }

    @Override
    public Object getNewModelObject()
    {
        return new PredicateImpl();
    }

    @Override
    public void removeModelObject(Object modelObject)
    {

        Predicate pred = getRealModelObject(modelObject);
        // The domain is found from the predicate itself, so the predicate must already belong to a
        // domain known to the subscription service.
        EventDomain domain = getSubscriptionService().getEventDomainWithPredicate(pred);

        // The removal is addressed by domain plus the predicate id as a string.
        getSubscriptionService()
            .removeEventDomainPredicateById(domain, java.lang.Long.toString(pred.getId()));

    }

    @Override
    public void saveOrUpdate(Object modelObject)
    {

        Predicate pred = getRealModelObject(modelObject);

        // Any type other than LIST or STRING is saved as STRING. A predicate with a null type
        // fails here with NullPointerException.
        if (!pred.getType().equals(CustomType.LIST)
                && !pred.getType().equals(CustomType.STRING))
        {
            pred.setType(CustomType.STRING);
        }

        EventDomain domain = getSubscriptionService().getEventDomainWithPredicate(pred);

        // The predicate is persisted by saving its whole owning domain.
        getSubscriptionService().saveOrUpdateEventDomain(domain);

    }

    @Override
    public void saveOrUpdateByOwner(Object owner)
    {

        EventDomain eventDomain = (EventDomain) owner;
        // The array index becomes the new rank. For example, predicates with ids 42, 7 and 19 in
        // ranking order give ["42","7","19"], so 42 takes position 0.
        Object preds[] = eventDomain.getPredicatesOrderedByRanking().toArray();
        String predicateIds[] = new String[preds.length];

        for (int i = 0; i < preds.length; i++)
        {
            Predicate currentPred = (Predicate) preds[i];
            predicateIds[i] = java.lang.Long.toString(currentPred.getId());
        }

        // Re-ranking runs before the save, so the saved domain carries the new ranks.
        getSubscriptionService().reRankPredicatesByArrayIndex(eventDomain, predicateIds);

        getSubscriptionService().saveOrUpdateEventDomain(eventDomain);
    }

    @Override
    public void setExternalKey(Object modelObject, String externalKey)
    {
        getRealModelObject(modelObject).setExternalKey(externalKey);
    }

    public boolean isPredicateNameUnique(EventDomain eventDomain, Object predicate)
    {
        return getSubscriptionService().isPredicateNameUnique(eventDomain, getRealModelObject(predicate));
    }

    @Override
    public void setExternallyOwned(Object modelObject, boolean externallyOwned)
    {
        getRealModelObject(modelObject).setExternallyOwned(externallyOwned);
    }
    
    @Override
    public Boolean getExternallyOwned(Object modelObject)
    {
        return getRealModelObject(modelObject).isExternallyOwned();
    }

    @Override
    public void setLastSyncDate(Object modelObject, Timestamp lastSyncDate)
    {
        getRealModelObject(modelObject).setLastSyncDate(lastSyncDate);
    }

    @Override
    public String getExternalKey(Object modelObject)
    {
        return getRealModelObject(modelObject).getExternalKey();
    }

    @Override
    public Object getModelObjectByReferenceKey(String referenceKey)
    {
        return getSubscriptionService().getPredicateByExternalKey(referenceKey, getOrgId());
    }

    @Override
    public Collection<Long> getAllModelObjectIDsInOrg(long orgId)
    {

        return getSubscriptionService().getAllEventDomainPredicateIDsInOrg(orgId);

    }

    @Override
    public Object getModelObjectByID(long id)
    {

        return getSubscriptionService().getEventDomainPredicate(id);

    }

    @Override
    public void attachObject(Object modelObject)
    {
        getSubscriptionService().attachPredicate(getRealModelObject(modelObject));
    }

    @Override
    public Class<PredicateImpl> getModelObjectClass()
    {
        return PredicateImpl.class;
    }

    /**
     * Any Predicate passes the check but is cast to PredicateImpl, so another Predicate
     * implementation fails with ClassCastException. A non-Predicate argument raises the exception
     * from logWrongClass.
     */
    private PredicateImpl getRealModelObject(Object modelObject)
    {

        if (modelObject instanceof Predicate)
        {
            return (PredicateImpl) modelObject;
        }

        throw logWrongClass(modelObject.getClass());

    }
    
    @Override
    public String getDeletableMessage(Object modelObject)
    {
        // Returns an empty string when nothing references the predicate. Example: a predicate with
        // key "sev", used by subscription domains A and B and by message domain M, gives "Cannot
        // delete predicate sev because it is referenced by Subscription Domain(s): A, B Message
        // Domain(s): M."
        StringBuilder sb = new StringBuilder();
        PredicateImpl pred = getRealModelObject(modelObject);
        
        List <SubscriptionDomain> referencingSDs =
            getSubscriptionService().getSubscriptionDomainsWithPredicate(pred);
        
        // Both kinds of reference are fetched before any check, so both lists must be non-null.
        List <MessageDomain> referencingMDs =
            getMessageDomainService().getMessageDomainsWithEventPredicate(pred);
        
        if (referencingSDs.size() > 0 || referencingMDs.size() > 0)
        {
            sb.append("Cannot delete predicate " );
            sb.append(pred.getExternalKey() );
            sb.append(" because it is referenced by ");
            
            if (referencingSDs.size() > 0)
            {
                sb.append("Subscription Domain(s): ");
        
                Iterator<SubscriptionDomain> sdIter = referencingSDs.iterator();
                while (sdIter.hasNext())
                {
                    SubscriptionDomain sd = (SubscriptionDomain)sdIter.next();
                    sb.append(sd.getName());
                    if (sdIter.hasNext())
                    {
                        sb.append(", ");
                    }
                }
                sb.append(" ");
            }
            
            if (referencingMDs.size() > 0)
            {
                sb.append("Message Domain(s): ");
                
                Iterator<MessageDomain> mdIter = referencingMDs.iterator();
                while (mdIter.hasNext())
                {
                    MessageDomain md = (MessageDomain)mdIter.next();
                    sb.append(md.getName());
                    if (mdIter.hasNext())
                    {
                        sb.append(", ");
                    }
                }
            }
            
            sb.append(".");
        }
        
        return sb.toString();
    }    

    public SubscriptionService getSubscriptionService()
    {
        return subscriptionService;
    }

    public void setSubscriptionService(SubscriptionService subscriptionService)
    {
        this.subscriptionService = subscriptionService;
    }
    
    public MessageDomainService getMessageDomainService()
    {
        return messageDomainService;
    }

    public void setMessageDomainService(MessageDomainService messageDomainService)
    {
        this.messageDomainService = messageDomainService;
    }

}
