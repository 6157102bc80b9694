/*
 * Service layer for an organization's custom fields, custom attribute categories with their
 * attributes, and custom messaging panels; nearly every call is passed straight to a CustomDAO
 * that is injected through setCustomDao. Its own logic covers a few steps. It rejects attribute
 * names that already exist before adding them. It picks the organization-wide or the per-user
 * panel query from the caller's admin flags. It ranks a new panel one above the highest visible
 * rank, and it sorts or renumbers panels by ranking number. The DAO must be set before any service
 * method is called, since each of them reads it.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.dao.CustomDAO;
import com.mitebex.apex.dao.hibernate.types.CustomPropertyType;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomValue;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.CustomMessagingPanel;
import com.mitebex.apex.model.messaging.CustomMessagingPanelImpl;
import com.mitebex.apex.services.view.CustomService;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomServiceImpl implements CustomService{

    /**
     * Backing data access object; it is assigned only through setCustomDao, so it stays null until
     * that setter runs.
     */
    private CustomDAO customDao;
    @Override
    public Attribute getCustomAttribute(String attributeId) {
        return getCustomDao().getCustomAttribute(attributeId);
    }

    @Override
    public Collection<CustomField> getAllCustomFieldsInOrg(long orgId){
        return getCustomDao().getAllCustomFieldsInOrg(orgId);
    }

    @Override
    public Collection<CustomAttributeCategory> getAllCustomAttributeCategoriesInOrg(long orgId){
        return getCustomDao().getAllCustomAttributeCategoriesInOrg(orgId);
    }

    @Override
    public Collection<Long> getAllCustomFieldIDsInOrg(long orgId){
        return getCustomDao().getAllCustomFieldIDsInOrg(orgId);
    }

    @Override
    public Collection<Long> getAllCustomAttributeCategoryIDsInOrg(long orgId){
        return getCustomDao().getAllCustomAttributeCategoryIDsInOrg(orgId);
    }

    @Override
    public Collection<Long> getAllCustomAttributeIDsInOrg(long orgId){
        return getCustomDao().getAllCustomAttributeIDsInOrg(orgId);
    }

    @Override
    public Collection<Attribute> getCustomAttributes(Collection<String> attributeIds) {
        return getCustomDao().getCustomAttributes(attributeIds);
    }

    @Override
    public CustomAttributeCategory getCustomAttributeCategory(String categoryId) {
        return getCustomDao().getCustomAttributeCategory(categoryId);
    }

    /**
     * Adds one attribute name to a category only when the DAO finds no attribute with that value
     * there. categoryId must parse as a long, or Long.parseLong throws NumberFormatException
     * before any lookup.
     */
    @Override
    public void addCustomAttribute(String categoryId, String attribute)
            throws AlarmPointInvalidDataException {
        Attribute attr = getCustomDao().getAttributeByCategoryIdAndValue(Long.parseLong(categoryId), attribute);
        if (attr == null)
        {
            getCustomDao().addCustomAttribute(categoryId, attribute);
        }
        else
        {
            // Nothing is added and the stored attribute is left as it is.
            throw new AlarmPointInvalidDataException("Attribute " + attribute + " already exists.");
        }
    }

    @Override
    public Collection<Person> removeCustomAttribute(String categoryId, Attribute customAttribute) {
        return getCustomDao().removeCustomAttribute(categoryId, customAttribute);
    }

    /**
     * Checks the whole batch before writing anything. Each name is compared with earlier names in
     * the list and looked up in the category, and the batch goes to the DAO in one call only when
     * no duplicate turns up. For example, "Red", "red" and "Blue", with "Blue" already stored,
     * collect "red" and "Blue", and the exception names both.
     */
    @Override
    public void addCustomAttributes(String categoryId, Collection<Attribute> attributes)
            throws AlarmPointInvalidDataException {
        // Rejected names in their original spelling; as a HashSet, their order in the exception
        // message is not fixed.
        Set<String> duplicatedAttributes = new HashSet<String>();
        // Lower-cased names seen so far, so repeats within the list match without regard to case.
        Set<String> uniqueAttributeNamesInList = new HashSet<String>();
        for (Attribute a : attributes)
        {
            if(uniqueAttributeNamesInList.contains(a.getName().toLowerCase())){
                duplicatedAttributes.add(a.getName());
                // A repeat within the list is reported without another DAO lookup.
                continue;
            }

            Attribute attr = getCustomDao().getAttributeByCategoryIdAndValue(Long.parseLong(categoryId), a.getName());

            // Recorded whether or not the lookup found a match, so later repeats are flagged even
            // when the first occurrence was new.
            uniqueAttributeNamesInList.add(a.getName().toLowerCase());

            if (attr != null)
            {
                duplicatedAttributes.add(a.getName());
            }
        }

        // An empty collection passes this check and is still handed to the DAO.
        if (duplicatedAttributes.size() == 0) {
            getCustomDao().addCustomAttributes(categoryId, attributes);
        }
        else {
            throw new AlarmPointInvalidDataException("Following attributes, " + StringUtility.join(duplicatedAttributes, ", ") + ", already exists");
        }
    }

    @Override
    public Collection<Person> removeCustomAttribute(String categoryId, String attributeId) {
        return getCustomDao().removeCustomAttribute(categoryId, attributeId);
    }

    @Override
    public Map<String, String> removeCustomAttributes(String categoryId) {
        return getCustomDao().removeCustomAttributes(categoryId);
    }

    @Override
    public Map<String, String> removeCustomAttributes(String categoryId, Collection<String> attributeIds) {
        return getCustomDao().removeCustomAttributes(categoryId, attributeIds);
    }

    @Override
    public void saveOrUpdateCustomAttributeCategory(CustomAttributeCategory category) {
        getCustomDao().saveOrUpdateCustomAttributeCategory(category);
    }

    @Override
    public void updateCustomAttributeName(String customAttributeCategoryId, String name) {
        getCustomDao().updateCustomAttributeName(customAttributeCategoryId, name);
    }

    @Override
    public void saveOrUpdateCustomAttribute(Attribute customAttribute) {
        getCustomDao().saveOrUpdateCustomAttribute(customAttribute);
    }

    @Override
    public void saveOrUpdateCustomField(CustomField customField) {
        customDao.saveOrUpdateCustomField(customField);
    }

    @Override
    public CustomField getCustomFieldByName(String customFieldName, Long orgId) {
        return customDao.getCustomFieldByName(customFieldName, orgId);
    }

    /**
     * Passes activeOnly as false, so inactive panels are included.
     */
    @Override
    public Collection<CustomMessagingPanel> getCustomMessagingPanels(Organization org, Person loggedInUser) {
        return this.getCustomMessagingPanels(org, loggedInUser, false);
    }

    /**
     * Company and super administrators use the organization-wide lookup by name; other users go
     * through the DAO overload that also receives the user.
     */
    @Override
    public CustomMessagingPanel getCustomMessagingPanel(String name, Organization org, Person loggedInUser) {
        if (loggedInUser.isCompanyAdmin() || loggedInUser.isSuperAdmin())
            return getCustomDao().getCustomMessagingPanel(name, org);
        else
            return getCustomDao().getCustomMessagingPanel(name, org, loggedInUser);
    }

    /**
     * Only builds and returns the panel; no DAO write happens here.
     */
    @Override
    public CustomMessagingPanel createCustomMessagingPanel(Person creator, EventDomain eventDomain) {
        CustomMessagingPanel customMessagingPanel = new CustomMessagingPanelImpl();
        customMessagingPanel.setOrganization(creator.getOrganization());
        customMessagingPanel.setEventDomain(eventDomain);
        // One above the highest rank among the panels the creator can see: existing ranks 1, 2 and
        // 4 give 5, and no panels give 1.
        customMessagingPanel.setRankingNumber(getHighestRankingNumber(creator.getOrganization(), creator) + 1);
        return customMessagingPanel;
    }

    /**
     * Scans every panel visible to the user, inactive ones included, for the largest ranking
     * number. Because the scan starts at 0, an empty list or only negative ranks yield 0.
     */
    private int getHighestRankingNumber(Organization org, Person loggedInUser)
    {
        int highest = 0;
        for(CustomMessagingPanel cmp : getOrderedCustomMessagingPanels(org, loggedInUser))
        {
            if(cmp.getRankingNumber() >= highest)
                highest = cmp.getRankingNumber();
        }
        return highest;
    }

    @Override
    public CustomMessagingPanel getCustomMessagingPanel(long id) {
        return getCustomDao().getCustomMessagingPanel(id);
    }

    @Override
    public CustomMessagingPanel attachCustomMessagingPanel(CustomMessagingPanel customMessagingPanel) {
        return getCustomDao().attachCustomMessagingPanel(customMessagingPanel);
    }

    @Override
    public void persistCustomMessagingPanel(CustomMessagingPanel customMessagingPanel) {
        getCustomDao().persistCustomMessagingPanel(customMessagingPanel);
    }

    @Override
    public void deleteCustomMessagingPanel(CustomMessagingPanel customMessagingPanel) {
        getCustomDao().deleteCustomMessagingPanel(customMessagingPanel);
    }

    public CustomDAO getCustomDao() {
        return customDao;
    }

    public void setCustomDao(CustomDAO customDao) {
        this.customDao = customDao;
    }

    @Override
    public CustomField getCustomField(String customFieldId) {
        return customDao.getCustomField(customFieldId);
    }

    @Override
    public boolean checkIfCustomPropertyHasDuplicates(String name, Long customPropertyId,
                                                      CustomPropertyType customPropertyType, Long companyId)
    {
        return customDao.checkIfCustomPropertyHasDuplicates(name, customPropertyId, customPropertyType, companyId);
    }

    /**
     * True when the category already holds an attribute with this value; it uses the same DAO
     * lookup that addCustomAttribute relies on.
     */
    @Override
    public boolean checkIfCustomAttributeValueExists(String value, Long customAttributeCategoryId){
        Attribute attribute = customDao.getAttributeByCategoryIdAndValue(customAttributeCategoryId, value);

        return (attribute != null) ? true : false;
    }

    @Override
    public boolean checkIfCustomMessagingPanelNameExists(String name, Long customMessagingPanelId, Organization org){
        return customDao.checkIfCustomMessagingPanelNameExists(name, customMessagingPanelId, org);
    }

    @Override
    public CustomValue getCustomValueByExternalKey(String externalKey, long orgId) {
        return getCustomDao().getCustomValueByExternalKey(externalKey, orgId);
    }

    @Override
    public Attribute getAttributeByCategoryAndValue(long orgId, String category, String value) {
        return getCustomDao().getAttributeByCategoryAndValue(orgId, category, value);
    }

    @Override
    public List<CustomMessagingPanel> getOrderedCustomMessagingPanels(Organization org, Person loggedInUser)
    {
        // Passes activeOnly as false, so inactive panels are included.
        return getOrderedCustomMessagingPanels(org, loggedInUser, false);
    }

    /**
     * Copies the DAO result into a new list so it can be sorted by ascending ranking number.
     * Collections.sort is stable, so panels that share a rank keep the DAO's order.
     */
    @Override
    public List<CustomMessagingPanel> getOrderedCustomMessagingPanels(Organization org, Person loggedInUser, boolean activeOnly)
    {
        List<CustomMessagingPanel> panels = new ArrayList<CustomMessagingPanel>(getCustomMessagingPanels(org, loggedInUser, activeOnly));
        Collections.sort(panels, new Comparator<CustomMessagingPanel>()
        {
            @Override
            public int compare(CustomMessagingPanel cp1, CustomMessagingPanel cp2)
            {
                // Only the sign of the difference is returned: ranks 3 and 7 give -4, which
                // reduces to -1.
                int difference = cp1.getRankingNumber() - cp2.getRankingNumber();
                return (difference == 0) ? 0 : difference / Math.abs(difference);
            }
        });

        return panels;
    }

    @Override
    public Collection<CustomMessagingPanel> getCustomMessagingPanels(Organization org, Person loggedInUser, boolean activeOnly)
    {
        // The admin flags choose between the organization-wide query and the per-user query, the
        // same split used for single-panel lookups.
        if (loggedInUser.isCompanyAdmin() || loggedInUser.isSuperAdmin())
            return getCustomDao().getCustomMessagingPanels(org, activeOnly);
        else
            return getCustomDao().getCustomMessagingPanels(org, loggedInUser, activeOnly);
    }

    @Override
    public Attribute getAttributeByCategoryIdAndValue(long categoryId, String value)
    {
        return getCustomDao().getAttributeByCategoryIdAndValue(categoryId, value);
    }

    /**
     * Each pageRanks entry is the 1-based position of a panel in the current rank order, and the
     * entry's own index plus one becomes that panel's new rank. With panels A, B and C ranked 1 to
     * 3, pageRanks {"3","1","2"} ranks C 1, A 2 and B 3, and each panel named is attached through
     * the DAO.
     */
    @Override
    public void setOrderForMessagingPanels(Organization org, Person loggedInUser, String[] pageRanks)
    {
        // Fetched once before any rank changes, so every entry refers to the order as it stood on
        // entry.
        List<CustomMessagingPanel> pagesByRank = getOrderedCustomMessagingPanels(org, loggedInUser);
        for(int i = 0; i < pageRanks.length; i++)
        {
            // A non-numeric entry throws NumberFormatException, and a position outside 1 to the
            // panel count throws IndexOutOfBoundsException. Panels not named in pageRanks keep
            // their old ranking numbers.
            CustomMessagingPanel p = pagesByRank.get(Integer.valueOf(pageRanks[i])-1);
            p.setRankingNumber(i+1);
            attachCustomMessagingPanel(p);
        }
    }

}
