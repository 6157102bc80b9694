/*
 * Holds a team whose members are not stored but worked out on demand by an injected
 * DynamicTeamDomainService from the team's search criteria and organization. Every criterion
 * accessor goes through getCriteria, which creates an empty HibernateSearchCriteriaImpl the first
 * time it is needed, so callers never see a null criteria. Member lookups pass the service two
 * views built fresh from that criteria, one with basic criteria and containers and one with
 * custom-field criteria, and both carry the team's search logic. Reachability checks first test
 * the organization's status, then ask members one by one. Marking the team deleted purges its
 * criteria.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointUnsupportedDatabaseException;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.search.BasicSearchCriterionImpl;
import com.mitebex.apex.model.search.CustomAttributeSearchCriterionImpl;
import com.mitebex.apex.model.search.CustomFieldSearchCriterionImpl;
import com.mitebex.apex.model.search.HibernateSearchCriteriaImpl;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaContainerImpl;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchCriterionType;
import com.mitebex.apex.services.model.DynamicTeamDomainService;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.springframework.beans.factory.annotation.Configurable;

/**
 * Default implementation of {@link DynamicTeam}.
 */
@Configurable("dynamicTeam")
public class DynamicTeamImpl extends SupervisableTeamImpl implements DynamicTeam {

    private static final long serialVersionUID = 7691290274292332767L;

    /**
     * The upper limit that setDescription passes to checkLength.
     */
    public static final int MAX_DESCRIPTION_LENGTH = 200;

    /**
     * Descriptive text describing this DynamicTeam.
     */
    private String description;

    /**
     * Determines whether to use an individuals emergency device.
     */
    private boolean useEmergencyDevice;

    /**
     * The search criteria associated with this DynamicTeam which define which
     * Recipients this DynamicTeam contains.
     */
    private SearchCriteria criteria;

    /**
     * Transient, so Java serialization does not write it and a deserialized team has a null
     * service until setService is called again; every member query reads it through getService.
     */
    private transient DynamicTeamDomainService service;

    public DynamicTeamImpl() {
        super();
    }

    // -----------------------------
    // TargetImpl Methods detailed
    // -----------------------------
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.TargetImpl#setCategory(com.mitebex.apex
     * .model.RecipientCategory)
     */
    @Override
    public void setCategory(final RecipientCategory category) {
        // Only DYNAMIC_TEAM is accepted, and it is passed on as the constant itself; any other
        // value, null included, fails the identity test and throws.
        if (category == RecipientCategory.DYNAMIC_TEAM) {
            super.setCategory(RecipientCategory.DYNAMIC_TEAM);
        } else {
            throw new AlarmPointInvalidArgumentException(
                    this.logString(LogMessages.INVALID_CAT_MOD));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.TargetImpl#getCategory()
     */
    @Override
    public RecipientCategory getCategory() {
        // Returns the constant whatever value the superclass holds, so the category cannot drift
        // from the team type.
        return RecipientCategory.DYNAMIC_TEAM;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#hasMember(com.mitebex.
     * apex.model.GroupableRecipient)
     */
    @Override
    public boolean hasMember(final GroupableRecipient r) {

        // Both this team and the argument are validated before the service is asked, so a bad call
        // stops before any query runs.
        this.ensureValid();
        this.ensureValidParameter(r);

        return this.getService().hasMember(this, r);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#getMemberIterator()
     */
    @Override
    public Iterator<GroupableRecipient> getMemberIterator() {
        this.ensureValid();
        Collection<GroupableRecipient> members = this.getMembers();
        // The service may hand back null; an empty TreeSet stands in so the caller still gets an
        // iterator, one whose hasNext is false at once.
        if (members == null) {
            // people will need to check hasNext
            members = new TreeSet<>();
        }
        return members.iterator();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#getMembers()
     */
    @Override
    public Collection<GroupableRecipient> getMembers() {
        this.ensureValid();
        // The service gets two separate views: getReformedCriteria holds the top-level basic
        // criteria and criteria containers, and getCustomFieldCriteria holds the top-level
        // custom-field criteria, both with the team's logic, plus the organization to search in.
        Collection<GroupableRecipient> members = getService().getMembers(this.getReformedCriteria(),
                this.getCustomFieldCriteria(), super.getOrganization());
        return members;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#getNumberOfMembers()
     */
    @Override
    public int getNumberOfMembers() {
        this.ensureValid();
        // Uses the same two views and organization as getMembers, so the count is worked out from
        // the same inputs as the member list.
        return getService().getNumberOfMembers(this.getReformedCriteria(),
                this.getCustomFieldCriteria(), super.getOrganization());
    }

    /**
     * Gets a List of Notifiable members of this DynamicTeam, each wrapped in
     * its own NotifiableMemberInfo.
     * 
     * @return the list of notifiable member infos.
     */
    @Override
    public List<NotifiableMemberInfo> getNotifiableMembers() {
        final List<NotifiableMemberInfo> selectedRecipients = new ArrayList<>();
        Collection<GroupableRecipient> members;

        try {
            // Asks the service for active persons by team id first; when the database does not
            // support that query, the catch below falls back to evaluating the criteria through
            // getMembers.
            members = getService().getActivePersonsInDynamicTeam(this.getId());
        } catch (AlarmPointUnsupportedDatabaseException ex) {
            // fall back to evaluating the team's criteria
            members = this.getMembers();
        }
        // Each member becomes its own NotifiableMemberInfo, with a one-element list holding just
        // that member and a new empty set.
        for (GroupableRecipient r : members) {
            List<GroupableRecipient> memberList = new ArrayList<>();
            memberList.add(r);
            NotifiableMemberInfo info = new NotifiableMemberInfo(r, memberList, new HashSet<>());
            selectedRecipients.add(info);
        }
        return selectedRecipients;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#isUseEmergencyDevice()
     */
    @Override
    public boolean isUseEmergencyDevice() {
        return this.useEmergencyDevice;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#setUseEmergencyDevice
     * (boolean)
     */
    @Override
    public void setUseEmergencyDevice(final boolean useEmergencyDevice) {
        this.useEmergencyDevice = useEmergencyDevice;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#getDescription()
     */
    @Override
    public String getDescription() {
        return this.description;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#setDescription(java .lang.String)
     */
    @Override
    public void setDescription(final String description) {
        // The length is checked against MAX_DESCRIPTION_LENGTH before the field is assigned.
        this.checkLength("Description", description, null, MAX_DESCRIPTION_LENGTH);
        this.description = description;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.apex.model.DynamicTeam#addCriterion
     * (com.mitebex
     * .apex.model.search.SearchCriterion)
     */
    @Override
    public void addCriterion(final SearchCriterion criterion) {
        // getCriteria creates the criteria on demand, so adding to a brand-new team needs no setup
        // call.
        this.getCriteria().addSearchCriterion(criterion);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.apex.model.DynamicTeam#removeAllCriterion
     * ()
     */
    @Override
    public void removeAllCriterion() {
        // Removal goes through the iterator of the collection that getCriterion returns, taking
        // out one element at a time until hasNext is false.
        final Iterator<SearchCriterion> iter = this.getCriterion().iterator();
        while (iter.hasNext()) {
            iter.remove();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.apex.model.DynamicTeam#getCriterion()
     */
    @Override
    public Collection<SearchCriterion> getCriterion() {
        return this.getCriteria().getSearchCriterion();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#getCriterion(long)
     */
    @Override
    public SearchCriterion getCriterion(final long id) {
        return this.getCriteria().getSearchCriterion(id);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#getCustomFieldCriterion
     * (long)
     */
    @Override
    public SearchCriterion getCustomFieldCriterion(final long customFieldId) {

        // Each custom-field criterion is cast to CustomFieldSearchCriterionImpl and the first one
        // whose id matches is returned; null if none matches. The source is a HashSet, so if two
        // share an id, which one is returned is not fixed.
        for (SearchCriterion criterion : this.getCustomFieldCriterion()) {
            final CustomFieldSearchCriterionImpl custFieldCriterion = (CustomFieldSearchCriterionImpl) criterion;
            if (custFieldCriterion.getCustomFieldId() == customFieldId) {
                return custFieldCriterion;
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#getCustomAttributeCriterion
     * (long)
     */
    @Override
    public SearchCriterion getCustomAttributeCriterion(final long customAttributeId) {

        // Searches the nested result of getCustomAttributeCriterion, so a criterion inside a
        // container can match too; null if none does.
        for (SearchCriterion criterion : this.getCustomAttributeCriterion()) {
            final CustomAttributeSearchCriterionImpl custAttrCriterion = (CustomAttributeSearchCriterionImpl) criterion;
            if (custAttrCriterion.getCustomAttributeId() == customAttributeId) {
                return custAttrCriterion;
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#getBasicCriterion
     * (java.lang.String)
     */
    @Override
    public SearchCriterion getBasicCriterion(final String name) {

        for (SearchCriterion criterion : this.getBasicCriterion()) {
            final BasicSearchCriterionImpl basicCriterion = (BasicSearchCriterionImpl) criterion;
            // equals is called on the stored field name, so a null argument just never matches.
            if (basicCriterion.getSearchFieldName().equals(name)) {
                return basicCriterion;
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#getCustomFieldCriterion ()
     */
    @Override
    public Collection<SearchCriterion> getCustomFieldCriterion() {
        // Copies into a new HashSet, so changes the caller makes to the result do not touch the
        // team's criteria.
        final Collection<SearchCriterion> customFieldCriterion = new HashSet<>();

        customFieldCriterion.addAll(getCriteria().getCriterionOfType(
                SearchCriterionType.CUSTOM_FIELD));

        return customFieldCriterion;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#getCustomFieldCriteria ()
     */
    @Override
    public SearchCriteria getCustomFieldCriteria() {
        // Builds a new criteria object with the team's logic and only its top-level custom-field
        // criteria. For example, a team with AND logic, basic criterion B and custom-field
        // criterion F yields AND over {F} alone.
        SearchCriteria criteria = new HibernateSearchCriteriaImpl();
        criteria.setSearchCriteriaLogic(getCriteria().getSearchCriteriaLogic());

        final Collection<SearchCriterion> customFieldCriterion = new HashSet<>();
        customFieldCriterion.addAll(getCriteria().getCriterionOfType(
                SearchCriterionType.CUSTOM_FIELD));

        for (SearchCriterion criterionCustomField : customFieldCriterion) {
            criteria.addSearchCriterion(criterionCustomField);
        }

        return criteria;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#getCustomAttributeCriterion
     * ()
     */
    @Override
    public Collection<SearchCriterion> getCustomAttributeCriterion() {

        // Unlike the basic and custom-field getters, this one descends into containers, gathering
        // the results into a new set.
        final Collection<SearchCriterion> customAttributeCriterion = new HashSet<>();
        
        // this needs to get nested custom attribute criterion as well
        getCustomAttributeCriterionFromContainer(getCriteria(), customAttributeCriterion);
        
        return customAttributeCriterion;
    }

    /**
     * Helper method for gathering Custom Attribute based Search Criterion 
     * including those nested within Search Criteria Containers.
     * 
     * @param criteria
     *            The criteria to search for nested Criterion within a Container
     * @param customAttributeCriterions
     *            The collection the found custom attribute criterion are added to
     *      
     */
    public void getCustomAttributeCriterionFromContainer(final SearchCriteria criteria, Collection<SearchCriterion> customAttributeCriterions)
    {
        for( SearchCriterion criterion : criteria.getSearchCriterion()) {
            
            // A container is recognised by its exact class, so subclasses of
            // SearchCriteriaContainerImpl are not descended into. The container's value is cast to
            // SearchCriteria and searched the same way. Other criteria are kept only if typed
            // CUSTOM_ATTRIBUTE. For example, {A1, container{A2, B}} gives {A1, A2}.
            if (criterion.getClass().equals(SearchCriteriaContainerImpl.class) )
            {
                //drill into the container
                getCustomAttributeCriterionFromContainer((SearchCriteria) criterion.getValue(), customAttributeCriterions);
                
            } else if (criterion.getSearchCriterionType().equals(SearchCriterionType.CUSTOM_ATTRIBUTE)){
                
                //add the search criterion to the set
                customAttributeCriterions.add(criterion);
            }
        }        
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.apex.model.DynamicTeam#getBasicCriterion
     * ()
     */
    @Override
    public Collection<SearchCriterion> getBasicCriterion() {

        final Collection<SearchCriterion> basicCriterion = new HashSet<>();

        // Only top-level BASIC criteria are gathered, copied into a new set.
        basicCriterion.addAll(getCriteria().getCriterionOfType(SearchCriterionType.BASIC));

        return basicCriterion;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#setCriterion(java
     * .util.Collection)
     */
    @Override
    public void setCriterion(final Collection<SearchCriterion> criterion) {
        // Replaces the criterion set on the current criteria object; the logic held by that object
        // is kept.
        this.getCriteria().setSearchCriterion(criterion);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#setCriteria(com
     * .mitebex.apex.model.search.SearchCriteria)
     */
    @Override
    public void setCriteria(final SearchCriteria criteria) {
        // A null argument is allowed; the next getCriteria call replaces it with a new empty
        // criteria.
        this.criteria = criteria;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#getCriteria()
     */
    @Override
    public SearchCriteria getCriteria() {
        // Lazy creation is what lets every other criterion method call getCriteria without a null
        // check.
        if (this.criteria == null) {
            this.setCriteria(new HibernateSearchCriteriaImpl());
        }
        return this.criteria;
    }

    /**
     * not mapped to Hibernate
     */
    public DynamicTeamDomainService getService() {
        return this.service;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#setService(com.mitebex
     * .apex.services.model.DynamicTeamDomainService)
     */
    @Override
    public void setService(final DynamicTeamDomainService service) {
        this.service = service;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#setSearchLogic(com
     * .mitebex.apex.model.search.SearchCriteriaLogic)
     */
    @Override
    public void setSearchLogic(final SearchCriteriaLogic logic) {
        // The logic is stored on the criteria object, so a later setCriteria call replaces the
        // logic as well.
        this.getCriteria().setSearchCriteriaLogic(logic);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#getSearchLogic()
     */
    @Override
    public SearchCriteriaLogic getSearchLogic() {
        return this.getCriteria().getSearchCriteriaLogic();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#hasCustomAttributeCriterion
     * (long)
     */
    @Override
    public boolean hasCustomAttributeCriterion(final long customAttributeId) {
        // Because getCustomAttributeCriterion descends into containers, a nested criterion with a
        // matching id also yields true.
        final Collection<SearchCriterion> customAttributeCriterion = this
                .getCustomAttributeCriterion();
        for (SearchCriterion criterion : customAttributeCriterion) {
            final CustomAttributeSearchCriterionImpl custAttrCriterion = (CustomAttributeSearchCriterionImpl) criterion;
            if (custAttrCriterion.getCustomAttributeId() == customAttributeId) {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#hasCustomFieldCriterion
     * (long)
     */
    @Override
    public boolean hasCustomFieldCriterion(final long customFieldId) {
        // Only top-level custom-field criteria are checked here, as getCustomFieldCriterion does
        // not descend into containers.
        final Collection<SearchCriterion> customFieldCriterion = this.getCustomFieldCriterion();
        for (SearchCriterion criterion : customFieldCriterion) {
            final CustomFieldSearchCriterionImpl custFieldCriterion = (CustomFieldSearchCriterionImpl) criterion;
            if (custFieldCriterion.getCustomFieldId() == customFieldId) {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.DynamicTeam#hasBasicFieldCriterion
     * (java.lang.String)
     */
    @Override
    public boolean hasBasicFieldCriterion(final String basicFieldName) {
        final Collection<SearchCriterion> basicFieldCriterion = this.getBasicCriterion();
        for (SearchCriterion criterion : basicFieldCriterion) {
            final BasicSearchCriterionImpl basicCriterion = (BasicSearchCriterionImpl) criterion;
            if (basicCriterion.getSearchFieldName().equals(basicFieldName)) {
                return true;
            }
        }
        return false;
    }

    // -----------------------------
    // RegistrationRequired Methods detailed
    // -----------------------------

    @Override
    public List<Object> registerRequired() {

        // Registers the target name and the criteria object, creating the criteria first if none
        // is set.
        return createRequiredList(this.getTargetName(), this.getCriteria());

    }

    // -----------------------------

    // -----------------------------
    // ContactableGroup Methods detailed
    // -----------------------------

    /*
     * (non-Javadoc)
     * 
     * @seecom.mitebex.apex.model.GroupableRecipient.foundation.model
     * .ContactableTarget#getNotifiableStatus()
     */
    @Override
    public NotifiableStatus getNotifiableStatus() {
        Organization org = getOrganization();
        // Only an organization that is both inactive and not a test organization blocks
        // notification. An inactive test organization still gives NOTIFIABLE.
        if (!org.isActive() && !org.isTest()) {
            return NotifiableStatus.INACTIVE_ORGANIZATION;
        }
        return NotifiableStatus.NOTIFIABLE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.GroupableRecipient.foundation.model
     * .ContactableTarget
     * #doNotificationReachableCheck(java.lang.StringBuffer,
     * java.util.Map)
     */
    @Override
    protected boolean doNotificationReachableCheck(final StringBuffer reason,
            final Map<String, Recipient> checkedRecipients) {
        // For any blocking status, the caller's reason buffer is cleared and replaced with the
        // team message. For NOTIFIABLE, members are checked in the order getMembers returns them.
        NotifiableStatus result = this.getNotifiableStatus();
        switch (result) {
        case EMPTY_CHILDREN:
        case INACTIVE_ORGANIZATION:
        case INACTIVE_RECIPIENT:
        case INACTIVE_SITE:
            reason.setLength(0);
            reason.append(this.logString(LogMessages.DYTEAM_INVALID_NOW));
            return false;
        case NOTIFIABLE:
            // Lets go and check for all recipients within here.
            Collection<GroupableRecipient> recipients = this.getMembers();
            // the team is reachable as soon as any member is reachable
            for (GroupableRecipient g : recipients) {
                // Stops at the first reachable member and returns true; members checked earlier
                // may have written into reason, which is then left as they wrote it.
                if (g.isNotificationReachable(reason, checkedRecipients)) {
                    return true;
                }
            }
            // Reached when no member is reachable or the member collection is empty; any text the
            // members wrote is replaced by the team message.
            reason.setLength(0);
            reason.append(this.logString(LogMessages.DYTEAM_INVALID_NOW));
            return false;
        default:
            // Only reached if getNotifiableStatus returns a constant not listed above.
            throw new IllegalArgumentException("Invalid notifiable status " + result);
        }
    }

    /**
     * Does the same as the method above, except that checkTime is passed on to each member's
     * reachability check.
     */
    @Override
    protected boolean doNotificationReachableCheck(final StringBuffer reason,
            final Map<String, Recipient> checkedRecipients, Date checkTime) {
        NotifiableStatus result = this.getNotifiableStatus();
        switch (result) {
        case EMPTY_CHILDREN:
        case INACTIVE_ORGANIZATION:
        case INACTIVE_RECIPIENT:
        case INACTIVE_SITE:
            reason.setLength(0);
            reason.append(this.logString(LogMessages.DYTEAM_INVALID_NOW));
            return false;
        case NOTIFIABLE:
            // Lets go and check for all recipients within here.
            Collection<GroupableRecipient> recipients = this.getMembers();
            // the team is reachable as soon as any member is reachable
            for (GroupableRecipient g : recipients) {
                if (g.isNotificationReachable(reason, checkedRecipients, checkTime)) {
                    return true;
                }
            }
            reason.setLength(0);
            reason.append(this.logString(LogMessages.DYTEAM_INVALID_NOW));
            return false;
        default:
            throw new IllegalArgumentException("Invalid notifiable status " + result);
        }

    }

    // -----------------------------

    // -----------------------------
    // Purgeable Methods
    // -----------------------------
    @Override
    public void setIsDeleted(final boolean isDeleted) {
        // The flag is set in the superclass first. Criteria are purged only when it turns true,
        // and setting it back to false does not restore them.
        super.setIsDeleted(isDeleted);
        // When something is being deleted, it should no longer have
        // search criterion pointing at it!
        if (isDeleted) {
            this.getCriteria().purgeCriterion();
        }
    }

    // -----------------------------
    // Helper Methods Detailed
    // -----------------------------

    private SearchCriteria getReformedCriteria() {
        // The set is sized by the top-level criterion count, which is enough for the basic
        // criteria plus containers taken from that level.
        final Collection<SearchCriterion> searchCriterions = new HashSet<>(this.getCriteria()
                .getSearchCriterion().size());

        // The new criteria carries the team's logic. For example, OR over {B1, B2, container C,
        // custom field F} gives OR over {B1, B2, C}.
        SearchCriteria criteria = new HibernateSearchCriteriaImpl();
        criteria.setSearchCriteriaLogic(getCriteria().getSearchCriteriaLogic());

        searchCriterions.addAll(this.getBasicCriterion());
        // search criteria containers
        for (SearchCriterion criterion : this.getCriteria().getSearchCriterion()) {
            // Containers are picked by their CRITERIA_CONTAINER type, whereas the custom-attribute
            // search finds them by exact class.
            if (criterion.getSearchCriterionType().equals(
                    SearchCriterionType.CRITERIA_CONTAINER)) {
                searchCriterions.add(criterion);
            }
        }

        // build criteria object using temp set
        criteria.getSearchCriterion()
                .addAll(searchCriterions);

        return criteria;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.model.TargetImpl#isAllowedDuplicates()
     */
    @Override
    public boolean isAllowedDuplicates() {
        // Always false for this team type.
        return false;
    }

    // ------------------------
    // Comparator
    // ------------------------
    
    public static Comparator<DynamicTeam> getDefaultComparator() {
        // A new comparator is created on every call; it holds no state.
        return new DefaultDynamicTeamComparator();
    }

    /**
     * Default comparator for {@link DynamicTeam}s. Uses name as the dimension
     * of comparison.
     * 
     */
    public static class DefaultDynamicTeamComparator implements Comparator<DynamicTeam> {

        /*
         * (non-Javadoc)
         * 
         * @see
         * java.util.Comparator#compare(java.lang.Object
         * , java.lang.Object)
         */
        @Override
        public int compare(final DynamicTeam dynamicTeam1, final DynamicTeam dynamicTeam2) {
            // A null on either side throws ClassCastException with a formatted message. Otherwise
            // display names are compared without regard to case, so "ops" and "OPS" compare as
            // equal.
            if ((dynamicTeam1 == null) || (dynamicTeam2 == null)) {
                throw new ClassCastException(new LogProxy(DefaultDynamicTeamComparator.class)
                        .format(LogMessages.INVALID_PER_NULL_COMPARE));
            } else {
                return dynamicTeam1.getDisplayName()
                        .compareToIgnoreCase(dynamicTeam2.getDisplayName());
            }
        }
    }

    @Override
    public String getTypeAheadDisplayName() {
        // A null target name becomes an empty string. The description is added after " - " only
        // when it is not empty, so "Ops" with "night shift" gives "Ops - night shift", and a null
        // name with description "x" gives " - x".
        String result = this.getTargetName() == null ? "" : this.getTargetName();
        if (!StringUtility.isEmptyString(this.getDescription())) {
            result += " - " + this.getDescription();
        }
        return result;
    }

}
