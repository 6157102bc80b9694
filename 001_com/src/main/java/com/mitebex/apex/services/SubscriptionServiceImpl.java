/*
 * Implements the subscription service by passing calls to injected DAOs, mostly the subscription
 * DAO, with the event, organization, recipient, form-section and device-filter DAOs used by a few
 * operations. Most public methods forward their arguments unchanged. The logic kept here covers
 * naming and creating event domains, linking subscription domains to their event domains before
 * saving, checking a subscription's name before saving it, re-ranking predicates, and rebuilding a
 * subscription domain's form sections and device filter. Queries scoped to a user follow one
 * pattern: a company admin gets organization-wide results, while other users are limited to the
 * ids of their administrative groups, which getUserRoleIds collects. The DAOs must be set through
 * the setters before use, and many methods call the inherited ensureValid before touching a DAO.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationData;
import com.mitebex.apex.component.broker.process.java.SubscriptionNotificationCreationResult;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.SubscriptionFormDeviceFilterDAO;
import com.mitebex.apex.dao.SubscriptionFormSectionDAO;
import com.mitebex.apex.dao.SubscriptionsPage;
import com.mitebex.apex.exceptions.InternationalizedRuntimeException;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainImpl;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.Subscription;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionDomainSummary;
import com.mitebex.apex.model.SubscriptionFormDevice;
import com.mitebex.apex.model.SubscriptionFormDeviceFilter;
import com.mitebex.apex.model.SubscriptionFormDeviceGroup;
import com.mitebex.apex.model.SubscriptionFormSection;
import com.mitebex.apex.model.SubscriptionFormSectionType;
import com.mitebex.apex.model.SubscriptionImpl;
import com.mitebex.apex.model.SubscriptionPermission;
import com.mitebex.apex.model.SubscriptionPredicateValue;
import com.mitebex.apex.model.SubscriptionRecipient;
import com.mitebex.apex.model.SubscriptionRecipientImpl;
import com.mitebex.apex.model.SubscriptionSummary;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.PaginationSettings;
import com.mitebex.apex.model.time.SubscriptionTimeframeImpl;
import com.mitebex.apex.services.validatiion.SubscriptionValidator;
import com.mitebex.apex.services.view.SubscriptionService;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.deploy.DeviceName;
import com.quabelor.reb.client.deploy.DeviceNameGroup;
import com.quabelor.reb.client.panel.DeviceGroupType;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyWithMessagePanel;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.subscription.SubscriptionSearchFilter;
import com.quabelor.reb.client.subscription.SubscriptionSearchSortableField;
import com.quabelor.reb.client.subscription.SubscriptionSearchType;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The only instance state is the six DAO fields. Every query and write in the class goes through
 * one of them.
 */
public class SubscriptionServiceImpl extends AlarmPointObject implements SubscriptionService {

    /** Organization DAO */
    private OrganizationDAO organizationDAO = null;

    /** Subscription DAO */
    private SubscriptionDAO subscriptionDAO = null;

    /** The event DAO. */
    private EventDAO eventDAO;

    /** The subscription form device filter DAO. */
    private SubscriptionFormDeviceFilterDAO subscriptionFormDeviceFilterDAO;

    /** The subscription form section DAO */
    private SubscriptionFormSectionDAO subscriptionFormSectionDAO;

    /** The recipient dao. **/
    private RecipientDAO recipientDAO;

    /**
     * Event domain names must be 1 to 100 characters, each a letter, digit, underscore or hyphen.
     * String.matches tests the whole name, so "Ops-1" passes, while "Ops 1" or an empty name
     * fails.
     */
    private static final String EVENT_DOMAIN_NAME_REGEX = "[a-zA-Z0-9_-]{1,100}";

    /**
     * DAOs are injected through setters. Until each one is set its field is null, and any method
     * that reaches it throws NullPointerException.
     */
    public void setOrganizationDAO(OrganizationDAO dao) {
        this.organizationDAO = dao;
    }

    /**
     * @return Returns the organizationDAO.
     */
    public OrganizationDAO getOrganizationDAO() {
        return organizationDAO;
    }

    /**
     * @return Returns the subscriptionDAO
     */
    public SubscriptionDAO getSubscriptionDAO() {
        return subscriptionDAO;
    }

    /**
     * @param subscriptionDAO The subscriptionDAO to set.
     */
    public void setSubscriptionDAO(SubscriptionDAO subscriptionDAO) {
        this.subscriptionDAO = subscriptionDAO;
    }

    /**
     * The getters for the device-filter and form-section DAOs below are private, so these two DAOs
     * can be set from outside but are read only inside this class.
     */
    public void setSubscriptionFormDeviceFilterDAO(SubscriptionFormDeviceFilterDAO dao) {
        this.subscriptionFormDeviceFilterDAO = dao;
    }

    /**
     * @return dao
     */
    private SubscriptionFormDeviceFilterDAO getSubscriptionFormDeviceFilterDAO() {
        return this.subscriptionFormDeviceFilterDAO;
    }

    /**
     * @param dao The subscriptionFormSectionDAO to set.
     */
    public void setSubscriptionFormSectionDAO(SubscriptionFormSectionDAO dao) {
        this.subscriptionFormSectionDAO = dao;
    }

    /**
     * @return the subscriptionFormSectionDAO
     */
    private SubscriptionFormSectionDAO getSubscriptionFormSectionDAO() {
        return this.subscriptionFormSectionDAO;
    }

    /**
     * @return recipientDAO
     */
    public RecipientDAO getRecipientDAO() {
        return recipientDAO;
    }

    /**
     * @param recipientDAO The recipientDAO to set.
     */
    public void setRecipientDAO(RecipientDAO recipientDAO) {
        this.recipientDAO = recipientDAO;
    }

    /** {@inheritDoc} */
    public void removeEventDomain(EventDomain eventDomain) {
        // Unlike removeEventDomains, this passes the domain object straight to the DAO without
        // calling ensureValid first.
        getSubscriptionDAO().removeEventDomain(eventDomain);
    }

    /** {@inheritDoc} */
    public void removeEventDomains(String orgId, Collection<String> eventDomainIds) {
        // ensureValid runs before the bulk removal. All ids go to the DAO in one call, with the
        // organization id passed alongside them.
        ensureValid();

        getSubscriptionDAO().removeEventDomains(orgId, eventDomainIds);
    }

    /** {@inheritDoc} */
    public void removeEventDomainPredicateById(EventDomain domain, String predicateId) {
        getSubscriptionDAO().saveOrUpdateEventDomain(domain);
        domain.removePredicateById(predicateId);
    }

    /************************************************************
    ***** EventDomain Methods
    ************************************************************/

    /** {@inheritDoc} */
    public Collection<EventDomain> getEventDomains(Organization org) {
        // This reads the field directly rather than through getSubscriptionDAO and passes only the
        // organization's id, so a null org throws NullPointerException.
        return subscriptionDAO.getAllEventDomains(org.getId());
    }

    /** {@inheritDoc} */
    public Collection<EventDomain> getEventDomains(Collection<String> eventDomainIds) {
        ensureValid();

        return subscriptionDAO.getEventDomains(eventDomainIds);
    }

    /** {@inheritDoc} */
    public EventDomain getEventDomain(String eventDomainId) {
        ensureValid();

        // The DAO result is used without a null check, so an unknown id makes the next line throw
        // NullPointerException.
        EventDomain domain = subscriptionDAO.getEventDomain(eventDomainId);
        // Calling size() reads the predicate collection once before the domain is returned, so
        // callers get a domain whose predicates were already accessed inside this method.
        domain.getPredicates().size();
        return domain;
    }

    public Predicate getEventDomainPredicate(long id) {
        ensureValid();

        return getSubscriptionDAO().getEventDomainPredicate(id);
    }

    public EventDomain getDefaultEventDomain(long orgId) {
        return getSubscriptionDAO().getDefaultEventDomain(orgId);
    }

    /** {@inheritDoc} */
    public EventDomain getEventDomainByName(String eventDomainName, Person user) {
        // The organization id comes from the user, so a null user, or a user whose organization is
        // null, throws NullPointerException here.
        return getSubscriptionDAO().getEventDomainByName(eventDomainName, user.getOrganization().getId());
    }

    /** {@inheritDoc} */
    public EventDomain getEventDomainByName(String eventDomainName, String companyName) {
        // An empty company name, or one that matches no organization, returns null instead of
        // throwing. Only a found organization leads to the DAO lookup.
        if (!StringUtility.isEmptyString(companyName)) {
            Organization org = getOrganizationDAO().getOrganizationByName(companyName);
            if (org != null) {
                return getSubscriptionDAO().getEventDomainByName(eventDomainName, org.getId());
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    public EventDomain getEventDomainByName(String eventDomainName, long orgId) {
        return getSubscriptionDAO().getEventDomainByName(eventDomainName, orgId);
    }

    @Override
    public Collection<EventDomain> getEventDomainByNamesAndOrgIds(List<String> eventDomainNames, List<Long> orgIds) {
        // Both lists are passed to the DAO unchanged, so how names pair with org ids is decided by
        // the DAO query.
        return getSubscriptionDAO().getEventDomainByNamesAndOrgIds(eventDomainNames, orgIds);
    }

    /** {@inheritDoc} */
    public Subscription createSubscription(SubscriptionDomain subscriptionDomain, Person user) {
        // The timeframe starts from the user's defaults, and nothing is saved here. The returned
        // subscription exists only in memory until it is passed to saveOrUpdateSubscription or
        // persistSubscription.
        SubscriptionTimeframeImpl timeframe = new SubscriptionTimeframeImpl();
        timeframe.setDefaultTimeFrameForUser(user);

        // Create the subscription and fill its predicate value list with blanks
        Subscription subscription = new SubscriptionImpl(subscriptionDomain, timeframe);
        subscription.createEmptyPredicateValueList();

        return subscription;
    }

    /** {@inheritDoc} */
    public EventDomain createEventDomain(String eventDomainName, Organization org, boolean autoPickNameIfConflict) {

        // A null name throws NullPointerException here. A name that fails the pattern stops
        // creation before any name lookup or save.
        boolean validName = eventDomainName.matches(EVENT_DOMAIN_NAME_REGEX);
        if (!validName) {
            // The developer message carries both the rejected name and the pattern, while msgKey
            // selects the localized text.
            String devSpeakMessage = String.format("Invalid Event Domain name [%s] does not match [%s].",
                    eventDomainName, EVENT_DOMAIN_NAME_REGEX);
            String msgKey = "integration.invalid.event_domain_name";
            throw new InternationalizedRuntimeException(msgKey, devSpeakMessage);
        }

        String uniqueEventDomainName = eventDomainName;
        // With auto-pick, the base name is tried first, then the base with 1, 2 and so on
        // appended. If "Ops" and "Ops1" are taken and "Ops2" is free, the loop checks "Ops", sets
        // "Ops1", checks it, sets "Ops2", finds it free and breaks, so the domain is named "Ops2".
        if (autoPickNameIfConflict) {
            for (int i = 1; i < 100; i++) {
                // 0L is passed as the event domain id to exclude from the in-use check, because
                // the domain being created has not been built yet.
                if (!checkIfEventDomainNameInUse(0L, uniqueEventDomainName, org.getId())) {
                    break;
                }
                // Each suffix is appended to the original name, not to the previous candidate, so
                // the try after "Ops1" is "Ops2" rather than "Ops12".
                uniqueEventDomainName = String.format("%s%d", eventDomainName, i);
            }
        } else {
            // Without auto-pick, a name already in use is an error instead of being renamed.
            if (checkIfEventDomainNameInUse(0L, uniqueEventDomainName, org.getId())) {
                String devSpeakMessage = String.format("Event Domain name [%s] already exists.", eventDomainName);
                String msgKey = "integration.invalid.duplicate_event_domain_name";
                throw new InternationalizedRuntimeException(msgKey, devSpeakMessage);
            }
        }

        // The domain is built only after the name is settled, so a failed name check leaves the
        // organization unchanged.
        EventDomain eventDomain = new EventDomainImpl();

        eventDomain.setName(uniqueEventDomainName);
        eventDomain.setOrganization(org);
        // Both sides of the link are set before saving: the domain points at the organization, and
        // the organization lists the domain.
        org.addEventDomain(eventDomain);

        // Saving goes through saveOrUpdateEventDomain, so ensureValid runs before the DAO write.
        // The same object that was saved is then returned.
        saveOrUpdateEventDomain(eventDomain);
        return eventDomain;
    }

    /** {@inheritDoc} */
    public void saveOrUpdateEventDomain(EventDomain eventDomain) {
        ensureValid();

        getSubscriptionDAO().saveOrUpdateEventDomain(eventDomain);
    }

    /************************************************************
    ***** Subscription Methods
    ************************************************************/

    /** {@inheritDoc} */
    public void removeSubscriptionDomains(Collection<String> subscriptionDomainIds) {
        ensureValid();

        // Each id string is parsed with Long.parseLong. A non-numeric id throws
        // NumberFormatException after the domains before it in the collection have already been
        // passed to the DAO for removal.
        for (String subscriptionDomainId : subscriptionDomainIds) {
            // The domain is loaded through getSubscriptionDomain, which calls ensureValid again
            // for each id.
            SubscriptionDomain domain = getSubscriptionDomain(Long.parseLong(subscriptionDomainId));
            getSubscriptionDAO().removeSubscriptionDomain(domain);
        }
    }

    /** {@inheritDoc} */
    public SubscriptionDomain getSubscriptionDomain(long subscriptionDomainId) {
        ensureValid();

        return getSubscriptionDAO().getSubscriptionDomain(subscriptionDomainId);
    }

    /** {@inheritDoc} */
    public Collection<SubscriptionDomain> getAllSubscriptionDomains() {
        ensureValid();

        return getSubscriptionDAO().getAllSubscriptionDomains();
    }

    /** {@inheritDoc} */
    public Collection<Long> getAllEventDomainPredicateIDsInOrg(long orgId) {

        // This delegates without calling ensureValid, and only the organization id scopes the
        // result.
        return getSubscriptionDAO().getAllEventDomainPredicateIDsInOrg(orgId);
    }

    /** {@inheritDoc} */
    public SubscriptionDomain getSubscriptionDomain(String eventDomainId, String subscriptionDomainId) {
        ensureValid();

        // getEventDomain already dereferences the loaded domain, so an unknown event domain id
        // fails there with NullPointerException before the subscription domain lookup.
        EventDomain eventDomain = getEventDomain(eventDomainId);
        return eventDomain.getSubscriptionDomain(subscriptionDomainId);
    }

    /** {@inheritDoc} */
    public void saveOrUpdateSubscriptionDomain(String eventDomainId, SubscriptionDomain subscriptionDomain) {
        ensureValid();

        // The subscription domain is linked to its event domain in both directions, and then only
        // the event domain is saved. The subscription domain is therefore written as part of that
        // save rather than through its own saveOrUpdateSubscriptionDomain call.
        EventDomain eventDomain = getEventDomain(eventDomainId);
        subscriptionDomain.setEventDomain(eventDomain);
        eventDomain.addSubscriptionDomain(subscriptionDomain);
        getSubscriptionDAO().saveOrUpdateEventDomain(eventDomain);
    }

    /** {@inheritDoc} */
    public void saveOrUpdateSubscriptionDomain(SubscriptionDomain subscriptionDomain) {
        ensureValid();

        getSubscriptionDAO().saveOrUpdateSubscriptionDomain(subscriptionDomain);
    }

    /** {@inheritDoc} */
    public void removeSubscriptions(Collection<String> subscriptionIds) {
        ensureValid();

        getSubscriptionDAO().removeSubscriptions(subscriptionIds);
    }

    /** {@inheritDoc} */
    public void removeSubscriptionRecipients(long subscriptionId, Collection<String> recipientIds)
    throws ValidationException {
        // This loads the subscription by numeric id, removes the listed recipients in memory, then
        // saves through saveOrUpdateSubscription, which checks the name first. If the name fails
        // that check, ValidationException is thrown and the removal is not saved by this method.
        Subscription subscription = getSubscription(subscriptionId);
        subscription.removeRecipients(recipientIds);
        saveOrUpdateSubscription(subscription);
    }

    /** {@inheritDoc} */
    public Subscription saveOrUpdateSubscription(Subscription subscription)
    throws ValidationException {
        // Validation comes before ensureValid and the DAO call, so an invalid name throws
        // ValidationException before anything reaches the DAO.
        this.validateSubscription(subscription);

        ensureValid();
        getSubscriptionDAO().saveOrUpdateSubscription(subscription);
        // Returns the same instance it was given.
        return subscription;
    }

    public Subscription attachSubscription(Subscription subscription){
        // Returns whatever the DAO returns, which need not be the argument. persistSubscription,
        // by contrast, returns the instance it was passed.
        return getSubscriptionDAO().attachSubscription(subscription);
    }

    public Predicate attachPredicate(Predicate predicate){
        return getSubscriptionDAO().attachPredicate(predicate);
    }

    public Subscription persistSubscription(Subscription subscription) {

        // There is no name validation and no ensureValid call here, unlike
        // saveOrUpdateSubscription.
        getSubscriptionDAO().persistSubscription(subscription);
        return subscription;
    }


    public Subscription getSubscription(String subscriptionDomainId, String subscriptionId) {
        ensureValid();

        // The domain id is parsed as a long, while the subscription id stays a string for the
        // domain's own lookup. A non-numeric domain id throws NumberFormatException.
        SubscriptionDomain domain = getSubscriptionDomain(Long.parseLong(subscriptionDomainId));
        return domain.getSubscription(subscriptionId);
    }

    /**
     * The numeric-id and string-id overloads each call ensureValid and then read the DAO field
     * directly.
     */
    public Subscription getSubscription(long subscriptionId) {
        ensureValid();
        return subscriptionDAO.getSubscription(subscriptionId);
    }

    public Subscription getSubscription(String subscriptionId) {
        ensureValid();
        return subscriptionDAO.getSubscription(subscriptionId);
    }
    
    /*
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionInOrg(long, long)
     */
    @Override
    public Subscription getSubscriptionInOrg(long subscriptionId, long orgId) {
        ensureValid();
        // The organization id is passed to the DAO together with the subscription id.
        return subscriptionDAO.getSubscriptionInOrg(subscriptionId, orgId);
    }

    /** {@inheritDoc} */
    public Collection<Subscription> getManagedSubscriptionsForManager(Person person, SubscriptionDomain subDomain) {
        // Both branches pass the person and the subscription domain. Which DAO query runs depends
        // only on isCompanyAdmin: admins get the all-managed query.
        if (person.isCompanyAdmin()) {
            return getSubscriptionDAO().getAllManagedSubscriptions(person, subDomain);
        }
        return getSubscriptionDAO().getManagedSubscriptions(person, subDomain);
    }

    /** {@inheritDoc} */
    public Collection<SubscriptionDomain> getManagedSubscriptionDomains(Person person) {
        Collection<SubscriptionDomain> result = new ArrayList<SubscriptionDomain>();
        Collection<SubscriptionDomain> domains = null;
        // Admins are scoped by their organization id and other people by their administrative
        // groups.
        if (person.isCompanyAdmin()) {
            domains = getSubscriptionDAO().getAllManagedSubscriptionDomains(person.getOrganization().getId());
        } else {
            domains = getSubscriptionDAO().getManagedSubscriptionDomains(person.getAdministrativeGroups());
        }

        // A null DAO result yields an empty list. REB subscription domains are dropped from either
        // branch's result, so only non-REB domains are returned.
        if (domains != null) {
            for (SubscriptionDomain sd : domains) {
                if (!sd.isREBSubscription()) {
                    result.add(sd);
                }
            }
        }

        return result;
    }

    /** {@inheritDoc} */
    public SubscriptionsPage getManagedSubscriptionsForManager(Person person, SubscriptionDomain subDomain,
            PaginationSettings paginationSettings) {
        // This uses the same admin split as the unpaged overload, with the pagination settings
        // passed through to either query.
        if (person.isCompanyAdmin()) {
            return getSubscriptionDAO().getAllManagedSubscriptions(person, subDomain, paginationSettings);
        }
        return getSubscriptionDAO().getManagedSubscriptions(person, subDomain, paginationSettings);
    }

    /** {@inheritDoc} */
    public Collection<SubscriptionDomain> getSelfManagedSubscriptionDomains(Person person) {
        // Unlike getManagedSubscriptionDomains, the DAO result is returned as it is, with no REB
        // filtering and no null handling.
        if (person.isCompanyAdmin()) {
            return getSubscriptionDAO().getAllSelfManagedSubscriptionDomains(person.getOrganization().getId());
        }
        return getSubscriptionDAO().getSelfManagedSubscriptionDomains(person.getAdministrativeGroups());
    }


    /** {@inheritDoc} */
    public Collection<SubscriptionDomain> getSubscriptionDomainsForUser(Person user) {
        // A TreeSet orders the domains by their natural ordering and keeps only one of any two
        // that compare equal. SubscriptionDomain must therefore be Comparable for addAll to
        // succeed.
        Collection<SubscriptionDomain> subscriptionDomains = new TreeSet<SubscriptionDomain>();

        if (user.isCompanyAdmin()) {
            subscriptionDomains.addAll(getSubscriptionDAO().getAllSubscriptionDomains());
        } else {
            subscriptionDomains.addAll(
                    getSubscriptionDAO().getSubscriptionDomainsForRoles(
                            user.getAdministrativeGroups()));
        }

        return subscriptionDomains;
    }

    /** {@inheritDoc} */
    public Collection<Subscription> getSubscriptionsForUser(Person user) {

        // A HashSet removes duplicates by equals and hashCode, and the returned collection has no
        // defined order.
        Collection<Subscription> subscriptions = new HashSet<Subscription>();

        if (user.isCompanyAdmin()) {
            subscriptions.addAll(getSubscriptionDAO().getAllSubscriptions());
        } else {
            subscriptions.addAll(getSubscriptionDAO().getSubscriptionsForRoles(
                    user.getAdministrativeGroups()));
        }

        return subscriptions;
    }

    /** {@inheritDoc} */
    public Collection<Subscription> getSubscriptionsForRecipient(GroupableRecipient recipient) {
        return getSubscriptionDAO().getSubscriptionsForRecipient(recipient);
    }


    /** {@inheritDoc} */
    public Collection<Subscription> getSelfSubscriptions(GroupableRecipient recipient) {
        // Self-made and assigned subscriptions each have an unpaged form and a form filtered by
        // subscription domain and paged. All of them pass straight to the subscription DAO.
        return getSubscriptionDAO().getSelfSubscriptionsByRecipient(recipient);
    }
    /** {@inheritDoc} */
    public SubscriptionsPage getSelfSubscriptions(GroupableRecipient recipient, SubscriptionDomain subDomain,
            PaginationSettings paginationSettings) {
        return getSubscriptionDAO().getSelfSubscriptionsByRecipient(recipient, subDomain, paginationSettings);
    }


    /** {@inheritDoc} */
    public Collection<Subscription> getAssignedSubscriptions(GroupableRecipient recipient) {
        return getSubscriptionDAO().getAssignedSubscriptions(recipient);
    }

    /** {@inheritDoc} */
    public SubscriptionsPage getAssignedSubscriptions(GroupableRecipient recipient, SubscriptionDomain subDomain,
            PaginationSettings paginationSettings) {
        return getSubscriptionDAO().getAssignedSubscriptions(recipient, subDomain, paginationSettings);
    }

    /** {@inheritDoc} */
    public List<String> getRecipientsForSubscription(long subscriptionId) {
        ensureValid();

        // The subscription is used without a null check, so an unknown id throws
        // NullPointerException at getRecipients.
        Subscription subscription = getSubscription(subscriptionId);
        List<String> recipientNames = new ArrayList<String>();
        Set<SubscriptionRecipient> recipients = subscription.getRecipients();

        for (SubscriptionRecipient subscribedRecipient : recipients) {
            // Each subscribed recipient is cast to GroupableRecipient, so any other Recipient type
            // throws ClassCastException.
            GroupableRecipient recipient = (GroupableRecipient) subscribedRecipient.getRecipient();

            // devices are listed as "target|device"
            if (recipient.getCategory() == RecipientCategory.DEVICE) {
                // For a device whose target name is "ops" and whose device name is "Email", the
                // entry is "ops|Email". Other categories add the target name alone, and entries
                // follow the iteration order of the recipient set.
                String targetName = recipient.getTargetName();
                String deviceName = recipient.getDeviceName().getName();
                String recipientName = targetName + "|" + deviceName;
                recipientNames.add(recipientName);
            } else {
                recipientNames.add(recipient.getTargetName());
            }
        }

        return recipientNames;
    }

    /** {@inheritDoc} */
    public List<String> getActionsForSubscription(long subscriptionId) {
        ensureValid();

        Subscription subscription = getSubscription(subscriptionId);
        // Actions come from the subscription's domain, not from the subscription itself.
        return subscription.getSubscriptionDomain().getActions();
    }

    /** {@inheritDoc} */
    public int getSystemActiveSubscriptionDomainCount(Organization org) {
        return getSubscriptionDAO().getSystemActiveSubscriptionDomainCount(org);
    }

    public List<Object> registerRequired() {
        // The required list is built from the organization and subscription DAOs only, through the
        // inherited createRequiredList.
        return createRequiredList(getOrganizationDAO(), getSubscriptionDAO());
    }

    /**
     * Only the ranking numbers of the in-memory predicates change. Neither this method nor
     * reRankPredicatesByArrayIndex saves anything.
     */
    public void setOrderForEventDomainPredicates(EventDomain ed, String[] predicateRanks) {


        // predicateRanks lists current 1-based ranks in their new order. For ["3","1","2"], the
        // predicate now ranked third becomes 1, the one ranked first becomes 2, and the one ranked
        // second becomes 3.
        List<Predicate> predicatesByRank = ed.getPredicatesOrderedByRanking();

        for (int i = 0; i < predicateRanks.length; i++) {
            // The ranked list is fetched once before the loop and indexed by rank minus one. A
            // value of "0", a value above the list size, or a non-number throws an exception.
            Predicate p = predicatesByRank.get((Integer.valueOf(predicateRanks[i])) - 1);
            p.setRankingNumber(i + 1);
        }

    }

    /** {@inheritDoc} */
    public void reRankPredicatesByArrayIndex(EventDomain ed, String[] predicatesIds) {
        // Ranks follow array position, so ids ["42","17"] give predicate 42 rank 1 and predicate
        // 17 rank 2. A non-numeric id throws NumberFormatException after the earlier predicates
        // have already been re-ranked.
        for (int i = 0; i < predicatesIds.length; i++) {
            long predId = Long.parseLong(predicatesIds[i]);
            Predicate p = ed.getPredicate(predId);
            p.setRankingNumber(i + 1);
        }
    }

    /** {@inheritDoc} */
    public boolean checkIfSubscriptionDomainNameExists(String subName, Long subId, Long companyId) {
        return getSubscriptionDAO().checkIfSubscriptionDomainNameExists(subName, subId, companyId);
    }

    /** {@inheritDoc} */
    public EventDomain getEventDomainInOrgByExternalKey(long orgId, String externalKey) {
        // The lookups by external key, by predicate and by name pass straight to the subscription
        // DAO without an ensureValid call.
        return getSubscriptionDAO().getEventDomainInOrgByExternalKey(orgId, externalKey);
    }

    /** {@inheritDoc} */
    public Predicate getPredicateByExternalKey(String externalKey, long orgId) {
        return getSubscriptionDAO().getPredicateByExternalKey(externalKey, orgId);
    }

    /** {@inheritDoc} */
    public EventDomain getEventDomainWithPredicate(Predicate predicate) {
        return getSubscriptionDAO().getEventDomainWithPredicate(predicate);
    }

    /** {@inheritDoc} */
    public List<SubscriptionDomain> getSubscriptionDomainsWithPredicate(Predicate predicate) {
        return getSubscriptionDAO().getSubscriptionDomainsWithPredicate(predicate);
    }

    /** {@inheritDoc} */
    public SubscriptionDomain getSubscriptionDomainByName(Organization org, String name) {
        return getSubscriptionDAO().getSubscriptionDomainByName(org, name);
    }

    /** {@inheritDoc} */
    public SubscriptionsPage getPageOfSubscriptionsForRecipient(GroupableRecipient targetRecipient,
            PaginationSettings paginationSettings) {

        return getSubscriptionDAO().getPageOfSubscriptionsForRecipient(targetRecipient, paginationSettings);
    }

    /** {@inheritDoc} */
    public SubscriptionsPage getPageOfRelatedSubscriptions(SubscriptionDomain subscriptionDomain,
            HashMap<String, List<String>> predicates,
            PaginationSettings paginationSettings) {

            // Related-subscription paging is answered by the event DAO rather than the
            // subscription DAO, so eventDAO must be set for both overloads.
            return getEventDAO().getPageOfRelatedSubscriptions(
                    subscriptionDomain,
                    predicates,
                    paginationSettings);
    }

    /** {@inheritDoc} */
    public SubscriptionsPage getPageOfRelatedSubscriptions(SubscriptionDomain subscriptionDomain,
            HashMap<String, List<String>> predicates,
            PaginationSettings paginationSettings,
            List<Recipient> recipients,
            List<Person> supervisors,
            boolean distinct) {

            // This overload also passes the recipient and supervisor lists and the distinct flag
            // through unchanged.
            return getEventDAO().getPageOfRelatedSubscriptions(
                    subscriptionDomain,
                    predicates,
                    paginationSettings,
                    recipients,
                    supervisors,
                    distinct);
    }

    /**
     * @return eventDAO
     */
    public EventDAO getEventDAO() {
        return eventDAO;
    }

    /**
     * @param eventDAO The eventDAO to set.
     */
    public void setEventDAO(EventDAO eventDAO) {
        this.eventDAO = eventDAO;
    }

    /** {@inheritDoc} */
    public boolean isPredicateNameUnique(EventDomain eventDomain, Predicate predicate) {
        return getSubscriptionDAO().isPredicateNameUnique(eventDomain, predicate);
    }

    /** {@inheritDoc} */
    public boolean checkIfSubscriptionNameInUse(Long subscriptionDomainId, String subscriptionName,
            Long subscriptionId, Long orgId,
            Long ownerId) {
        // All five arguments are forwarded in the same order to the DAO's name-exists check.
        return getSubscriptionDAO().checkIfSubscriptionNameExists(
                subscriptionDomainId,
                subscriptionName,
                subscriptionId,
                orgId,
                ownerId);
    }

    /**{@inheritDoc }*/
    public Collection<SubscriptionDomain> getSubscriptionDomainsByPerson(Person targetPerson) {
        return getSubscriptionDAO().getSubscriptionDomainsByPerson(targetPerson);
    }

    public boolean checkIfEventDomainNameInUse(Long excludedEventDomainId, String eventDomainName, Long orgId) {
        // This check takes an event domain id to exclude and is the one createEventDomain uses
        // with 0L. checkIfEventDomainNameExist below takes only a name and an org id.
        return getSubscriptionDAO().checkIfEventDomainNameInUse(excludedEventDomainId, eventDomainName, orgId);
    }

    public boolean checkIfEventDomainNameExist(String eventDomainName, long orgId){
        return getSubscriptionDAO().checkIfEventDomainNameExist(eventDomainName, orgId);
    }

    /** {@inheritDoc} */
    public Collection<SubscriptionDomain> getAllSubscriptionDomains(Long orgId) {
        return getSubscriptionDAO().getAllSubscriptionDomains(orgId);
    }

    /** {@inheritDoc} */
    public Collection<SubscriptionDomain> getAllSubscriptionDomainsByApplication(Long orgId, Long applicationId) {
        return getSubscriptionDAO().getAllSubscriptionDomainsByApplication(orgId, applicationId);
    }

    /**
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionDomainCandidates(java.lang.Long)
     */
    @Override
    public List<SubscriptionDomain> getSubscriptionDomainCandidates(Long orgId) {
        return getSubscriptionDAO().getSubscriptionDomainCandidates(orgId);
    }

    public List<SubscriptionDomain> getSubscriptionDomainThinDTOs(Long orgId) {
        // Returns the DAO's list of non-REB thin domains. Here the REB exclusion happens in the
        // DAO query, whereas getManagedSubscriptionDomains filters REB domains in this class.
        return getSubscriptionDAO().getNonREBSubscriptionDomainThinDTOs(orgId);
    }

    /**
     * See SubSvc's API method comments...
     */
    public List<Predicate> getAvailablePredicates(Long subscriptionDomainId) {
        return getSubscriptionDAO().getAvailablePredicates(subscriptionDomainId);
    }

    /*
     *  (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getAvailableProperties(java.lang.Long, java.lang.Long)
     */
    public List<Property> getAvailableProperties(Long subscriptionDomainId, Long panelId) {
        return getSubscriptionDAO().getAvailableProperties(subscriptionDomainId, panelId);
    }
    
    public List<PropertyWithMessagePanel> getAllSubscribableApplicationProperties(Long applicationId) {
        // Properties are read by application id through the DAO's all-application-properties
        // query.
        return getSubscriptionDAO().getAllApplicationProperties(applicationId);

    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionDomainSummaryByEvent(long)
     */
    public List<SubscriptionDomainSummary> getSubscriptionDomainSummaryByEvent(long eventId){
        return getSubscriptionDAO().getSubscriptionDomainSummaryByEvent(eventId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionDomainSummariesByUser(com.mitebex.apex.model.Person)
     */
    public List<SubscriptionDomainSummary> getSubscriptionDomainSummariesByUser(Person user){
        List<SubscriptionDomainSummary> domains = new ArrayList<SubscriptionDomainSummary>();
        // Company admins get every active summary in their organization.
        if (user.isCompanyAdmin()) {
            // company admin -> all
            domains.addAll(getSubscriptionDAO().getActiveSubscriptionDomainSummariesInOrg(user.getOrgId()));
        } else {
            // Non-admins are limited to their administrative group ids. With no groups, the DAO is
            // not queried and the list stays empty.
            List<Long> roleIds = getUserRoleIds(user);
            if (!roleIds.isEmpty()) {
                domains.addAll(getSubscriptionDAO().getSubscriptionDomainSummariesByRoles(user.getOrgId(), roleIds));
            }
        }
        return domains;
    }
    
    /**
     * This uses the same split as the summaries method: admins count the whole organization, other
     * users count by role ids, and a user with no groups gets 0 without a query.
     */
    public long getSubscriptionDomainCountByUser(Person user){
        long count = 0L;
        if (user.isCompanyAdmin()) {
            // company admin -> all
            count = getSubscriptionDAO().getAllSubscriptionDomainCountInOrg(user.getOrgId());
        } else {
            List<Long> roleIds = getUserRoleIds(user);
            if (!roleIds.isEmpty()) {
                count = getSubscriptionDAO().getSubscriptionDomainCountByRoles(user.getOrgId(), roleIds);
            }
        }
        return count;
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionDomainSummariesByForm(long)
     */
    public List<SubscriptionDomainSummary> getSubscriptionDomainSummariesByForm(long panelId){
        return getSubscriptionDAO().getAllSubscriptionDomainSummariesByForm(panelId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionDomainSummariesByApplication(long)
     */
    public List<SubscriptionDomainSummary> getSubscriptionDomainSummariesByApplication(long applicationId){
        return getSubscriptionDAO().getAllSubscriptionDomainSummariesByApplication(applicationId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionSummaries(com.mitebex.apex.model.Person, com.quabelor.reb.client.subscription.SubscriptionSearchType, com.quabelor.reb.client.subscription.SubscriptionSearchFilter, com.quabelor.reb.client.subscription.SubscriptionSearchSortableField, boolean, int, int)
     */
    public BufferedResults<SubscriptionSummary> getSubscriptionSummaries(Person user, SubscriptionSearchType searchType, SubscriptionSearchFilter searchFilter, SubscriptionSearchSortableField sortingField, boolean sortingAscending, int startIndex, int pageSize){
        // The search type, filter, sort field and direction, start index and page size are
        // forwarded unchanged, so paging arithmetic is left to the DAO.
        return getSubscriptionDAO().getSubscriptionSummaries(user, searchType, searchFilter, sortingField, sortingAscending, startIndex, pageSize);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getOwnedSubscriptionsCount(com.mitebex.apex.model.Person)
     */
    public long getOwnedSubscriptionsCount(Person user){
        return getSubscriptionDAO().getOwnedSubscriptionsCount(user);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionValues(java.util.List)
     */
    public List<SubscriptionPredicateValue> getSubscriptionValues(List<Long> subscriptionIds){
        return getSubscriptionDAO().getSubscriptionValues(subscriptionIds);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionManagerMap(java.util.List)
     */
    public Map<Long, List<Person>> getSubscriptionManagerMap(List<Long> subscriptionIds){
        // These map builders each take a list of subscription ids and return the DAO's map with
        // Long keys, unchanged.
        return getSubscriptionDAO().getSubscriptionManagerMap(subscriptionIds);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionOwnerMap(java.util.List)
     */
    public Map<Long, Person> getSubscriptionOwnerMap(List<Long> subscriptionIds){
        return getSubscriptionDAO().getSubscriptionOwnerMap(subscriptionIds);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionSoleRecipientFlagMap(java.util.List, java.lang.Long)
     */
    public Map<Long, Boolean> getSubscriptionSoleRecipientFlagMap(List<Long> subscriptionIds, Long personId){
        return getSubscriptionDAO().getSubscriptionSoleRecipientFlagMap(subscriptionIds, personId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionIndirectlySubscribedFlagMap(java.util.List, java.lang.Long)
     */
    public Map<Long, Boolean> getSubscriptionIndirectlySubscribedFlagMap(List<Long> subscriptionIds, Long personId){
        return getSubscriptionDAO().getSubscriptionIndirectlySubscribedFlagMap(subscriptionIds, personId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionPermissionMap(java.util.List, java.lang.Long)
     */
    public Map<Long, List<SubscriptionPermission>> getSubscriptionPermissionMap(List<Long> subscriptionIds,
            Long personId){
        return getSubscriptionDAO().getSubscriptionPermissionMap(subscriptionIds, personId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#updateSubscriptionOwnerAndName(java.lang.Long, java.lang.String, java.lang.Long)
     */
    public void updateSubscriptionOwnerAndName(Long subscriptionId, String subscriptionName, Long ownerId){
        // Owner and name changes are written straight through the DAO. validateSubscription runs
        // only in saveOrUpdateSubscription, not on this path.
        getSubscriptionDAO().updateSubscriptionOwnerAndName(subscriptionId, subscriptionName, ownerId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#reassignSubscriptionOwners(java.util.List, java.lang.Long)
     */
    public void reassignSubscriptionOwners(List<Long> subscriptionIds, Long ownerId) {
        getSubscriptionDAO().reassignSubscriptionOwners(subscriptionIds, ownerId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionsWithDupNames(java.util.List, java.lang.Long)
     */
    public List<Long> getSubscriptionsWithDupNames(List<Long> subscriptionIds, Long ownerId){
        return getSubscriptionDAO().getSubscriptionsWithDupNames(subscriptionIds, ownerId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionsMatchingNames(java.util.List, java.lang.Long)
     */
    public List<SubscriptionSummary> getSubscriptionsMatchingNames(List<Long> subscriptionIds, Long ownerId){
        return getSubscriptionDAO().getSubscriptionsMatchingNames(subscriptionIds, ownerId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionPermission(Long)
     */
    public SubscriptionPermission getSubscriptionPermission(Long subscriptionPermissionId){
        return getSubscriptionDAO().getSubscriptionPermission(subscriptionPermissionId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionPermissionsByPersonSubId(Long, Long)
     */
    public List<SubscriptionPermission> getSubscriptionPermissionsByPersonSubId(Long personId, Long subscriptionId) {
        return getSubscriptionDAO().getSubscriptionPermissionsByPersonSubId(personId, subscriptionId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionPermissionsBySubId(Long)
     */
    public List<SubscriptionPermission> getSubscriptionPermissionsBySubId(Long subscriptionId) {
        return getSubscriptionDAO().getSubscriptionPermissionsBySubId(subscriptionId);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#saveOrUpdateSubscriptionPermission(SubscriptionPermission)
     */
    public void saveOrUpdateSubscriptionPermission(SubscriptionPermission permission){
        // Permission saves and removals go straight to the DAO. Saving a single permission and
        // saving a list are separate DAO calls.
        getSubscriptionDAO().saveOrUpdateSubscriptionPermission(permission);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#saveOrUpdateSubscriptionPermissions(List<SubscriptionPermission>)
     */
    public void saveOrUpdateSubscriptionPermissions(List<SubscriptionPermission> permissions){
        getSubscriptionDAO().saveOrUpdateSubscriptionPermissions(permissions);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#removeSubscriptionPermission(SubscriptionPermission)
     */
    public void removeSubscriptionPermission(SubscriptionPermission permission) {
        getSubscriptionDAO().removeSubscriptionPermission(permission);
    }
    
    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#removeSubscriptionPermissionsBySubId(Long, List<Long>)
     */
    public void removeSubscriptionPermissionsBySubId(Long subscriptionId, List<Long> permissionIds){
        getSubscriptionDAO().removeSubscriptionPermissionsBySubId(subscriptionId, permissionIds);
    }
    
    /**
     * <p>Validates that the user provided a well formed Subscription before
     * attempting to persist the Subscription to the system.</p>
     *
     * @param subscription The subscription to validate
     * @throws ValidationException In case of an invalid Subscription.
     */
    private void validateSubscription(Subscription subscription) throws ValidationException {
        // Only the subscription name is checked. Its result goes into a ValidationResults that is
        // thrown as one ValidationException when any error is present.
        ValidationResults results = new ValidationResults();
        results.addResult(new SubscriptionValidator().validateSubscriptionName(subscription.getName(),true));

        if (results.hasErrors()) {
            throw new ValidationException(results);
        }
    }

    public SubscriptionFormDeviceFilter getDeviceFilterBySubscriptionDomainId(long subscriptionDomainId) {
        // Returns whatever the filter DAO finds. createOrUpdateSubscriptionFormDeviceFilter treats
        // a null result as no stored filter.
        return this.getSubscriptionFormDeviceFilterDAO().retrieveDeviceFilterBySubscriptionDomainId(subscriptionDomainId);
    }

    /**
     * @see com.mitebex.apex.services.view.SubscriptionService#saveSubscriptionFormSections(long, java.util.List, com.quabelor.reb.client.deploy.DeviceFilter)
     */
    public void saveSubscriptionFormSections(long subscriptionDomainId, List<SubscriptionFormSection> subscriptionFormSections, DeviceFilter deviceFilter) {
        // All stored sections for the domain are deleted before the new list is saved, so the list
        // replaces them. An empty list still deletes the existing sections first.
        this.getSubscriptionFormSectionDAO().deleteSections(subscriptionDomainId);
        for (short i=0;i<subscriptionFormSections.size();i++) {
            SubscriptionFormSection subscriptionFormSection = subscriptionFormSections.get(i);
            // Each section's order is its list index, so sections [A, B, C] get orders 0, 1 and 2.
            // The domain id is set on each section so that all of them are saved under the given
            // domain.
            subscriptionFormSection.setOrderForDAO(i);
            subscriptionFormSection.setSubscriptionDomainId(subscriptionDomainId);
            // Each DEVICE_FILTER section triggers the device-filter save with the same
            // deviceFilter argument, which does nothing when that argument is null.
            if (subscriptionFormSection.getSectionType() == SubscriptionFormSectionType.DEVICE_FILTER) {
                createOrUpdateSubscriptionFormDeviceFilter(subscriptionFormSection.getSubscriptionDomainId(), deviceFilter);
            }
        }
        this.getSubscriptionFormSectionDAO().saveSubscriptionFormSections(subscriptionDomainId, subscriptionFormSections);
    }

    /**
     * @see com.mitebex.apex.services.view.SubscriptionService#hasRolesOnSubscriptionDomain(com.mitebex.apex.model.Person, long)
     */
    public boolean hasRolesOnSubscriptionDomain(Person user, long subDomainId) {
        boolean hasRoles = false;
        // Company admins get true without any check of the domain id. Other users need at least
        // one administrative group and a match found by the DAO; a user with no groups gets false
        // without a query.
        if (user.isCompanyAdmin()) {
            hasRoles = true;
        } else {
            List<Long> roleIds = getUserRoleIds(user);
            if (!roleIds.isEmpty()) {
                hasRoles = getSubscriptionDAO().hasRolesOnSubscriptionDomain(roleIds, subDomainId);
            }
        }
        return hasRoles;
    }

    @Override
    public SubscriptionDomain getSubscriptionDomainByUuid(String uuid) {
        return getSubscriptionDAO().getSubscriptionDomainByUuid(uuid);
    }

    @Override
    public Subscription getSubscriptionByUuid(String uuid) {
        return getSubscriptionDAO().getSubscriptionByUuid(uuid);
    }


    /**
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriberByName(com.mitebex.apex.model.location.Organization, String)
     */
    public SubscriptionRecipient getSubscriberByName(Organization org, String targetName) {
        SubscriptionRecipient subscriber = null;
        // A null organization or an empty target name returns null without a lookup. A name that
        // matches no recipient also returns null.
        if (org != null && !ValidationHelper.isEmpty(targetName)) {
            Recipient recipient = this.getRecipientDAO().findRecipient(org, targetName);
            if (recipient != null) {
                // The found recipient is wrapped in a new SubscriptionRecipientImpl, which is not
                // saved here.
                subscriber = new SubscriptionRecipientImpl(recipient);
            }
        }
        return subscriber;
    }

    private void createOrUpdateSubscriptionFormDeviceFilter(Long subscriptionDomainId, DeviceFilter deviceFilter) {

        // Nothing happens for a null filter or a domain id of zero or less. A null
        // subscriptionDomainId throws NullPointerException when it is unboxed for the comparison.
        if (deviceFilter != null && subscriptionDomainId > 0) {
            SubscriptionFormDeviceFilter subscriptionFormDeviceFilter = getDeviceFilterBySubscriptionDomainId(subscriptionDomainId);
            // An existing stored filter is updated in place. If none exists, a new one is created
            // for this domain.
            if (subscriptionFormDeviceFilter == null) {
                subscriptionFormDeviceFilter = new SubscriptionFormDeviceFilter(subscriptionDomainId);
            }
            Set<SubscriptionFormDevice> devices = new HashSet<SubscriptionFormDevice>();
            // Only the map values are used. Each becomes a SubscriptionFormDevice carrying the
            // device id and its selected and visible flags, and the HashSet collapses entries that
            // are equal under SubscriptionFormDevice.equals.
            for (Map.Entry<String, DeviceName> d : deviceFilter.getAvailableDevices().entrySet()) {
                devices.add(new SubscriptionFormDevice(d.getValue().getId(), d.getValue().isSelected(), d.getValue()
                        .isVisible()));
            }
            // The filter's existing device collection is cleared and refilled rather than
            // replaced, so the same collection object ends up holding the new contents.
            subscriptionFormDeviceFilter.getDevices().clear();
            subscriptionFormDeviceFilter.getDevices().addAll(devices);

            Set<SubscriptionFormDeviceGroup> deviceGroups = new HashSet<SubscriptionFormDeviceGroup>();
            for (Map.Entry<String, DeviceNameGroup> d : deviceFilter.getAvailableDeviceGroups().entrySet()) {
                // Each group's name must be the name of a DeviceGroupType constant. Any other name
                // makes valueOf throw IllegalArgumentException before anything is saved.
                deviceGroups.add(new SubscriptionFormDeviceGroup(DeviceGroupType.valueOf(d.getValue().getName()), d
                        .getValue().isSelected(), d.getValue().isVisible()));
            }
            // Device groups get the same clear-and-refill treatment as devices, so both
            // collections hold only what the incoming filter lists.
            subscriptionFormDeviceFilter.getDeviceGroups().clear();
            subscriptionFormDeviceFilter.getDeviceGroups().addAll(deviceGroups);
            // The filter is saved through the public saveOrUpdateSubscriptionFormDeviceFilter,
            // which passes it to the device-filter DAO.
            saveOrUpdateSubscriptionFormDeviceFilter(subscriptionFormDeviceFilter);

        }
    }

    @Override
    public void saveOrUpdateSubscriptionFormDeviceFilter(SubscriptionFormDeviceFilter subscriptionFormDeviceFilter) {
        getSubscriptionFormDeviceFilterDAO().createOrUpdateSubscriptionFormDeviceFilter(subscriptionFormDeviceFilter);
    }

    /**
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionFormSections(long)
     */
    public List<SubscriptionFormSection> getSubscriptionFormSections(long subscriptionDomainId){
        return this.getSubscriptionFormSectionDAO().retrieveSubscriptionFormSections(subscriptionDomainId);
    }

    /**
     * Method to get list of role IDs for a Person
     * @param user - Person to request role IDs for
     * @return List<Long> - List of administrative group IDs for Person
     */
    private List<Long> getUserRoleIds(Person user) {
        // Returns a list in every case, never null. A null user, or a null or empty group set,
        // gives an empty list, which callers use to skip their role-based DAO queries. Ids follow
        // the group set's iteration order.
        List<Long> roleIds = new ArrayList<Long>();
        if (user != null) {
            Set<AdministrativeGroup> roles = user.getAdministrativeGroups();
            if (roles != null && !roles.isEmpty()) {
                for (AdministrativeGroup r : roles) {
                    roleIds.add(r.getId());
                }
            }
        }
        return roleIds;
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionCount(java.lang.Long)
     */
    @Override
    public int getSubscriptionCount(Long subscriptionFormId) {
        // This reads the field directly instead of through getSubscriptionDAO, as do the three
        // methods after it.
        return subscriptionDAO.getSubscriptionCount(subscriptionFormId);
    }

    /*
     * (non-Javadoc)
     * @see com.mitebex.apex.services.view.SubscriptionService#getSubscriptionSummariesByPropertyId(java.lang.Long)
     */
    @Override
    public List<SubscriptionSummary> getSubscriptionSummariesByPropertyId(Long propertyId) {
        return subscriptionDAO.getSubscriptionSummariesByPropertyId(propertyId);
    }


    /**
     * this method find all the properties that belongs to the subscription but not in the Subscription form
     * @param subscriptionId
     */
    @Override
    public List<Property> findOrphanSubscriptionProperties(Long subscriptionId) {
        return subscriptionDAO.findOrphanSubscriptionProperties(subscriptionId);
    }

	@Override
	public List<SubscriptionNotificationCreationResult> createNotificationForSubscription(long eventId, List<SubscriptionNotificationCreationData> data) {
		// The event id and the whole data list go to the DAO in one call, and its list of results
		// is returned unchanged.
		return subscriptionDAO.createNotificationForSubscription(eventId, data);
	}
}
