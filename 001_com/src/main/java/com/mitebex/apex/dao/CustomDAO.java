package com.mitebex.apex.dao;

import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.dao.hibernate.types.CustomPropertyType;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomPage;
import com.mitebex.apex.model.CustomValue;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.CustomMessagingPanel;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Data access for Custom entities
 *
 */
public interface CustomDAO {

    /**
     * Looks up a single attribute by its string ID; the ID is a string here, unlike the long
     * organization IDs used by the bulk queries.
     */
    Attribute getCustomAttribute(String attributeID);

    /**
     * Returns full CustomField entities for one organization; use getAllCustomFieldIDsInOrg when
     * only the IDs are needed.
     */
    Collection<CustomField> getAllCustomFieldsInOrg(long orgId);

    Collection<CustomAttributeCategory> getAllCustomAttributeCategoriesInOrg(long id);

    /**
     * Returns only IDs, so callers can compare or batch without loading whole entities.
     */
    Collection<Long> getAllCustomFieldIDsInOrg(long id);

    Collection<Long> getAllCustomAttributeCategoryIDsInOrg(long id);

    Collection<Long> getAllCustomAttributeIDsInOrg(long id);

    /**
     * Bulk counterpart of getCustomAttribute; takes a collection of string IDs.
     */
    Collection<Attribute> getCustomAttributes(Collection<String> values);

    CustomAttributeCategory getCustomAttributeCategory(String id);

    void addCustomAttribute(String personId, String customAttributeId);

    /**
     * Returns the Person entities touched by the removal, so callers can act on those holders.
     */
    Collection<Person> removeCustomAttribute(String customAttributeId, Attribute customAttribute);

    /**
     * Returns a map keyed by string, unlike the single-attribute overload, which returns affected
     * persons.
     */
    Map<String, String> removeCustomAttributes(String customAttributeId);

    void addCustomAttributes(String personId, Collection<Attribute> atts);

    /**
     * Same name as the two-argument overload that takes an Attribute; this one identifies the
     * attribute by category ID and attribute ID strings.
     */
    Collection<Person> removeCustomAttribute(String attributeCategoryId, String customAttributeId);

    /**
     * Bulk form scoped to one category; deleteIds lists the attribute IDs to remove.
     */
    Map<String,String> removeCustomAttributes(String attributeCategoryId, Collection<String> deleteIds);

    void saveOrUpdateCustomAttributeCategory(CustomAttributeCategory category);

    /**
     * Argument order is new name first, then current name.
     */
    void updateCustomAttributeName(String newName, String name);

    void saveOrUpdateCustomAttribute(Attribute attribute);

    CustomField getCustomField(String id);

    /**
     * Overloads the string-ID lookup with a numeric ID.
     */
    CustomField getCustomField(long id);

    CustomField getCustomFieldByName(String fieldName, Long orgId);

    /**
     * The extra flag decides whether deleted fields are matched; the two-argument form has no such
     * flag.
     */
    CustomField getCustomFieldByName(String fieldName, Long orgId, boolean deleted);

    void saveOrUpdateCustomField(CustomField field);

    Collection<CustomAttributeCategory> getAttributeCategories(Collection<String> values);

    CustomMessagingPanel getCustomMessagingPanel(String name, Organization org);

    /**
     * The owner argument narrows the lookup to panels tied to that person, unlike the
     * name-and-organization form.
     */
    CustomMessagingPanel getCustomMessagingPanel(String name, Organization org, Person owner);

    /**
     * Return all CustomMessagingPanels that are visible to a specified Organization and that are
     * not marked as TEMPLATES.
     *
     * @param org - the Organization that owns a CustomMessagingPanel
     * @return - collection of all active Custom Messaging Panels for this Organization
     */
    Collection<CustomMessagingPanel> getCustomMessagingPanels(Organization org, Person owner);    
    /**
     * The includeInactive flag widens the result beyond the active panels returned by the
     * two-argument form.
     */
    Collection<CustomMessagingPanel> getCustomMessagingPanels(Organization org, Person owner, boolean includeInactive);    

    Collection<CustomMessagingPanel> getCustomMessagingPanels(Organization org);    
    /**
     * Organization-only form without an owner; the flag again admits inactive panels.
     */
    Collection<CustomMessagingPanel> getCustomMessagingPanels(Organization org, boolean includeInactive);    
    /**
     * Return a CustomMessagingPanel specified by ID.
     *
     * @param id the ID of the CustomMessagingPanel
     * @return the CustomMessagingPanel for the specified ID, or <code>null</code> if none is found
     */
    CustomMessagingPanel getCustomMessagingPanel(long id);

    /**
     * Takes a persistent panel and returns a panel, so callers should use the returned instance.
     */
    CustomMessagingPanel attachCustomMessagingPanel(CustomMessagingPanel persistentPanel);

    /**
     * Takes the client-side panel, while attach and delete take the persistent one.
     */
    void persistCustomMessagingPanel(CustomMessagingPanel clientPanel);

    void deleteCustomMessagingPanel(CustomMessagingPanel persistentPanel);
    
    /**
     * Custom pages of the organization.
     */
    List<CustomPage> getCustomPagesInOrg(Organization org);

    /**
     * originalId identifies the property being renamed, so its own name is not counted as a
     * duplicate; type and orgId scope the check.
     */
    boolean checkIfCustomPropertyHasDuplicates(String newName, Long originalId, CustomPropertyType type, Long orgId);
    
    /**
     * id plays the same role as originalId in the duplicate check above.
     */
    boolean checkIfCustomMessagingPanelNameExists(String name, Long id, Organization organization);

    /**
     * Retrieve a {@link CustomValue} entity by the value of a defined external key
     * custom attribute value.
     * 
     * <p>The valid external key custom attributes are defined in
     * {@link com.mitebex.apex.attributes.CustomExternalKey}.  The value provided must
     * directly match, case-insensitively, the stored value of a custom key attribute.  This
     * should not be confused with a full-text search.</p>
     * 
     * @param externalKey
     * @param orgId - the ID of the organization to search within
     * @return {@link CustomValue} that is defined with a matching external key attribute value.
     *  Will return {@code null} if no value is found.
     */
    CustomValue getCustomValueByExternalKey(String externalKey, long orgId);

    /**
     * Retrieve an {@link Attribute} entity by the value of a defined
     * {@link CustomAttributeCategory}.
     *
     * <p>
     * <b>NOTE:</b> This is not a "contains" search.
     *
     * @param orgId - the ID of the organization to search within
     *
     * @param categoryName - case sensitive name of the category to search within
     * 
     * @param attributeValue - value defined as a attribute for the category.
     *  Value provided must directly match and is case sensitive
     *
     * @return {@link Attribute} that is defined with a matching attribute value and category.
     *  Will return {@code null} if no value is found.
     */
    Attribute getAttributeByCategoryAndValue(long orgId, String categoryName, String attributeValue);

    /**
     * Retrieve an {@link Attribute} entity by the identity of a defined
     * {@link CustomAttributeCategory}.
     *
     * <p>
     * <b>NOTE:</b> This is not a "contains" search.
     *
     * @param categoryId - ID of category to search within
     *
     * @param attributeValue - value defined as a attribute for the category.
     *  Value provided must directly match and is case sensitive
     *
     * @return {@link Attribute} that is defined with a matching attribute value and category.
     *  Will return {@code null} if no value is found.
     */
    Attribute getAttributeByCategoryIdAndValue(long categoryId, String attributeValue);
}
