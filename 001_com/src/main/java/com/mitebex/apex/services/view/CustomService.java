package com.mitebex.apex.services.view;

import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.dao.hibernate.types.CustomPropertyType;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomValue;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.CustomMessagingPanel;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Lookups here are either per organization, taking orgId, or by identifier or name; single-item
 * getters are documented to return null when nothing matches, not to throw.
 */
public interface CustomService {

    /**
     * Return the CustomAttribute with the specified id.
     * 
     * @param id
     * @return null if none found.
     */
    public Attribute getCustomAttribute(String id);

    /**
     * Get all the CustomFields that belongs to the given organization
     * sorted according to ascending order of display position
     *
     * @param orgId the Organization Id
     * @return all the CustomFields that belongs to the given organization
     * sorted according to ascending order of display position
     */
    public Collection<CustomField> getAllCustomFieldsInOrg(long orgId);

    /**
     * Return all the CustomAttributeCategory that belongs to the given organization
     * sorted by customAttributeCategoryName.
     *
     * @param orgId the Organization ID
     * @return all the CustomAttributeCategory that belongs to given organization
     */
    public Collection<CustomAttributeCategory> getAllCustomAttributeCategoriesInOrg(long orgId);

    /**
     * Get all the IDs of CustomFields that belongs to the given organization
     * @param orgId the Organization Id
     * @return all the IDs of CustomFields that belongs to the given organization
     */
    public Collection<Long> getAllCustomFieldIDsInOrg(long orgId);

    /**
     * Get all the IDs of CustomAttributeCategories that belongs to the given organization.
     *
     * @param orgId the Organization Id
     * @return all the IDs of CustomAttributeCategories that belongs to the given organization
     */
    public Collection<Long> getAllCustomAttributeCategoryIDsInOrg(long orgId);

    /**
     * Get all the IDs of CustomAttributes that belongs to the given organization
     * @param orgId the Organization Id
     * @return all the IDs of CustomAttributes that belongs to the given organization
     */
    public Collection<Long> getAllCustomAttributeIDsInOrg(long orgId);

    /**
     * Returns all attributes among the given attribute identifiers.
     * 
     * @param attributeIds
     * @return The attributes found, if any.
     */
    public Collection<Attribute> getCustomAttributes(Collection<String> attributeIds);

    /**
     * Return the CustomAttributeCategory with the specified name.
     * 
     * @param categoryName
     * @return null if none found.
     */
    public CustomAttributeCategory getCustomAttributeCategory(String categoryName);

    /**
     * Make sure the person is part of the directory group or community specified in the custom attribute by the given name.
     * This requires a directory and group or community to have the same name as the custom attribute.
     * If they are not a member of the directory group or community, this forces the group's person filter to be re-evaluated against
     * the person that is added as a custom attribute for this group.
     *
     * @param customAttribute
     * @param personId
     */
    public void addCustomAttribute(String customAttribute, String personId)
            throws AlarmPointInvalidDataException;

    /**
     * Remove the specified custom attribute for the specified person.
     * 
     * @param customAttrId
     * @param attribute
     */
    public Collection<Person> removeCustomAttribute(String customAttrId, Attribute attribute);

    /**
     * This method will remove the custom attributes which do not correspond to the replicated
     * property set for a person
     * @param  personId
     * @return Map of removed custom attributes ;
     *         Key = id of the custom attribute category;
     *         Value = value of the custom attribute for the person
     */
    public Map<String, String> removeCustomAttributes(String personId);

    /**
     * Add one or more custom attributes to a person given their id. This method will perform
     * suitable validation on names and values of the attributes being added, to ensure that the
     * resulting custom attributes can be successfully subscribed to.
     * 
     * @param personId
     * @param attributes
     * @throws AlarmPointInvalidDataException
     */
    public void addCustomAttributes(String personId, Collection<Attribute> attributes)
                                                                                      throws AlarmPointInvalidDataException;

    /**
     * Remove the specified custom attribute for the specified person.
     * 
     * @param customAttrId
     * @param personId
     * @return A collection of person in the current instance evaluated by group or community with attribute change.
     */
    public Collection<Person> removeCustomAttribute(String customAttrId, String personId);

    /**
     * Remove the specified custom attributes for the specified person.
     * 
     * @param personId
     * @param customAttributes
     */
    public Map<String, String> removeCustomAttributes(String personId,
                                                             Collection<String> customAttributes);

    /**
     * Save or update the given custom attribute category.
     * <p>
     * Alarmpoint will post the updated person and group aggregates to all the
     * related groups: groups whose query involves the consideration of this
     * custom attribute.
     * 
     * @param category
     */
    public void saveOrUpdateCustomAttributeCategory(CustomAttributeCategory category);
    
    /**
     * Updates the name of an attribute category given the (case-sensitive) values of the
     * old name and new name. This will effect a cascading update on any attributes that
     * currently belong to the old category.
     * 
     * @param oldName
     * @param newName
     */
    void updateCustomAttributeName(String oldName, String newName);

    /**
     * Save or update the given custom attribute.
     * <p>
     * Alarmpoint will post the updated person and groups aggregate to all the
     * related groups: groups whose query involves the consideration of this
     * custom attribute.
     * 
     * @param customAttribute
     */
    public void saveOrUpdateCustomAttribute(Attribute customAttribute);

    /**
     * Saves or updates the given custom field.
     * 
     * @param customField
     */
    public void saveOrUpdateCustomField(CustomField customField);

    /**
     * Get a CustomField associated with the given id, or null if none found.
     * 
     * @param id
     * @return The CustomField
     * 
     */
    public CustomField getCustomField(String id);
    
    /**
     * Get a CustomField associated with the given name, or null if none found.
     * 
     * @param name
     * @param orgId
     * @return The CustomField
     * 
     */
    public CustomField getCustomFieldByName(String name, Long orgId);

    /**
     * This method will return a CustomMessagingPanel when given its
     * id or name and either the organizations webserver id or a personId of the user.
     *
     * @param id          The id or name of the CustomMessagingPanel to return
     * @param organization The organization web server id is this is a system
     *                    custom messaging panel.
     * @param person      The user that the person level custom messaging pane
     *                    is associated.
     * @return the custom messaging panel
     */
    public CustomMessagingPanel getCustomMessagingPanel(String id, Organization organization, Person person);

    /**
     * Create a new CustomMessagingPanel.
     * @param person - The user this CustomMessagingPanel belongs to, if any.
     * @param eventDomain - The EventDomain this CustomMessagingPanel is associated to, if any.
     */
    public CustomMessagingPanel createCustomMessagingPanel(Person person, EventDomain eventDomain);

    /**
     * Return a Collection of CustomMessagingPanels associated to an Organization or Person.
     * @param organization - The Organization this CustomMessagingPanel is associated to, if any.
     * @param person - The person this CustomMessagingPanel belongs to, if any.
     */
    public Collection<CustomMessagingPanel> getCustomMessagingPanels(Organization organization, Person person);

    /**
     * Return the Custom Messaging Panels associated to an Organization or Person.
     *
     * @param organization
     * @param person
     * @param isSubscribe - false if essential messages should also be included.
     *
     * @return The custom messaging panels that are allowed to be shown, if any.
     */
    public Collection<CustomMessagingPanel> getCustomMessagingPanels(Organization organization, Person person, boolean isSubscribe);

    /**
     * Return a CustomMessagingPanel associated to the specified id, or null if none found.
     * @param panelId
     * @return The CustomMessagingPanel
     */
    public CustomMessagingPanel getCustomMessagingPanel(long panelId);

    /**
     * Persists a new, undeployed CustomMessagingPanel.
     * Note: must exist in a session.
     * @param messagingPanel
     * @return - The persisted CustomMessagingPanel.
     */
    public CustomMessagingPanel attachCustomMessagingPanel(
        CustomMessagingPanel messagingPanel);

    /**
     * Saves the given CustomMessagingPanel.
     * @param messagingPanel
     */
    public void persistCustomMessagingPanel(CustomMessagingPanel messagingPanel);

    /**
     * Delete an existing CustomMessagingPanel.
     * @param messagingPanel
     */
    public void deleteCustomMessagingPanel(CustomMessagingPanel messagingPanel);

    /**
     * Check to see if given name is being used by any CustomProperty in given org, other than given CustomProperty
     * @param name
     * @param id
     * @param propertyType
     * @param orgId
     * @return boolean
     */
    public boolean checkIfCustomPropertyHasDuplicates(String name, Long id, CustomPropertyType propertyType, Long orgId);

    /**
     * Check to see if the given custom attribute value is already in use.
     * @param value
     * @param orgId
     */
    public boolean checkIfCustomAttributeValueExists(String value, Long orgId);

    /**
     * Check if Alarmpoint CustomMessagingPanel with given name exists for an organization (using
     * panelId - if present).
     *
     * @param name
     * @param panelId
     * @param organization
     * @return true/false
     */
    public boolean checkIfCustomMessagingPanelNameExists(String name, Long panelId, Organization organization);

    /**
     * Finds an attribute by its category id and its value; this pair, not the value alone, picks
     * the attribute.
     */
    public Attribute getAttributeByCategoryIdAndValue(long id, String value);
    
    /**
     * The external key is resolved within the given organization, so the same key in another
     * organization does not match.
     */
    public CustomValue getCustomValueByExternalKey(String externalKey, long currentUserOrgId);

    /**
     * Takes both the category id and the category name together with the value, so a caller
     * supplies whichever of the two identifiers it holds.
     */
    public Attribute getAttributeByCategoryAndValue(long id, String categoryName, String value);

    /**
     * Sorts and sets the sequence of the messaging panels the user has accessed.
     *
     * @param organization
     * @param person
     * @param ids
     */
    void setOrderForMessagingPanels(Organization organization, Person person, String[] ids);

    /**
     * Sorts and returns the recently accessed messaging panels.
     *
     * @param organization
     * @param person
     * @return List containing the most accessed messaging panels
     */
    List<CustomMessagingPanel> getOrderedCustomMessagingPanels(Organization organization, Person person);

    /**
     * Sorts and returns the most recently used messaging panels.
     *
     * @param organization
     * @param person
     * @param isSubscribe
     * @return List containing the most accessed messaging panels.
     */
    List<CustomMessagingPanel> getOrderedCustomMessagingPanels(Organization organization, Person person, boolean isSubscribe);
}
