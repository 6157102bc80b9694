package com.mitebex.apex.model;

import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.CustomMessagingPanel;
import com.mitebex.apex.model.messaging.MessageDomain;
import com.mitebex.apex.model.scripts.ScriptPackage;
import com.mitebex.apex.model.scripts.ScriptPackageVersion;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface EventDomain
    extends Comparable<EventDomain>, PredicateContainer, DurableModelObject
{
    /**
     * Zero identifies a domain that has not been persisted yet; see isNew.
     */
    long getId();

    boolean isNew();

    void setName(String name);
    
    public String getName();

    void setDescription(String desc);

    String getDescription();

    /** @return Whether this event domain contains a positive response contribution */
    boolean isContainPositiveResponse();

    /**
     * Marks the domain that is the default for its organization.
     */
    boolean isDefaultDomain();

    void setDefaultDomain(boolean isDefaultDomain);

    boolean isStandardDomain();

    void setStandardDomain(boolean isStandardDomain);

    Organization getOrganization();

    void setOrganization(Organization org);

    /**
     * The id is passed as text and has to parse as a long.
     */
    SubscriptionDomain getSubscriptionDomain(String subscriptionDomainId);

    Collection<SubscriptionDomain> getSubscriptionDomains();

    void setSubscriptionDomains(Collection<SubscriptionDomain> subscriptionDomains);

    /**
     * True when at least one subscription domain is attached.
     */
    boolean hasSubscriptionDomains();

    /**
     * @param subscriptionDomain SubscriptionDomain to add
     * @return Collection of subscription domains associated to the event domain
     */
    Collection<SubscriptionDomain> addSubscriptionDomain(SubscriptionDomain subscriptionDomain);

    /**
     * @param subscriptionDomain SubscriptionDomain to drop
     * @return Collection of remaining subscription domains
     */
    Collection<SubscriptionDomain> removeSubscriptionDomain(SubscriptionDomain subscriptionDomain);

    /**
     * Returns true if any of the given subscription domains were removed.
     */
    boolean removeSubscriptionDomains(Collection<SubscriptionDomain> subscriptionDomains);

    /**
     * Retrieve all the Subscriptions of this Event Domain's subscription
     * domains that are related to the incomingEvent.
     *
     * @param incomingEvent
     * @return
     */
    Collection<Subscription> getRelatedSubscriptions(Event incomingEvent);

    /**
     * Null when there is no script package or no version has production status.
     */
    ScriptPackageVersion getProductionScriptPackageVersion();

    /**
     * Zero when there is no production version.
     */
    long getProductionScriptPackageVersionRevision();

    /**
     * Get the name of this script package.
     * @return The name of the script package associated with this ED.
     */
    String getScriptPackageName();

    /**
     * Get the actual script package object associated with this domain.
     * @return
     */
    ScriptPackage getScriptPackage();

    /**
     * Set the script package for this domain.
     * @param scriptPackage
     */
    void setScriptPackage(ScriptPackage scriptPackage);

    /**
     * The move methods below take 1-based ranks that match positions in this ordered list.
     */
    List<Predicate> getPredicatesOrderedByRanking();

    Collection<MessageDomain> getMessageDomains();

    void setMessageDomains(Collection<MessageDomain> messageDomains);

    /**
     * @return the customMessagingPanels
     */
    Collection<CustomMessagingPanel> getCustomMessagingPanels();

    /**
     * @param customMessagingPanels the customMessagingPanels to set
     */
    void setCustomMessagingPanels(Collection<CustomMessagingPanel> customMessagingPanels);

    boolean hasMessageDomains();

    boolean hasCustomMessagingPanels();

    Collection<MessageDomain> removeMessageDomain(MessageDomain messageDomain);

    Collection<CustomMessagingPanel> removeCustomMessagingPanel(CustomMessagingPanel customMessagingPanel);

    /**
     * Moves the predicate and it's associated condition chains up one spot
     * within this event domain.
     *
     * @param rank The rank of the predicate to move
     */
    void movePredicateUp(int rank);

    /**
     * Moves the predicate and it's associated condition chains down one spot
     * within this event domain.
     *
     * @param rank The rank of the predicate to move
     */
    void movePredicateDown(int rank);

    /**
     * Moves the predicate and it's associated condition chains to the first spot
     * within this event domain.
     *
     * @param rank The rank of the predicate to move
     */
    void movePredicateFirst(int rank);

    /**
     * Moves the predicate and it's associated condition chains to the last
     * spot within this event domain.
     *
     * @param rank The rank of the predicate to move
     */
    void movePredicateLast(int rank);

    /**
     * @param response Response text
     * @return Contribution for a response or null if not found
     */
    Contribution getContributionForResponse(String response);
    
    /**
     * The profile version sent along with subscriptions.
     */
    String getIntegrationVersion();

    void setIntegrationVersion(String integrationVersion);

    /**
     * Responses are matched against these configurations by full text, short text or digit.
     */
    Set<ResponseConfiguration> getResponseConfigurations();

    void setResponseConfigurations(Set<ResponseConfiguration> responseConfigurations);
}
