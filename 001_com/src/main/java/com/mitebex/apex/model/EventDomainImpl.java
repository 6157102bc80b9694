/*
 * Holds an event domain's state: name, description, default and standard flags, owning
 * organization, script package, subscription and message domains, messaging panels, response
 * configurations, external sync fields and a soft-delete marker. The collection getters create
 * empty HashSets on first use, so callers can add to them without null checks. The predicate move
 * methods read the ordered list from the parent container's getPredicatesOrderedByRanking and swap
 * the ranking numbers of neighbouring predicates. The multi-step moves read that list again after
 * each swap. Response text is matched against the response configurations to find a Contribution.
 * Marking the domain deleted stores its own id in deletedId and detaches its subscription domains,
 * script package and predicates.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.CustomMessagingPanel;
import com.mitebex.apex.model.messaging.MessageDomain;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.foundation.type.Cacheable;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Bean class to represent an EventDomain.
 */
public class EventDomainImpl
    extends PredicateContainerImpl
    implements EventDomain, SynchronizableModelObject, Cacheable
{
    /** For Serializable */
    private static final long serialVersionUID = 4918592463520858574L;

    /** Unique ID */
    private long id;

    /** Unique Name */
    private String name;

    /** Description */
    private String description;

    /** Is this the default Event Domain for its Organization? */
    private boolean defaultDomain = false;

    /** Is this a standard event domain? */
    private boolean standardDomain = false;

    /**
     * Created as an empty HashSet by getSubscriptionDomains when null; setSubscriptionDomains can
     * replace it with any collection, and getRelatedSubscriptions and setIsDeleted work on
     * whatever collection is held.
     */
    private Collection<SubscriptionDomain> subscriptionDomains;
    /**
     * Created as an empty HashSet by getMessageDomains when null; removeMessageDomain and
     * hasMessageDomains go through that getter.
     */
    private Collection<MessageDomain> messageDomains;

    /** Custom messaging panels for communication */
    private Collection<CustomMessagingPanel> customMessagingPanels;

    /**
     * Source of getProductionScriptPackageVersion, getScriptPackageName and the Template check;
     * setIsDeleted sets it to null.
     */
    private ScriptPackage scriptPackage;

    /**
     * Reference to the Organization that this Event Domain belongs to.
     */
    private Organization organization;

    /** The Event Domain is flagged as deleted by setting the value of
     ** this field to its own ID; -1 means not deleted. */
    private Long deletedId = -1L;

    /**
     * The profile version to send with the subscriptions.
     */
    private String integrationVersion;
    
    /** Foreign identifier in an external system */
    private String externalKey;
    
    /** Has the Event Domain been linked to a foreign identifier? */
    private boolean externallyOwned;
    
    /** Date and time that the last synchronization took place */
    private Timestamp lastSyncDate;

    /**
     * Created as an empty HashSet on first access; read by isContainPositiveResponse and
     * getContributionForResponse, and filled by the copy constructor.
     */
    private Set<ResponseConfiguration> responseConfigurations;

    /** Default constructor */
    public EventDomainImpl()
    {
        // No implementation
    }

    /**
     * Builds a new domain for the given organization from a template domain. The id is not copied,
     * so it stays 0 and isNew returns true. Subscription domains, message domains, messaging
     * panels and the integration version are not carried over.
     */
    public EventDomainImpl(Organization org, EventDomain eventDomain)
    {
        super();

        setOrganization(org);
        // The template's name goes through the same length and pattern checks in setName as any
        // other name.
        setName(eventDomain.getName());
        setDescription(eventDomain.getDescription());
        setDefaultDomain(eventDomain.isDefaultDomain());
        setStandardDomain(eventDomain.isStandardDomain());
        setScriptPackage(eventDomain.getScriptPackage());

        // Copy the predicates
        for (Predicate pred : eventDomain.getPredicates())
        {
            // A new PredicateImpl is built from each source predicate, so the copy holds its own
            // predicate objects rather than sharing the template's instances.
            getPredicates().add(new PredicateImpl(pred));
        }

        // Copy all response configurations
        for (ResponseConfiguration config : eventDomain.getResponseConfigurations())
        {
            // Response configurations are added as they are, so both domains refer to the same
            // ResponseConfiguration objects.
            getResponseConfigurations().add(config);
        }
    }

    /** {@inheritDoc} */
    @Override
    public long getId()
    {
        return this.id;
    }

    /** {@inheritDoc}
     * @param id */
    @Override
    public void setId(long id)
    {
        // Assigning any nonzero id makes isNew return false.
        this.id = id;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isNew()
    {
        // Example: a domain from either constructor has id 0 and counts as new until setId gives
        // it a persisted id.
        return this.getId() == 0L;
    }

    /** {@inheritDoc} */
    @Override
    public void setName(String name)
    {
        // Names are limited to 100 characters.
        this.checkLength("Name", name, null, 100);
        // The name is also checked against a pattern made of letters, digits, underscore and
        // hyphen.
        this.checkRegex("Name", name, "[a-zA-Z0-9_-]+");
        this.name = name;
    }

    /** {@inheritDoc} */
    @Override
    public String getName()
    {
        return this.name;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription()
    {
        return this.description;
    }

    /** {@inheritDoc} */
    @Override
    public void setDescription(String description)
    {
        // Descriptions are limited to 200 characters.
        this.checkLength("Description", description, null, 200);
        this.description = description;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDefaultDomain()
    {
        return this.defaultDomain;
    }

    /** {@inheritDoc}
     * @param isDefaultDomain */
    @Override
    public void setDefaultDomain(boolean isDefaultDomain)
    {
        this.defaultDomain = isDefaultDomain;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.EventDomain#getScriptPackage()
     */
    @Override
    public ScriptPackage getScriptPackage()
    {
        return this.scriptPackage;
    }

    /**
     * Returns the first version whose status equals PRODUCTION, in the iteration order of the
     * package's version collection, or null when there is no package or no such version.
     */
    @Override
    public ScriptPackageVersion getProductionScriptPackageVersion()
    {
        if (getScriptPackage() == null)
        {
            return null;
        }
        for (ScriptPackageVersion packageVersion : getScriptPackage().getVersions())
        {
            if (packageVersion.getStatus().equals(ScriptPackageVersionStatus.PRODUCTION))
            {
                return packageVersion;
            }
        }
        return null;
    }

    /**
     * Gives 0 when there is no script package or no production version; otherwise it gives that
     * version's revision.
     */
    @Override
    public long getProductionScriptPackageVersionRevision()
    {
        ScriptPackageVersion productionVersion = getProductionScriptPackageVersion();

        if (productionVersion == null)
        {
            return 0;
        }
        return productionVersion.getRevision();
    }

    @Override
    public String getScriptPackageName()
    {
        if (getScriptPackage() == null)
        {
            // An empty string, not null, stands for "no script package", so callers can
            // concatenate the result directly.
            return "";
        }
        return getScriptPackage().getName();
    }

    /**
     * Returns "Template - " when getUseTemplateScriptPackage is true and an empty string
     * otherwise, for use in front of the package name.
     */
    public String getScriptPackageNamePrefix()
    {
        StringBuilder prefix = new StringBuilder();
        if (getUseTemplateScriptPackage())
        {
            prefix.append("Template");
            prefix.append(" - ");
        }
        return prefix.toString();
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.model.EventDomain#setScriptPackage(com.mitebex.apex.model.scripts.ScriptPackage)
     */
    @Override
    public void setScriptPackage(ScriptPackage scriptPackage)
    {
        this.scriptPackage = scriptPackage;
    }

    /** {@inheritDoc} */
    @Override
    public Organization getOrganization()
    {
        return this.organization;
    }

    /** {@inheritDoc}
     * @param org */
    @Override
    public void setOrganization(Organization org)
    {
        this.organization = org;
    }

    /** {@inheritDoc} */
    @Override
    public SubscriptionDomain getSubscriptionDomain(String subscriptionDomainId)
    {
        // The id string is parsed once for each domain in the loop. If the collection is empty it
        // is never parsed and null is returned. Otherwise a non-numeric id makes Long.parseLong
        // throw NumberFormatException.
        for (SubscriptionDomain domain : this.getSubscriptionDomains())
        {
            if (domain.getId() == Long.parseLong(subscriptionDomainId))
            {
                return domain;
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public Collection<SubscriptionDomain> getSubscriptionDomains()
    {
        if (this.subscriptionDomains == null)
        {
            this.subscriptionDomains = new HashSet<SubscriptionDomain>();
        }
        return this.subscriptionDomains;
    }

    /** {@inheritDoc} */
    @Override
    public void setSubscriptionDomains(Collection<SubscriptionDomain> domains)
    {
        // Passing null does not leave the domain without a collection: the next
        // getSubscriptionDomains call creates a new empty set.
        this.subscriptionDomains = domains;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasSubscriptionDomains()
    {
        return !this.getSubscriptionDomains().isEmpty();
    }

    /** {@inheritDoc} */
    @Override
    public Collection<SubscriptionDomain> addSubscriptionDomain(SubscriptionDomain subscriptionDomain)
    {
        // Returns the live collection, not a copy, so changes made by the caller affect this
        // domain.
        this.getSubscriptionDomains().add(subscriptionDomain);
        return this.getSubscriptionDomains();
    }

    /** {@inheritDoc} */
    @Override
    public Collection<SubscriptionDomain> removeSubscriptionDomain(SubscriptionDomain subscriptionDomain)
    {
        this.getSubscriptionDomains().remove(subscriptionDomain);
        return this.getSubscriptionDomains();
    }

    /** {@inheritDoc} */
    @Override
    public boolean removeSubscriptionDomains(Collection<SubscriptionDomain> subscriptionDomains)
    {
        // True when at least one of the given domains was present and removed.
        return this.getSubscriptionDomains().removeAll(subscriptionDomains);
    }

    @Override
    public Collection<Subscription> getRelatedSubscriptions(Event incomingEvent)
    {
        // A HashSet merges the results of all subscription domains, so a subscription returned by
        // two domains appears only once, by its equals and hashCode.
        Set<Subscription> relatedSubscriptions = new HashSet<Subscription>();

        for (SubscriptionDomain subscriptionDomain : this.getSubscriptionDomains())
        {
            relatedSubscriptions.addAll(subscriptionDomain.getRelatedSubscriptions(incomingEvent));
        }

        return relatedSubscriptions;
    }

    /** {@inheritDoc}
     * @param eventDomain */
    @Override
    public int compareTo(EventDomain eventDomain)
    {
        // Orders domains by name ignoring case; for example "alpha" sorts before "Beta" because
        // "alpha" is less than "beta".
        return this.getName().compareToIgnoreCase(eventDomain.getName());
    }

    /** {@inheritDoc} */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass()
    {
        return EventDomainImpl.class;
    }

    @Override
    public List<Object> registerRequired()
    {
        return createRequiredList(this.getName(), this.isDefaultDomain());
    }

    /** {@inheritDoc} */
    @Override
    public boolean isStandardDomain()
    {
        return standardDomain;
    }

    /** {@inheritDoc} */
    @Override
    public void setStandardDomain(boolean standardDomain)
    {
        this.standardDomain = standardDomain;
    }

    /**
     * A domain counts as deleted whenever deletedId holds anything other than -1.
     */
    @Override
    public boolean getIsDeleted()
    {
        return this.getDeletedId() != -1L;
    }

    @Override
    public void setIsDeleted(boolean isDeleted)
    {
        // Because the id itself is stored, a domain whose id is still 0 gets deletedId 0, and
        // getIsDeleted then reports it as deleted.
        if (isDeleted)
        {
            // Use this object's id as the deleted id (sort of cheating)
            this.setDeletedId(this.id);

            // Detach the subscription domains and the script package
            this.getSubscriptionDomains().clear();
            // Deletion drops the link to the script package, so getScriptPackageName returns ""
            // and the production revision becomes 0 afterwards.
            this.setScriptPackage(null);

            // Remove all predicates
            this.getPredicates().clear();
        }
        else
        {
            // Undeleting only resets the marker; the cleared subscription domains, script package
            // and predicates are not restored.
            this.setDeletedId(-1L);
        }
    }

    public Long getDeletedId()
    {
        return this.deletedId;
    }

    public void setDeletedId(Long deletedId)
    {
        this.deletedId = deletedId;
    }

    @Override
    public String getExternalKey()
    {
        return this.externalKey;
    }

    @Override
    public void setExternalKey(String externalKey)
    {
        this.externalKey = externalKey;
    }

    @Override
    public boolean isExternallyOwned()
    {
        return this.externallyOwned;
    }

    @Override
    public void setExternallyOwned(boolean externallyOwned)
    {
        this.externallyOwned = externallyOwned;
    }

    /** {@inheritDoc}  */
    @Override
    public Timestamp getLastSyncDate()
    {
        return lastSyncDate;
    }

    /** {@inheritDoc}  */
    @Override
    public void setLastSyncDate(Timestamp lastSyncDate)
    {
        this.lastSyncDate = lastSyncDate;
    }

    /** {@inheritDoc} */
    @Override
    public Collection<MessageDomain> getMessageDomains()
    {
        if (this.messageDomains == null)
        {
            this.messageDomains = new HashSet<MessageDomain>();
        }
        return this.messageDomains;
    }

    /** {@inheritDoc} */
    @Override
    public void setMessageDomains(Collection<MessageDomain> domains)
    {
        this.messageDomains = domains;
    }

    /**
     * @return the customMessagingPanels
     */
    @Override
    public Collection<CustomMessagingPanel> getCustomMessagingPanels()
    {
        if (customMessagingPanels == null)
        {
            customMessagingPanels = new HashSet<CustomMessagingPanel>();
        }
        return customMessagingPanels;
    }

    /**
     * @param customMessagingPanels the customMessagingPanels to set
     */
    @Override
    public void setCustomMessagingPanels(Collection<CustomMessagingPanel> customMessagingPanels)
    {
        this.customMessagingPanels = customMessagingPanels;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasMessageDomains()
    {
        return !this.getMessageDomains().isEmpty();
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasCustomMessagingPanels()
    {
        return !this.getCustomMessagingPanels().isEmpty();
    }

    /** {@inheritDoc} */
    @Override
    public Collection<MessageDomain> removeMessageDomain(MessageDomain messageDomain)
    {
        this.getMessageDomains().remove(messageDomain);
        return this.getMessageDomains();
    }

    /** {@inheritDoc} */
    @Override
    public Collection<CustomMessagingPanel> removeCustomMessagingPanel(CustomMessagingPanel customMessagingPanel)
    {
        this.getCustomMessagingPanels().remove(customMessagingPanel);
        return this.getCustomMessagingPanels();
    }

    /** {@inheritDoc} */
    @Override
    public void movePredicateUp(int rank)
    {
        // Ranks are 1-based and are assumed to match list positions. For rank 3 the index is 2:
        // the predicate at index 2 gets ranking 2 and the one at index 1 gets ranking 3, so the
        // two swap places.
        List<Predicate> orderedPredicates = this.getPredicatesOrderedByRanking();

        // Translate the human identifier to an array index.
        int index = rank - 1;

        // Rank 1 is already first, so nothing changes.
        if (index > 0)
        {
            orderedPredicates.get(index).setRankingNumber(rank - 1);
            orderedPredicates.get(index - 1).setRankingNumber(rank);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void movePredicateDown(int rank)
    {
        List<Predicate> orderedPredicates = this.getPredicatesOrderedByRanking();

        // Translate the human identifier to an array index.
        int index = rank - 1;

        // Rank equal to the list size is already last and is left alone. The rank must be at least
        // 1, because the index is used to read the list.
        if (index < orderedPredicates.size() - 1)
        {
            orderedPredicates.get(index).setRankingNumber(rank + 1);
            orderedPredicates.get(index + 1).setRankingNumber(rank);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void movePredicateFirst(int rank)
    {
        // Moves the predicate up one step at a time. For rank 3: swap 3 with 2, read the list
        // again, swap 2 with 1, then stop at index 0. Reading the list again is needed because a
        // list taken before a swap no longer matches the new ranking numbers.
        List<Predicate> orderedPredicates = this.getPredicatesOrderedByRanking();
        int index = rank - 1;
        while (index > 0)
        {
            // Switch out the current predicate with the one before it.
            orderedPredicates.get(index).setRankingNumber(rank - 1);
            orderedPredicates.get(index - 1).setRankingNumber(rank);

            // Re-get the ordered predicates, they have changed objects now.
            orderedPredicates = this.getPredicatesOrderedByRanking();

            // Move to the next one in the list, and update it's ranking
            index = index - 1;
            // Index and rank are decremented together, so rank stays equal to index + 1, which the
            // next swap relies on.
            rank = rank - 1;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void movePredicateLast(int rank)
    {
        // The same step-by-step swap as movePredicateFirst, but downward. With four predicates and
        // rank 2, it swaps 2 with 3 and then 3 with 4, and stops when the index reaches size - 1.
        List<Predicate> orderedPredicates = this.getPredicatesOrderedByRanking();

        // Translate the human identifier to an array index.
        int index = rank - 1;

        // Make sure we can move the predicate down.
        while (index < orderedPredicates.size() - 1)
        {
            // Switch out the current predicate with the one after it.
            orderedPredicates.get(index).setRankingNumber(rank + 1);
            // The neighbour that moves up takes over the current rank, so the ranking numbers stay
            // a contiguous 1..n sequence.
            orderedPredicates.get(index + 1).setRankingNumber(rank);

            // Re-get the ordered predicates, they have changed objects now.
            orderedPredicates = this.getPredicatesOrderedByRanking();

            // Move to the next one in the list, and update it's ranking.
            index = index + 1;
            // Keeps rank equal to index + 1 for the next swap.
            rank = rank + 1;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean isContainPositiveResponse()
    {
        // Stops at the first configuration whose contribution is POSITIVE; an empty set gives
        // false.
        for (ResponseConfiguration response : this.getResponseConfigurations())
        {
            if(response.getContribution() == Contribution.POSITIVE){
                return true;
            }
        }

        return false;
    }

    @Override
    public Contribution getContributionForResponse(String response)
    {
        // A null response never matches any configuration.
        if(response == null)
        {
            return null;
        }

        // The first configuration that matches, in the set's iteration order, decides the result.
        for (ResponseConfiguration configuration : this.getResponseConfigurations())
        {
            // Full text is used without a null check, while short text and digit are each used
            // only when they are not null.
            String fullText = configuration.getFullText();
            String shortText = configuration.getShortText();
            Integer digit = configuration.getDigit();
            // Exact match first, ignoring case: the response may equal the full text, the short
            // text, or the digit written as a decimal string.
            if (fullText.equalsIgnoreCase(response) ||
                    (shortText != null && shortText.equalsIgnoreCase(response)) ||
                    (digit != null && digit.toString().equalsIgnoreCase(response)))
            {
                return configuration.getContribution();
            }
            else if (response.toLowerCase().startsWith(fullText.toLowerCase() + " ") ||
                    (shortText != null && response.toLowerCase().startsWith(shortText.toLowerCase() + " ")) ||
                    (digit != null && response.toLowerCase().startsWith(digit.toString() + " ")))
            {
                // Otherwise the response matches when it starts with one of those texts followed
                // by a space. For example, full text "Accept" matches "accept, see you" only
                // through the exact check, but matches "ACCEPT on my way" through this prefix
                // check. Digit 1 matches "1 ok" but not "11 ok", because a space must follow.
                return configuration.getContribution();
            }
        }
        // Null when no configuration matches by either rule.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String getIntegrationVersion()
    {
        return integrationVersion;
    }

    /** {@inheritDoc} */
    @Override
    public void setIntegrationVersion(String integrationVersion)
    {
        this.integrationVersion = integrationVersion;
    }

    @Override
    public Set<ResponseConfiguration> getResponseConfigurations()
    {
        if(this.responseConfigurations == null)
        {
            this.responseConfigurations = new HashSet<ResponseConfiguration>();
        }

        return this.responseConfigurations;
    }

    @Override
    public void setResponseConfigurations(Set<ResponseConfiguration> responseConfigurations)
    {
        this.responseConfigurations = responseConfigurations;
    }

    /**
     * Is this ED using a script package owned by the Template organization?
     * @return
     */
    public boolean getUseTemplateScriptPackage()
    {
        // True only when the script package's organization is named "Template", ignoring case;
        // with no script package the result is false.
        boolean isUsingTemplateScriptPackage = false;
        if (getScriptPackage() != null)
        {
            // The script package must have an organization with a non-null name, because both are
            // dereferenced here.
            String packageOrgName = getScriptPackage().getOrganization().getName();
            if (packageOrgName.equalsIgnoreCase("Template"))
            {
                isUsingTemplateScriptPackage = true;
            }
        }

        return isUsingTemplateScriptPackage;
    }

}
