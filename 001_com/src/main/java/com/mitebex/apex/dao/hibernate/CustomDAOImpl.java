/*
 * Hibernate data access for organization-scoped custom fields, custom pages, custom attribute
 * categories with their attributes, and custom messaging panels. Reads go through the HQL
 * constants below, bound either to an organization id or to an Organization entity, and results
 * pass through HibernateCastUtil for typing. Writes to attributes change the owning category's
 * attribute collection and then save the category, rather than saving each attribute on its own.
 * Removal first asks the injected person DAO and a dynamic-team criterion count whether an
 * attribute is in use, and reports the holders instead of removing it. Name checks count
 * case-insensitive matches across both fields and attribute categories, so the two kinds share one
 * namespace.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.attributes.Attribute;
import com.mitebex.apex.attributes.AttributeImpl;
import com.mitebex.apex.attributes.CustomAttributeCategory;
import com.mitebex.apex.attributes.CustomAttributeCategoryImpl;
import com.mitebex.apex.dao.CustomDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.hibernate.types.CustomPropertyType;
import com.mitebex.apex.dao.hibernate.util.AlarmPointQueryBuilder;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomPage;
import com.mitebex.apex.model.CustomFieldImpl;
import com.mitebex.apex.model.CustomValue;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.CustomMessagingPanel;
import com.mitebex.apex.model.messaging.CustomMessagingPanelImpl;
import com.mitebex.apex.model.search.CustomAttributeSearchCriterionImpl;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.dao.DataAccessException;

/**
 * Extends the generic DAO for session access and the get, saveOrUpdate, merge, delete, flush and
 * clear helpers, and implements the custom-property contract. The personDao field must be set
 * before any removal method runs, because each of them calls it first.
 */
public class CustomDAOImpl extends GenericDAOImpl implements CustomDAO {

    /**
     * Per-instance log proxy, used only to format the messages of the exceptions thrown by the
     * argument checks below.
     */
    private final LogProxy logProxy = new LogProxy(getClass());
    /**
     * Bound with setParameterList in getAttributeCategories. Ids that match no category are simply
     * absent from the result.
     */
    private static final String QUERY_CUSTOM_ATTRIBUTE_CATEGORIES_BY_ID =
            "from com.mitebex.apex.attributes.CustomAttributeCategoryImpl category where category.id in (:ids) ";
    /**
     * The org alias is only used to require that the field belongs to some organization's
     * customFields collection. The actual filter is the field's own organization id, so a field
     * must satisfy both conditions to be returned.
     */
    private static final String QUERY_ALL_CUSTOM_FIELDS_IN_ORG =
            " select custom_field"
                    + " from com.mitebex.apex.model.location.Organization org, com.mitebex.apex.model.CustomFieldImpl custom_field"
                    + " where custom_field in elements(org.customFields) "
                    + " and custom_field.organization.id = :orgId";
    /**
     * Unlike the field query, this one compares the whole Organization entity, so callers pass an
     * entity rather than an id.
     */
    private static final String QUERY_ALL_CUSTOM_PAGES_IN_ORG =
            " select custom_page"
                    + " from com.mitebex.apex.model.location.Organization org, com.mitebex.apex.model.CustomPageImpl custom_page"
                    + " where custom_page in elements(org.customPages) "
                    + " and org = :org";
    private static final String QUERY_ALL_CUSTOM_ATTRIBUTE_CATEGORIES_IN_ORG =
            " select cat"
                    + " from com.mitebex.apex.model.location.Organization org, com.mitebex.apex.attributes.CustomAttributeCategoryImpl cat"
                    + " where cat in elements(org.customAttributeCategories) "
                    + " and org.id = :orgId";
    private static final String QUERY_ALL_CUSTOM_FIELD_IDS_IN_ORG =
            " select custom_field.id"
                    + " from com.mitebex.apex.model.location.Organization org, com.mitebex.apex.model.CustomFieldImpl custom_field"
                    + " where custom_field in elements(org.customFields) "
                    + " and custom_field.organization.id = :orgId";
    /**
     * Selects the ids of every attribute whose category is in the organization's
     * customAttributeCategories. This reaches attributes through their category, since attributes
     * have no organization link of their own.
     */
    private static final String QUERY_ORG_ATTRIBUTE_IDS_IN_ORG =
            " select attr.id from com.mitebex.apex.attributes.AttributeImpl attr, "
                    + "      com.mitebex.apex.model.location.Organization org "
                    + " where attr.category in elements(org.customAttributeCategories) "
                    + " and org.id = :orgId ";
    private static final String QUERY_ALL_CUSTOM_ATTRIBUTE_CATEGORY_IDS_IN_ORG =
            " select cat.id"
                    + " from com.mitebex.apex.model.location.Organization org, com.mitebex.apex.attributes.CustomAttributeCategoryImpl cat"
                    + " where cat in elements(org.customAttributeCategories) "
                    + " and org.id = :orgId";
    /**
     * Counts fields in the same organization whose lowercased name equals the candidate, excluding
     * the row with the given id. Example: renaming field 7 to "Region" while field 9 is named
     * "region" counts 1, but field 7 alone counts 0, so saving a field under its own name is
     * allowed.
     */
    private static final String QUERY_CHECK_IF_CUSTOM_FIELD_NAME_EXISTS =
            " select count(customField) "
                    + " from com.mitebex.apex.model.CustomFieldImpl as customField "
                    + " where lower(customField.name) = lower(:fieldName) "
                    + " and customField.id != :fieldId and customField.organization.id = :orgId";
    /**
     * Same case-insensitive count for attribute categories, limited to categories in the
     * organization's collection and excluding the given category id.
     */
    private static final String QUERY_CHECK_IF_CUSTOM_ATTRIBUTE_CATEGORY_NAME_EXISTS =
            " select count(customAttributeCategory) "
                    + " from com.mitebex.apex.attributes.CustomAttributeCategoryImpl as customAttributeCategory, "
                    + "   com.mitebex.apex.model.location.Organization as org "
                    + " where org.id = :orgId "
                    + "   and customAttributeCategory in elements(org.customAttributeCategories) "
                    + "   and lower(customAttributeCategory.name) = lower(:attrCatName) "
                    + "   and customAttributeCategory.id != :attrCatId ";
    /**
     * Scoped by the panel's organization entity, excluding the panel's own id, so renaming a panel
     * to its current name counts 0.
     */
    private static final String QUERY_CHECK_IF_CUSTOM_MESSAGING_PANEL_NAME_EXISTS =
            " select count(customMessagingPanel) "
                    + " from com.mitebex.apex.model.messaging.CustomMessagingPanelImpl as customMessagingPanel "
                    + " where lower(customMessagingPanel.name) = lower(:messagingPanelName) "
                    + " and customMessagingPanel.id != :messagingPanelId and customMessagingPanel.organization = :org";

    private static final String QUERY_FROM_CUSTOM_MESSAGING_PANEL = "from com.mitebex.apex.model.messaging.CustomMessagingPanelImpl";

    /**
     * Returns panels in the organization that are assigned to at least one of the person's
     * administrative groups. The distinct keyword collapses a panel that matches several of the
     * person's groups into one row.
     */
    private static final String QUERY_CUSTOM_MESSAGING_PANELS_BY_ROLE =
            "select distinct panel from com.mitebex.apex.model.messaging.CustomMessagingPanelImpl panel, "
                    + "  com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag"
                    + " where ag in elements(panel.roles) "
                    + "  and panel.organization = :org   and ag in (:personRoles)";

    /**
     * Same role filter as the previous query, but also requires the active flag to be 'Y'.
     */
    private static final String QUERY_ACTIVE_CUSTOM_MESSAGING_PANELS_BY_ROLE =
            "select distinct panel from com.mitebex.apex.model.messaging.CustomMessagingPanelImpl panel, "
                    + "  com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag"
                    + " where ag in elements(panel.roles) "
                    + "  and panel.organization = :org   and ag in (:personRoles) and panel.active = 'Y'";

    /**
     * Returns all panels of an organization with no role filter. Only
     * getCustomMessagingPanels(Organization, boolean) uses it.
     */
    private static final String QUERY_ALL_CUSTOM_MESSAGING_PANELS =
            "from com.mitebex.apex.model.messaging.CustomMessagingPanelImpl panel where panel.organization = :org";
    private static final String QUERY_ALL_ACTIVE_CUSTOM_MESSAGING_PANELS =
            "from com.mitebex.apex.model.messaging.CustomMessagingPanelImpl panel where panel.organization = :org and panel.active = 'Y'";
    /**
     * The fetch join loads the custom field in the same query. That field is also what the
     * organization filter is checked against.
     */
    private static final String QUERY_CUSTOM_VALUE_BY_EXTERNAL_KEY = "select value "
            + "from CustomValueImpl as value  left join fetch value.customField as field "
            + "where value.externalKey = :externalKey "
            + "  and field.organization.id = :orgId ";

    /**
     * The left outer joins still behave as inner matches, because the where clause tests attr.name
     * and cat.name, which drops rows that have no category or attribute. Both names are compared
     * case-insensitively.
     */
    private static final String QUERY_CUSTOM_ATTRIBUTE_BY_NAME_AND_VALUE =
            "select attr from Organization as org left outer join "
                    + "     org.customAttributeCategories as cat left outer join "
                    + "    cat.attributes as attr where lower(attr.name) = lower(:value) and "
                    + "  lower(cat.name) = lower(:name) and "
                    + "  org.id = :orgId";

    /**
     * Looks up an attribute by category id and case-insensitive attribute name. A category with no
     * matching attribute yields no row.
     */
    private static final String QUERY_CUSTOM_ATTRIBUTE_BY_CATID_AND_VALUE =
                    "select attr from CustomAttributeCategoryImpl as cat left outer join cat.attributes as attr " +
                    "where cat.id = :categoryId " +
                    " and lower(attr.name) = lower(:value)";

    private static final String QUERY_CUSTOM_MESSAGING_PANEL_BY_NAME =
            "select distinct panel from com.mitebex.apex.model.messaging.CustomMessagingPanelImpl panel "
                    + " where panel.organization = :org "
                    + "   and lower(panel.name) = lower(:name) ";

    /**
     * Combines the by-name lookup with the role filter, so a panel is found only if the person
     * holds one of its groups.
     */
    private static final String QUERY_CUSTOM_MESSAGING_PANEL_NAME_BY_ROLE =
            "select distinct panel from com.mitebex.apex.model.messaging.CustomMessagingPanelImpl panel, "
                    + "com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag "
                    + " where ag in elements(panel.roles) "
                    + " and panel.organization = :org "
                    + " and lower(panel.name) = lower(:name) "
                    + " and ag in (:personRoles)";

    /**
     * Injected through setPersonDao. Every removal method consults it to find people holding an
     * attribute.
     */
    private PersonDAO personDao;

    @Override
    public Collection<CustomField> getAllCustomFieldsInOrg(long orgId) {
        Query q = getSession().createQuery(QUERY_ALL_CUSTOM_FIELDS_IN_ORG).setParameter("orgId", orgId);
        return HibernateCastUtil.list(q);
    }

    @Override
    public List<CustomPage> getCustomPagesInOrg(Organization org) {
        Query q = getSession().createQuery(QUERY_ALL_CUSTOM_PAGES_IN_ORG).setParameter("org", org);
        return HibernateCastUtil.list(q);
    }

    @Override
    public Collection<CustomAttributeCategory> getAllCustomAttributeCategoriesInOrg(long orgId) {
        Query q = getSession().createQuery(QUERY_ALL_CUSTOM_ATTRIBUTE_CATEGORIES_IN_ORG).setParameter("orgId", orgId);
        return HibernateCastUtil.list(q);
    }

    @Override
    public Collection<Long> getAllCustomFieldIDsInOrg(long orgId) {
        Query q = getSession().createQuery(QUERY_ALL_CUSTOM_FIELD_IDS_IN_ORG).setParameter("orgId", orgId);
        return HibernateCastUtil.list(q);
    }

    @Override
    public Collection<Long> getAllCustomAttributeCategoryIDsInOrg(long orgId) {
        Query q = getSession().createQuery(QUERY_ALL_CUSTOM_ATTRIBUTE_CATEGORY_IDS_IN_ORG).setParameter("orgId", orgId);
        return HibernateCastUtil.list(q);
    }

    @Override
    public Collection<Long> getAllCustomAttributeIDsInOrg(long orgId) {
        Query q = getSession().createQuery(QUERY_ORG_ATTRIBUTE_IDS_IN_ORG).setParameter("orgId", orgId);
        return HibernateCastUtil.list(q);
    }

    /**
     * Returns a new ArrayList, so callers get a list they can modify. Ids that match no category
     * are simply missing from it. Passing a null collection fails in getLongIds before any query
     * runs.
     */
    @Override
    public Collection<CustomAttributeCategory> getAttributeCategories(Collection<String> selectedCategoryIds) {
        Collection<CustomAttributeCategory> categories = new ArrayList<CustomAttributeCategory>();

        Query query = getSession().createQuery(QUERY_CUSTOM_ATTRIBUTE_CATEGORIES_BY_ID).setParameterList("ids", getLongIds(selectedCategoryIds));

        List<CustomAttributeCategory> queryResult = HibernateCastUtil.list(query);
        // Guards against a null list from the cast helper, so the method returns an empty list
        // rather than null.
        if (queryResult != null) {
            categories.addAll(queryResult);
        }

        return categories;
    }

    /**
     * Parses string ids into a HashSet, which drops repeats: {"5", "5", "12"} becomes {5, 12}. A
     * non-numeric entry throws NumberFormatException.
     */
    private Collection<Long> getLongIds(Collection<String> idList) {
        Collection<Long> ids = new HashSet<Long>();
        for (String id : idList) {
            ids.add(Long.valueOf(id));
        }
        return ids;
    }

    /**
     * Returns null for a null id. A non-numeric id throws NumberFormatException instead of
     * returning null.
     */
    @Override
    public Attribute getCustomAttribute(String attributeId) {
        if (attributeId != null) {
            return get(AttributeImpl.class, Long.valueOf(Long.parseLong(attributeId)));
        }
        return null;
    }

    /**
     * An empty input returns an empty set without querying, which keeps an empty list out of the
     * in-restriction. Repeated ids are collapsed before the query.
     */
    @Override
    public Collection<Attribute> getCustomAttributes(Collection<String> attributeIdStrings) {
        if (attributeIdStrings.isEmpty()) {
            return new HashSet<Attribute>();
        }
        Collection<Long> attributeIds = new HashSet<Long>();
        for (String idString : attributeIdStrings) {
            attributeIds.add(Long.parseLong(idString));
        }
        // A TreeSet orders the result by the attributes' natural ordering. This relies on
        // Attribute instances being mutually comparable.
        Collection<Attribute> attrs = new TreeSet<Attribute>();
        final Criteria criteria = getSession().createCriteria(AttributeImpl.class).add(Restrictions.in("id", attributeIds));
        List<Attribute> result = HibernateCastUtil.list(criteria);
        if (result.size() > 0) {
            attrs.addAll(result);
        }
        return attrs;
    }

    @Override
    public CustomAttributeCategory getCustomAttributeCategory(String categoryId) {
        if (categoryId != null) {
            return get(CustomAttributeCategoryImpl.class, Long.valueOf(Long.parseLong(categoryId)));
        }
        return null;
    }

    /**
     * Builds the attribute, links both sides of the association, then saves the category so the
     * change is persisted through it. An unknown or null category id quietly does nothing.
     */
    @Override
    public void addCustomAttribute(String categoryId, String attribute) {
        CustomAttributeCategory category = getCustomAttributeCategory(categoryId);
        if (category != null) {
            Attribute attr = new AttributeImpl();
            attr.setName(attribute);
            attr.setCategory(category);
            category.addAttribute(attr);
            saveOrUpdate(category);
        }
    }

    /**
     * Refuses removal while anyone holds the attribute and returns those people instead. An empty
     * returned collection means the attribute was removed, or that there was no category to remove
     * it from.
     */
    @Override
    public Collection<Person> removeCustomAttribute(String categoryId, Attribute attribute) {
        Collection<Person> people = getPersonDao().findPersonWithCustomAttribute(attribute);
        if (people.size() > 0) return people;

        if (categoryId != null) {
            CustomAttributeCategory category = getCustomAttributeCategory(categoryId);
            if (category != null) {
                category.removeAttribute(attribute);
                saveOrUpdate(category);
            }
        }
        return people;
    }

    @Override
    public void addCustomAttributes(String categoryId, Collection<Attribute> attributes) {
        CustomAttributeCategory category = getCustomAttributeCategory(categoryId);
        if (category != null) {
            category.addAttributes(attributes);
            saveOrUpdate(category);
        }
    }

    /**
     * Same contract as the Attribute overload, but looks both objects up by id. It removes the
     * attribute only when both the category and the attribute exist.
     */
    @Override
    public Collection<Person> removeCustomAttribute(String categoryId, String attributeId) {
        Collection<Person> people = getPersonDao().findPersonWithCustomAttributeId(attributeId);
        //this will not throw any errors. This is just so that the user can see the person(s) who has this attribute.
        if (people.size() > 0) return people;

        if (categoryId != null) {
            CustomAttributeCategory category = getCustomAttributeCategory(categoryId);
            Attribute attr = getCustomAttribute(attributeId);
            if (category != null && attr != null) {
                // Removes the attribute directly from the category's collection and then saves the
                // category, whereas the other overload calls category.removeAttribute.
                category.getAttributes().remove(attr);
                saveOrUpdate(category);
            }
        }

        return people;
    }

    /**
     * All-or-nothing. If any requested attribute is held by a person or used by a dynamic-team
     * criterion, nothing is removed, and the map tells the caller why. The map is keyed by the
     * attribute's canonical name, and an empty map means every requested attribute was removed.
     */
    @Override
    public Map<String, String> removeCustomAttributes(String categoryId, Collection<String> attributeIds) {
        Map<String, String> result = new HashMap<String, String>();
        if (attributeIds != null) {
            // The category is looked up once before the loop; every attribute is then checked
            // against the person DAO and the criterion count.
            CustomAttributeCategory category = getCustomAttributeCategory(categoryId);
            Collection<Attribute> toBeRemoved = new TreeSet<Attribute>();
            for (String id : attributeIds) {
                Attribute attr = getCustomAttribute(id);
                Collection<Person> people = getPersonDao().findPersonWithCustomAttributeId(id);
                // Counts dynamic-team search criteria that reference this attribute. A positive
                // count blocks removal in the same way a holding person does.
                int customAttCritCount = findDynamicTeamWithCustomAttributeId(attr);
                //this will not throw any errors. This is just so that the user can see the person(s) who has this
                //attribute.
                if (people.isEmpty() && customAttCritCount <= 0) {
                    toBeRemoved.add(attr);
                } else {
                    // Because put overwrites, each canonical name keeps only one entry. If two
                    // people hold attribute 3, only the later display name stays, and a criterion
                    // match then replaces it with DYNAMIC_TEAM.
                    for (Person p : people) {
                        result.put(attr.getCanonicalName(), p.getDisplayName());
                    }
                    if (customAttCritCount > 0) {
                        result.put(attr.getCanonicalName(), "DYNAMIC_TEAM");
                    }
                }
            }

            // Removal and save happen only after every id has passed the checks, so a partly
            // blocked request leaves the category unchanged.
            if (result.isEmpty()) {
                category.getAttributes().removeAll(toBeRemoved);
                saveOrUpdate(category);
            }
        }
        return result;
    }
    
    /**
     * Uses the query builder to produce a count over custom-attribute search criteria that refer
     * to the given attribute entity. The count comes back as a Long and is narrowed to int.
     */
    public int findDynamicTeamWithCustomAttributeId(Attribute attr){
    	AlarmPointQueryBuilder alarmPointQueryUtil = new AlarmPointQueryBuilder();
        alarmPointQueryUtil.setEntityName("customAttCriterion");
        alarmPointQueryUtil.setUseAlias(false);
        alarmPointQueryUtil.setIncludeSelect(true);
        alarmPointQueryUtil.setEntityClass(CustomAttributeSearchCriterionImpl.class);
        alarmPointQueryUtil.setHibernateSession(getSession());
        // The named parameter in this clause is bound after the count query is built, since
        // binding is only possible on the finished Query.
        alarmPointQueryUtil.and("customAttCriterion.customAttribute = :attribute");
        final Query query = alarmPointQueryUtil.getCountQuery();
        query.setParameter("attribute", attr);
        return ((Long) query.uniqueResult()).intValue();
    }

    /**
     * Collects the ids of every attribute in the category and delegates to the id-based removal,
     * so the all-or-nothing rule applies to the whole category. An unknown category yields an
     * empty map.
     */
    @Override
    public Map<String, String> removeCustomAttributes(String categoryId) {
        Map<String, String> result = new HashMap<String, String>();
        CustomAttributeCategory category = getCustomAttributeCategory(categoryId);
        if (category != null) {
            Collection<Attribute> attrs = category.getAttributes();
            Collection<String> ids = new TreeSet<String>();
            for (Attribute attr : attrs) {
                // Ids are converted to strings only because the delegate method takes string ids
                // and parses them back.
                ids.add(Long.toString(attr.getId()));
            }
            result = removeCustomAttributes(categoryId, ids);
        }
        return result;
    }

    @Override
    public void saveOrUpdateCustomAttributeCategory(CustomAttributeCategory category) {
        if (category != null)
            saveOrUpdate(category);
    }

    /**
     * Renames a category only when both arguments are non-null and the category exists. Otherwise
     * it silently does nothing.
     */
    @Override
    public void updateCustomAttributeName(String CustomAttributeCategoryId, String name) {
        if (CustomAttributeCategoryId != null && name != null) {
            CustomAttributeCategory category = getCustomAttributeCategory(CustomAttributeCategoryId);
            if (category != null) {
                category.setName(name);
                saveOrUpdate(category);
            }
        }
    }

    @Override
    public void saveOrUpdateCustomAttribute(Attribute attribute) {
        if (attribute != null)
            saveOrUpdate(attribute);
    }

    @Override
    public void saveOrUpdateCustomField(CustomField customField) {
        if (customField != null) {
            saveOrUpdate(customField);
        }
    }

    /**
     * Parses the id and delegates to the long overload. A null or non-numeric id throws
     * NumberFormatException.
     */
    @Override
    public CustomField getCustomField(String customFieldId) {
        return getCustomField(Long.parseLong(customFieldId));
    }

    /**
     * Returns the first value whose external key matches within the organization, or null. The
     * result limit keeps duplicate keys from raising an error.
     */
    @Override
    public CustomValue getCustomValueByExternalKey(final String externalKey, long orgId) {
        final Query query = getSession().createQuery(QUERY_CUSTOM_VALUE_BY_EXTERNAL_KEY)
                .setString("externalKey", externalKey)
                .setParameter("orgId", orgId)
                .setFetchSize(1)
                .setMaxResults(1);
        return HibernateCastUtil.listFirst(query, null);
    }

    @Override
    public CustomField getCustomField(long customFieldId) {
        return get(CustomFieldImpl.class, customFieldId);
    }

    @Override
    public CustomField getCustomFieldByName(String customFieldName, Long orgId) {
        return getCustomFieldByName(customFieldName, orgId, false);
    }

    /**
     * The name match ignores case and the result is limited to one row, so with duplicate names
     * one field is returned and which one is not specified. A null name returns null without
     * querying.
     */
    @Override
    public CustomField getCustomFieldByName(String customFieldName, Long orgId, boolean initValues) {
        if (customFieldName != null) {
            final Query query = getSession().createQuery("from CustomFieldImpl where lower(name) = lower(:name) and organization.id = :orgId")
                    .setString("name", customFieldName)
                    .setParameter("orgId", orgId)
                    .setFetchSize(1)
                    .setMaxResults(1);

            CustomField cf = HibernateCastUtil.listFirst(query, null);
            if (initValues && cf != null) {
                // Forces the lazily mapped values collection to load while the session is open, so
                // callers can read it after the session ends.
                Hibernate.initialize(cf.getValues());
            }
            return cf;
        }
        return null;
    }

    /**
     * A null organization throws; a null name is passed through to the query. When no panel
     * matches, the method returns null.
     */
    @Override
    public CustomMessagingPanel getCustomMessagingPanel(String name, Organization org) {
        if (org == null) {
            throw new AlarmPointNotFoundException(getLogProxy().format(LogMessages.INVALID_ORG));
        }
        final Query query = getSession().createQuery(QUERY_CUSTOM_MESSAGING_PANEL_BY_NAME)
                .setString("name", name)
                .setEntity("org", org)
                .setFetchSize(1)
                .setMaxResults(1);

        return HibernateCastUtil.listFirst(query, null);
    }

    /**
     * Both the organization and the user must be non-null. The role filter binds the user's
     * administrative groups directly, with no empty check, unlike the collection lookup below.
     */
    @Override
    public CustomMessagingPanel getCustomMessagingPanel(String name, Organization org, Person loggedInUser) {
        if (org == null) {
            throw new AlarmPointNotFoundException(getLogProxy().format(LogMessages.INVALID_ORG));
        } else if (loggedInUser == null) {
            throw new AlarmPointNotFoundException(getLogProxy().format(LogMessages.INVALID_PERSON));
        }

        final Query query = getSession().createQuery(QUERY_CUSTOM_MESSAGING_PANEL_NAME_BY_ROLE)
                .setString("name", name)
                .setEntity("org", org)
                .setParameterList("personRoles", loggedInUser.getAdministrativeGroups())
                .setFetchSize(1)
                .setMaxResults(1);

        return HibernateCastUtil.listFirst(query, null);
    }

    @Override
    public Collection<CustomMessagingPanel> getCustomMessagingPanels(Organization org, Person loggedInUser) {
        return getCustomMessagingPanels(org, loggedInUser, false);
    }

    /**
     * Returns only panels reachable through the user's groups, optionally only active ones.
     */
    @Override
    public Collection<CustomMessagingPanel> getCustomMessagingPanels(Organization org, Person loggedInUser, boolean activeOnly) {
        if (org == null) {
            throw new AlarmPointNotFoundException(getLogProxy().format(LogMessages.INVALID_ORG));
        } else if (loggedInUser == null) {
            throw new AlarmPointNotFoundException(getLogProxy().format(LogMessages.INVALID_PERSON));
        }

        Set<AdministrativeGroup> ag = loggedInUser.getAdministrativeGroups();
        // A user with no groups gets an empty list straight away, without binding an empty
        // collection to the in (:personRoles) clause.
        if (ag.isEmpty()) {
            return Collections.emptyList();
        }

        final String strSQL = activeOnly ? QUERY_ACTIVE_CUSTOM_MESSAGING_PANELS_BY_ROLE : QUERY_CUSTOM_MESSAGING_PANELS_BY_ROLE;
        Query query = getSession()
                .createQuery(strSQL)
                .setEntity("org", org)
                .setParameterList("personRoles", ag);
        return HibernateCastUtil.list(query);
    }

    @Override
    public Collection<CustomMessagingPanel> getCustomMessagingPanels(Organization org) {
        return getCustomMessagingPanels(org, false);
    }

    /**
     * Unlike the overloads that take a user, this one returns every panel in the organization,
     * active only when requested.
     */
    @Override
    public Collection<CustomMessagingPanel> getCustomMessagingPanels(Organization org, boolean activeOnly) {
        if (org == null) {
            throw new AlarmPointNotFoundException(getLogProxy().format(LogMessages.INVALID_ORG));
        }

        //No security filter is applied.
        final String strSQL = activeOnly ? QUERY_ALL_ACTIVE_CUSTOM_MESSAGING_PANELS : QUERY_ALL_CUSTOM_MESSAGING_PANELS;
        Query query = getSession().createQuery(strSQL).setEntity("org", org);
        return HibernateCastUtil.list(query);
    }

    @Override
    public CustomMessagingPanel getCustomMessagingPanel(long id) {
        return get(CustomMessagingPanelImpl.class, id);
    }

    /**
     * Tries saveOrUpdate first. If that raises DataAccessException, it falls back to merge and
     * returns the merged instance, so callers must use the returned object rather than the
     * argument.
     */
    @Override
    public CustomMessagingPanel attachCustomMessagingPanel(CustomMessagingPanel customMessagingPanel) {
        if (customMessagingPanel == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_CUSTOM_PANEL));
        }
        try {
            saveOrUpdate(customMessagingPanel);
            return customMessagingPanel;
        } catch (DataAccessException dae) {
            return merge(customMessagingPanel);
        }
    }

    /**
     * Flushes pending session changes to the database and then clears the session, detaching every
     * loaded entity, not only the given panel.
     */
    @Override
    public void persistCustomMessagingPanel(CustomMessagingPanel customMessagingPanel) {
        flush();
        clear();
    }

    /**
     * Removes the panel from its event domain's collection before deleting it, so the loaded
     * parent no longer references the deleted row.
     */
    @Override
    public void deleteCustomMessagingPanel(CustomMessagingPanel customMessagingPanel) {
        if (customMessagingPanel == null) {
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_CUSTOM_PANEL_REMOVE));
        }
        customMessagingPanel.getEventDomain().removeCustomMessagingPanel(customMessagingPanel);
        delete(customMessagingPanel);
    }

    public PersonDAO getPersonDao() {
        return personDao;
    }

    public void setPersonDao(PersonDAO personDao) {
        this.personDao = personDao;
    }

    /**
     * Treats custom field names and attribute category names as one namespace. For CUSTOM_FIELD
     * the given id excludes that field, and 0L is used as the excluded category id, so any
     * same-named category counts unless it has id 0. CUSTOM_ATTRIBUTE mirrors this. Other types
     * return false.
     */
    @Override
    public boolean checkIfCustomPropertyHasDuplicates(String name, Long customPropertyId, CustomPropertyType customPropertyType, Long companyId) {
        boolean result = false;
        switch (customPropertyType) {
            case CUSTOM_FIELD:
                result = (checkIfCustomFieldNameExists(name, customPropertyId, companyId) || checkIfCustomAttributeCategoryNameExists(name, 0L, companyId));
                break;
            case CUSTOM_ATTRIBUTE:
                //The expected parameter in this scenario is attribute category id.
                result = (checkIfCustomAttributeCategoryNameExists(name, customPropertyId, companyId) || checkIfCustomFieldNameExists(name, 0L, companyId));
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Validates the name, id and organization, throwing invalid-data exceptions rather than
     * querying with missing values. It returns true when at least one other field in the
     * organization has the name, ignoring case.
     */
    private boolean checkIfCustomFieldNameExists(String name, Long customFieldId, Long companyId) {
        if (StringUtility.isEmptyString(name)) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_NAME));
        } else if (customFieldId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_CUSTOM_ID));
        } else if (companyId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY));
        }
        Query query = getSession().createQuery(QUERY_CHECK_IF_CUSTOM_FIELD_NAME_EXISTS);
        // The name is bound with an explicit string type, which the lower(:fieldName) comparison
        // expects.
        query.setParameter("fieldName", name, StandardBasicTypes.STRING);
        query.setParameter("fieldId", customFieldId);
        query.setParameter("orgId", companyId);
        Long result = (Long) query.uniqueResult();
        return (result != null && result >= 1) ? true : false;
    }

    /**
     * Same validation and count pattern as for fields, applied to categories in the organization's
     * collection and excluding the given category id.
     */
    private boolean checkIfCustomAttributeCategoryNameExists(String name, Long customAttributeId, Long companyId) {
        if (StringUtility.isEmptyString(name)) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_NAME));
        } else if (customAttributeId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_ATTRIBUTE));
        } else if (companyId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_COMPANY));
        }
        Query query = getSession().createQuery(QUERY_CHECK_IF_CUSTOM_ATTRIBUTE_CATEGORY_NAME_EXISTS);
        query.setParameter("orgId", companyId);
        query.setParameter("attrCatName", name, StandardBasicTypes.STRING);
        query.setParameter("attrCatId", customAttributeId);
        Long result = (Long) query.uniqueResult();
        return (result != null && result >= 1) ? true : false;
    }

    @Override
    public boolean checkIfCustomMessagingPanelNameExists(final String name, final Long customMessagingPanelId, Organization org) {
        if (StringUtility.isEmptyString(name)) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_NAME));
        } else if (customMessagingPanelId == null) {
            throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_CUSTOM_MESSAGING_PANEL_ID));
        }
        Query query = getSession().createQuery(QUERY_CHECK_IF_CUSTOM_MESSAGING_PANEL_NAME_EXISTS);
        query.setParameter("messagingPanelName", name, StandardBasicTypes.STRING);
        query.setParameter("messagingPanelId", customMessagingPanelId);
        query.setParameter("org", org);
        Long result = (Long) query.uniqueResult();
        return (result != null && result >= 1) ? true : false;
    }
    
    /**
     * Finds an attribute by category name and attribute name inside one organization, ignoring
     * case for both. It returns null when nothing matches, and uniqueResult throws if more than
     * one row matches.
     */
    @Override
    public Attribute getAttributeByCategoryAndValue(final long orgId, final String category, final String value) {
        Query query = getSession().createQuery(QUERY_CUSTOM_ATTRIBUTE_BY_NAME_AND_VALUE);
        query.setParameter("orgId", orgId);
        query.setString("name", category);
        query.setString("value", value);
        return (Attribute) query.uniqueResult();        
    }

    @Override
	public Attribute getAttributeByCategoryIdAndValue(final long categoryId, final String value) {
        Query query = getSession().createQuery(QUERY_CUSTOM_ATTRIBUTE_BY_CATID_AND_VALUE);
        query.setLong("categoryId", categoryId);
        query.setString("value", value);
        return (Attribute) query.uniqueResult();
	}

	private LogProxy getLogProxy() {
		return logProxy;
	}

}
