package com.mitebex.apex.model;

import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.services.model.DynamicTeamDomainService;

import java.util.Collection;
import java.util.Iterator;

/**
 * A 'dynamic team' is a team of Persons that satisfy the search criteria.
 */
public interface DynamicTeam extends SupervisableTeam, GroupableRecipient, ContactableTeam {

    // ----------
    // METHODS
    // ----------

    public abstract String getDescription();

    /**
     * The implementation rejects descriptions longer than its maximum length.
     */
    public abstract void setDescription(String description);

    /**
     * Returns a NEW ITERATOR over the collection of members in this
     * dynamic team.
     * <p>
     * This method should be restricted to the {@link DynamicTeamDomainService}
     * or test cases, otherwise {@link #getMembers()} or
     * {@link #getNumberOfMembers()} should be used. However, this method should
     * still be publicly provided so as to hook up with IOC that will wrap
     * {@link #setService(DynamicTeamDomainService)}.
     * 
     * @return The collection of members in this dynamic team, may be empty.
     */
    public abstract Iterator<GroupableRecipient> getMemberIterator();

    /**
     * Retrieves the collection of members in this dynamic team from the
     * {@link DynamicTeamDomainService}.
     * 
     * @return The collection of members in this dynamic team; may be empty
     */
    public abstract Collection<GroupableRecipient> getMembers();

    /**
     * Returns the number of members in this dynamic team.
     * 
     * @return The number of members in this dynamic team.
     */
    public abstract int getNumberOfMembers();

    /**
     * Supervisor methods are declared again here so that dynamic teams state this part of the
     * contract explicitly.
     */
    @Override
    public abstract void addSupervisor(Person supervisor);

    @Override
    public abstract void removeSupervisor(Person supervisor);

    @Override
    public abstract boolean hasSupervisor(Person supervisor);

    // ----------
    // DOMAIN
    // ----------

    /**
     * Allows the service to be set. DO NOT CALL this directly. Generally should
     * already be called by container (ie: Spring).
     * 
     * @param service
     *            - the service for this object to use.
     */
    public abstract void setService(DynamicTeamDomainService service);

    /**
     * Adds a <code>SearchCriterion</code> implementation to this team.
     * 
     * @param criterion
     *            - The <code>SearchCriterion</code> implementation to add to
     *            this team.
     */
    public abstract void addCriterion(SearchCriterion criterion);

    /**
     * Removes all SearchCriterion from this team.
     */
    public abstract void removeAllCriterion();

    /**
     * Gets all SearchCriterion set on this team as a <code>Collection</code>.
     * 
     * @return A <code>Collection</code> of <code>SeachCriterion</code>.
     */
    public abstract Collection<SearchCriterion> getCriterion();

    /**
     * Gets a specific SearchCriterion based on a id.
     * 
     * @param id
     *            - id of the SearchCriterion to retrieve.
     * @return The SearchCriterion associated with the given id.
     */
    public abstract SearchCriterion getCriterion(long id);

    /**
     * Retrieves a single SearchCriterion that represents a CustomField.
     * 
     * @param customFieldId
     *            - id of the CustomField the SearchCriterion represents.
     * @return A SearchCriterion that represents the CustomField with the given
     *         id.
     */
    public abstract SearchCriterion getCustomFieldCriterion(long customFieldId);

    /**
     * Retrieves a single SearchCriterion that represents a CustomAttribute.
     * 
     * @param customAttributeId
     *            - id of the CustomAttribute the SearchCriterion represents.
     * @return A SearchCriterion that represents the CustomAttribute with the
     *         given id.
     */
    public abstract SearchCriterion getCustomAttributeCriterion(long customAttributeId);

    /**
     * Retrieves a single SearchCriterion that represents a Basic Field.
     * 
     * @param basicFieldName
     *            - name of the BasicField the SearchCriterion represents.
     * @return A SearchCriterion that represents the BasicField with the given
     *         name.
     */
    public abstract SearchCriterion getBasicCriterion(String basicFieldName);

    /**
     * Retrieves all SearchCriterion that represent basic fields.
     * 
     * @return A <code>Collection</code> of SearchCriterion that represent basic
     *         fields.
     */
    public abstract Collection<SearchCriterion> getBasicCriterion();

    /**
     * Retrieves all SearchCriterion that represent CustomField attributes.
     * 
     * @return A <code>Collection</code> of SearchCriterion that represent
     *         CustomFields.
     */
    public abstract Collection<SearchCriterion> getCustomFieldCriterion();

    /**
     * Retrieves a SearchCriteria object of all SearchCriterion that represent
     * CustomField attributes.
     * 
     * @return the SearchCriteria object of SearchCriterion of CustomFields
     */
    public abstract SearchCriteria getCustomFieldCriteria();

    /**
     * Retrieves all SearchCriterion that represent CustomAttribute attributes.
     * 
     * @return A <code>Collection</code> of SearchCriterion that represent
     *         CustomAttributes.
     */
    public abstract Collection<SearchCriterion> getCustomAttributeCriterion();

    /**
     * Returns true if this DynamicTeam has a CustomAttributeSearchCriterion
     * which represents a CustomAttribute with the passed-in id.
     * 
     * @param customAttributeId
     *            - id of the CustomAttribute the SearchCriterion represents.
     * @return true if a criterion that represents this CustomAttribute id
     *         exists; false otherwise.
     */
    public abstract boolean hasCustomAttributeCriterion(long customAttributeId);

    /**
     * Returns true if this DynamicTeam has a CustomFieldSearchCriterion which
     * represents a CustomField with the passed-in id.
     * 
     * @param customFieldId
     *            - id of the CustomField the SearchCriterion represents.
     * @return true if a criterion that represents this CustomField id exists;
     *         false otherwise.
     */
    public abstract boolean hasCustomFieldCriterion(long customFieldId);

    /**
     * Returns true if this DynamicTeam has a BasicFieldSearchCriterion which
     * represents a BasicField specified by the given name.
     * 
     * @param basicFieldName
     *            - The name of the BasicField the SearchCriterion represents.
     * @return true if a criterion that represents this BasicField name exists;
     *         false otherwise.
     */
    public abstract boolean hasBasicFieldCriterion(String basicFieldName);

    /**
     * Replaces the <code>Collection</code> of SearchCriterion with the set
     * given in the parameter <code>Collection</code> of criterion.
     * 
     * @param criterion
     *            -Collection of SearchCriterion to set.
     */
    public abstract void setCriterion(Collection<SearchCriterion> criterion);

    /**
     * Replaces the whole criteria object, including its logic, and not only the criterion
     * collection.
     */
    public abstract void setCriteria(SearchCriteria criteria);

    /**
     * May create and store an empty criteria object on first access, so the result is not null.
     */
    public abstract SearchCriteria getCriteria();

    /**
     * Returns true if the given recipient is a member of this dynamic team.
     * 
     * @param r
     *            - the recipient to look for.
     * @return true if the recipient is a member; false otherwise.
     */
    public abstract boolean hasMember(GroupableRecipient r);

    /**
     * Sets the field that defines how the set of criterion is logically
     * combined.
     * 
     * @param logic
     *            - the logical operator that is applied to the criterion.
     */
    public abstract void setSearchLogic(SearchCriteriaLogic logic);

    /**
     * Gets the field that defines how the set of criterion is logically
     * combined.
     * 
     * @return the logical operator that is applied to the criterion.
     */
    public abstract SearchCriteriaLogic getSearchLogic();
}
