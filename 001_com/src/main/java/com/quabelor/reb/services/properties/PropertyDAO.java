package com.quabelor.reb.services.properties;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.PanelSectionItem;
import com.quabelor.reb.client.personprofile.PersonProfile;
import com.quabelor.reb.client.personprofile.PersonProfileSectionItem;
import com.quabelor.reb.client.properties.HierarchyListItemDTO;
import com.quabelor.reb.client.properties.HierarchyProperty;
import com.quabelor.reb.client.properties.HierarchyTreeNode;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.scenario.RebScenarioDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.hibernate.CacheMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;

/**
 * Data access for properties and their hierarchy possible values; hierarchy categories and tree
 * nodes are stored as rows of one table, keyed by property id.
 */
public class PropertyDAO extends GenericDAOImpl {

	/**
	 * Matches non-external properties of active person profiles in an organisation whose name
	 * contains the search term, case-insensitively; the term must arrive with LIKE wildcards
	 * escaped using backslash, which the ESCAPE clause declares.
	 */
	private static final String HQL_FIND_PERSON_PROPERTIES_BY_NAME = "SELECT p FROM "
			+ Property.class.getName() + " p, " + PersonProfile.class.getName() + " pp, "
			+ PersonProfileSectionItem.class.getName() + " ppsi" 
			+ " WHERE p.external = 'N' and p.personProfileId = pp.uuid AND ppsi.property.id = p.id"
			+ " AND pp.orgId = :orgId AND pp.isActive = 'Y'"
			+ " AND LOWER(p.name) LIKE CONCAT(CONCAT('%', LOWER(:searchTerm)), '%') ESCAPE '\\'"
			+ " ORDER BY LOWER(p.name)";
	
	private static final String HSQL_GET_PROPERTIES_BY_APPLICATION_ID = "FROM "
			+ Property.class.getName()
			+ " property WHERE property.applicationId = :applicationId ORDER BY upper(property.name) ASC";

	private static final String HSQL_GET_PROPERTIES_BY_PERSON_PROFILE_ID = "FROM "
			+ Property.class.getName()
			+ " property WHERE property.external = 'N' and property.personProfileId = :profileId ORDER BY upper(property.name) ASC";

	private static final String HSQL_GET_NON_SYSTEM_PROPERTIES_BY_APPLICATION_ID = "FROM "
		+ Property.class.getName()
		+ " property WHERE property.applicationId = :applicationId and property.system = 'N' ORDER BY upper(property.name) ASC";

	private static final String HSQL_GET_NON_EXTERNAL_PROPERTIES_BY_APPLICATION_ID = "FROM "
		+ Property.class.getName()
		+ " property WHERE property.applicationId = :applicationId and property.external = 'N' ORDER BY upper(property.name) ASC";

	private static final String HSQL_GET_NON_SYSTEM_NON_EXTERNAL_PROPERTIES_BY_APPLICATION_ID = "FROM "
			+ Property.class.getName()
			+ " property WHERE property.applicationId = :applicationId and property.system = 'N' and property.external = 'N' ORDER BY upper(property.name) ASC";

	/**
	 * Excludes the property's own id so that renaming a property to its current name still counts
	 * as unique; name comparison ignores case and surrounding spaces.
	 */
	private static final String HQL_IS_PROPERTY_NAME_UNIQUE_FOR_APPLICATION = "FROM "
			+ Property.class.getName()
			+ " property WHERE trim(lower(property.name)) = trim(lower(:name)) AND property.applicationId = :applicationId AND property.id != :propertyId";

	private static final String HQL_IS_PROPERTY_NAME_UNIQUE_FOR_PROFILE = "FROM "
			+ Property.class.getName()
			+ " property WHERE trim(lower(property.name)) = trim(lower(:name)) AND property.personProfileId = :profileId AND property.id != :propertyId";
	
	/**
	 * Only non-category rows form the tree; ordering by node id keeps the order in which they were
	 * persisted.
	 */
	private static final String HQL_GET_HIERARCHY_PROPERTY_BY_PROPERTY_ID = "FROM "
			+ HierarchyPossibleValue.class.getName()
			+ " hr WHERE hr.isCategory=false AND hr.propertyId=:propertyId order by hr.nodeId";
	
	/**
	 * Native SQL rather than HQL; ordering by the row id returns categories in the order they were
	 * saved, which is also their parent-child chain order.
	 */
	private static final String SQL_GET_HIERARCHY_CATEGORY_NAMES_BY_PROPERTY_ID = 
			"select value from hierarchy_possible_values where property_id = :propertyId and is_category='Y' order by hierarchy_possible_values_id";

	private static final String HQL_GET_HIERARCHY_PROPERTY_BY_PARENT_ID = "FROM "
			+ HierarchyPossibleValue.class.getName()
			+ " hr WHERE hr.parentNodeId = :nodeId order by hr.value ";
	
	private static final String HQL_GET_HIERARCHY_PROPERTY_BY_PARENT_ID_IS_NULL = "from "
			+ HierarchyPossibleValue.class.getName()
			+ " hr where hr.parentNodeId is null and hr.propertyId=:propertyId order by hr.value ";
	
	/**
	 * Uses simple entity names rather than fully qualified ones, so these entities must be mapped
	 * under their simple names.
	 */
	private static final String HQL_IS_PROPERTY_IN_USE = "SELECT 1 FROM "
			+ PanelSectionItem.class.getSimpleName()
			+ " WHERE property.id = :propertyId";

	private static final String HQL_GET_PANELS_BY_PROPERTY = "SELECT distinct mp FROM "
			+ MessagePanel.class.getSimpleName()
			+ " mp, "
			+ PanelSectionItem.class.getSimpleName()
			+ " psi WHERE mp.id = psi.panelSection.messagePanelId and psi.property.id = :propertyId";
	
	private static final String HQL_GET_PERSON_PROFILES_BY_PROPERTY = "SELECT distinct ppsi.personProfileSection.personProfile FROM "
			+ PersonProfileSectionItem.class.getSimpleName()
			+ " ppsi where ppsi.property.id = :propertyId ";

	private static final String HQL_GET_PROPERTY_BY_UUID = "FROM " + Property.class.getSimpleName() + " property where property.uuid = :uuid";

	/**
	 * We're using a single magic number multiplier for property IDs and their child Hierarchy Node Ids to meet the constraint
	 * that both parent and child IDs are unique (nodes have their property's ID as part of their ID)
	 */
	private static final long CATEGORY_ID_MULTIPLICATOR = 100000000L;

	private RebScenarioDAO rebScenarioDAO;

	/**
	 * Build the hierarchy possible value list from the tree structure
	 * to be persisted in the database.
	 */
	private static List<HierarchyPossibleValue> buildHierarchyPossibleValueListForPersist(HierarchyTreeNode treeNode, AtomicLong childId, Long parentId, long propertyId) {
		List<HierarchyPossibleValue> possibleValues = new ArrayList<>();
		
		Long currentNodeId;

		// The root is a synthetic holder: it gets no row, and its direct children are stored with
		// a null parent id.
		if (treeNode.getParent() == null) {
			// this is root, use null id & don't persist root
			currentNodeId = null;
		} else {
			currentNodeId = childId.getAndIncrement();
			HierarchyPossibleValue newPossibleValue = new HierarchyPossibleValue(currentNodeId, parentId, false, propertyId, treeNode.getValue(), treeNode.isDefault());
			possibleValues.add(newPossibleValue);
		}

		// recursively dig down the tree depth first
		for (HierarchyTreeNode childNode : treeNode.getChildNodes()) {
			possibleValues.addAll(buildHierarchyPossibleValueListForPersist(childNode, childId, currentNodeId, propertyId));
		}
		return possibleValues;
	}
	
	/**
	 * Categories form a chain: the first has a null parent and each following category points to
	 * the previous one, giving ordered levels.
	 */
	private static List<HierarchyPossibleValue> buildCategoryList(List<String> categories, AtomicLong childId, long propertyId) {
		List<HierarchyPossibleValue> possibleValues = new ArrayList<>();
		Long parentId = null;

		for (String category : categories) {
			long categoryId = childId.getAndIncrement();
			possibleValues.add(new HierarchyPossibleValue(categoryId, parentId, true, propertyId, category, false));
			parentId = categoryId;
		}
		return possibleValues;
	}

	public RebScenarioDAO getRebScenarioDAO() {
		return rebScenarioDAO;
	}

	public void setRebScenarioDAO(RebScenarioDAO rebScenarioDAO) {
		this.rebScenarioDAO = rebScenarioDAO;
	}

	//-----------------------------------
	// Property BO methods
	//-----------------------------------
	public Property getById(long propertyId) {
		// Null when no property has this id; hierarchy data is loaded only for HierarchyProperty
		// instances.
		Property property = (Property) getSession().get(Property.class, propertyId);
		if (property instanceof HierarchyProperty) {
			HierarchyProperty hierarchyProperty = (HierarchyProperty) property;
			hierarchyProperty.setCategories(retrieveHierarchyCategories(propertyId));
			hierarchyProperty.setRootNode(retrieveHierarchyTree(propertyId));		}
		return property;
	}

	public Property getByIdNoCache(long propertyId) {
		// Sets the cache mode on the whole session, so later reads in the same session also bypass
		// the second-level cache read.
		getSession().setCacheMode(CacheMode.REFRESH);
		return (Property) getSession().get(Property.class, propertyId);
	}

	public void delete(Property property) {
		getSession().delete(property);
	}
	
	/**
	 * Deletes a property based on its id
	 * @param propertyId
	 */
	public void deleteById(long propertyId) {
		// Goes through getById, which for hierarchy properties also loads categories and tree even
		// though they are only being deleted.
		Property property = getById(propertyId);
		if (property != null) {
			getSession().delete(property);
		}
	}

	@SuppressWarnings("unchecked")
	public List<MessagePanel> getPanelsByProperty(long propertyId) {
		Query query = getSession().createQuery(HQL_GET_PANELS_BY_PROPERTY);
		query.setLong("propertyId", propertyId);
		return HibernateCastUtil.list(query);
	}
	
	@SuppressWarnings("unchecked")
	public List<PersonProfile> getPersonProfilesByProperty(long propertyId) {
		Query query = getSession().createQuery(HQL_GET_PERSON_PROFILES_BY_PROPERTY);
		query.setLong("propertyId", propertyId);
		return HibernateCastUtil.list(query);
	}

	/**
	 * This method helps determine if a property is being used or not
	 * @param propertyId
	 * @return
	 */
	public boolean isPropertyInUse(long propertyId) {
		// iterate().hasNext() only checks for at least one referencing panel section item without
		// loading the full list.
		return getSession().createQuery(HQL_IS_PROPERTY_IN_USE).setParameter("propertyId", propertyId).iterate().hasNext();
	}

	/**
	 * This method returns the non-system, non-external properties for an application
	 * @return
	 */
	public List<Property> retrievePropertiesByApplicationId(long applicationId) {
		return retrievePropertiesByApplicationId(applicationId, true, true);
	}

	/**
	 * This method returns all properties for an application, optionally filtering out system specific properties
	 * and external properties.
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Property> retrievePropertiesByApplicationId(long applicationId,
			boolean excludeSystemProperties, boolean excludeExternalProperties) {
		String strSQL;
		// Four fixed queries cover the four flag combinations instead of building HQL dynamically.
		if (excludeSystemProperties && excludeExternalProperties) {
			strSQL = HSQL_GET_NON_SYSTEM_NON_EXTERNAL_PROPERTIES_BY_APPLICATION_ID;
		} else if (excludeSystemProperties) {
			strSQL = HSQL_GET_NON_SYSTEM_PROPERTIES_BY_APPLICATION_ID;
		} else if (excludeExternalProperties) {
			strSQL = HSQL_GET_NON_EXTERNAL_PROPERTIES_BY_APPLICATION_ID;
		} else {
			strSQL = HSQL_GET_PROPERTIES_BY_APPLICATION_ID;
		}

		Query query = getSession().createQuery(strSQL).setParameter("applicationId", applicationId);
		return HibernateCastUtil.list(query);
	}
	
	/**
	 * This method returns all full properties for an application. For any hierarchy list, 
	 * it populates categories and hierarchy nodes.
	 * 
	 * @param applicationId
	 * @return the list of fully populated hierarchy Properties.
	 */
	public List<Property> retrieveFullPropertiesByApplicationId(long applicationId) {
		List<Property> properties =  retrievePropertiesByApplicationId(applicationId, true, true);
		
		for (Property property : properties) {
			if (property instanceof HierarchyProperty) {
				HierarchyProperty hierarchyProperty = (HierarchyProperty) property;
				hierarchyProperty.setCategories(retrieveHierarchyCategories(property.getId()));
				hierarchyProperty.setRootNode(retrieveHierarchyTree(property.getId()));
			}
		}
		
		return properties;
	}

	public Property getByUuid(String uuid, boolean populateHierarchyTree) {
		Query query = getSession().createQuery(HQL_GET_PROPERTY_BY_UUID);
		query.setString("uuid", uuid);
		// uniqueResult throws if more than one property shares the uuid, and returns null when
		// none does.
		Property property = (Property) query.uniqueResult();
		// Categories are always loaded for hierarchy properties; the tree is loaded only on
		// request because it may be large.
		if (property instanceof HierarchyProperty) {
			HierarchyProperty hierarchyProperty = (HierarchyProperty) property;
			hierarchyProperty.setCategories(retrieveHierarchyCategories(property.getId()));
			if (populateHierarchyTree) {
				hierarchyProperty.setRootNode(retrieveHierarchyTree(property.getId()));
			}		}
		return property;
	}

	/**
	 * Persist the passed in Property object. The passed in property is returned as is.
	 * If the passed in property has a property ID AND that ID exists in the DB, the
	 * passed Property is updated in the DB.  HierarchyProperty instances are rejected;
	 * use persistHierarchyProperty for them.
	 * @param property
	 * @return
	 */
	public Property persist(Property property) {
		if (property instanceof HierarchyProperty) {
			throw new IllegalArgumentException("HierarchyProperty is invalid type for this method");
		}
		// check for ID in DB.
		Property existingProperty = getById(property.getId());
		if (existingProperty == null) {
			getSession().save(property);
		} else {
			getSession().merge(property);
		}
		
		return property;
	}

	@Override
	public void clear() {
		getSession().clear();
	}

	/**
	 * This method is used to validate if the name of the property is unique
	 * for the application.
	 * 
	 * @param newProperty
	 * @return true if the name is unique
	 */
	public boolean isPropertyNameUniqueForApplication(Property newProperty) {
		return !getSession().createQuery(HQL_IS_PROPERTY_NAME_UNIQUE_FOR_APPLICATION).setString("name", newProperty.getName())
			.setParameter("applicationId", newProperty.getApplicationId())
			.setParameter("propertyId", newProperty.getId()).iterate().hasNext();
	}

	/**
	 * This method is used to validate if the name of the property is unique
	 * for the person profile.
	 * 
	 * @param newProperty
	 * @return true if the name is unique
	 */
	public boolean isPropertyNameUniqueForProfile(Property newProperty) {
		return !getSession().createQuery(HQL_IS_PROPERTY_NAME_UNIQUE_FOR_PROFILE).setString("name", newProperty.getName())
			.setParameter("profileId", newProperty.getPersonProfileId())
			.setParameter("propertyId", newProperty.getId()).iterate().hasNext();
	}

	/**
	 * Retrieve the hierarchy tree and turn the rows of HierarchyPossibleValue
	 * into HierarchyTreeNode objects and properly link the descending children
	 * together.
	 * @param propertyId
	 * @return
	 */
	public HierarchyTreeNode retrieveHierarchyTree(long propertyId) {

		Map<Long, HierarchyTreeNode> workingMap = new HashMap<>();
		
		Query query = getSession().createQuery(HQL_GET_HIERARCHY_PROPERTY_BY_PROPERTY_ID).setParameter("propertyId", propertyId);
		List<HierarchyPossibleValue> rawList = HibernateCastUtil.list(query);

		// copy the results to a new list
		List<HierarchyPossibleValue>  possibleValues = new ArrayList<>(rawList);
		
		HierarchyTreeNode root = new HierarchyTreeNode();
		// The null key stands for the root, so top-level rows whose parent id is null attach to it
		// through the same lookup.
		workingMap.put(null, root);
		for (HierarchyPossibleValue hierarchyPossibleValue : possibleValues) {
			HierarchyTreeNode newNode = new HierarchyTreeNode(hierarchyPossibleValue.getValue(), hierarchyPossibleValue.getDefault());
			workingMap.put(hierarchyPossibleValue.getNodeId(), newNode);
		}

		for (HierarchyPossibleValue hierarchyPossibleValue : possibleValues) {
			HierarchyTreeNode retrievedNode = workingMap.get(hierarchyPossibleValue.getNodeId());
			// Category rows are excluded by the query, so their ids never appear here; a parent id
			// missing from the map yields a null parent.
			if (retrievedNode != null) {
				HierarchyTreeNode parentNode = workingMap.get(hierarchyPossibleValue.getParentNodeId());
				// setParent is relied on to link the child into its parent's children as well; the
				// tree is built only through these calls.
				retrievedNode.setParent(parentNode);
			}
		}
		
		return root;
	}

	/**
	 * Deletes all HierarchyPossibleValue entries of a property.
	 * @param propertyId
	 */
	private void deleteHierarchyForProperty(long propertyId) {
		Query q = getSession().createQuery("from HierarchyPossibleValue WHERE propertyId = :propertyId").setLong("propertyId",
				propertyId);

		List<HierarchyPossibleValue> values = HibernateCastUtil.list(q);
		for (HierarchyPossibleValue value : values) {
			delete(value);
		}
	}
	/**
	 * Saves the base table data for the passed in HierarchyProperty
	 * object and then calls persistHierarchyTree to save the
	 * possible values data.
	 * @param hierarchyProperty
	 */
	public void persistHierarchyProperty(HierarchyProperty hierarchyProperty) {
		// Saving first guarantees the property has its id before it is used to compute node ids.
		getSession().saveOrUpdate(hierarchyProperty);
		persistHierarchyTree(hierarchyProperty.getRootNode(), hierarchyProperty.getCategory(), hierarchyProperty.getId());
	}

	/**
	 * Persist the categories and the tree structure into the possible values table.
	 * All existing possible values of the property are removed first, then a
	 * record is created for each category and each HierarchyTreeNode of the tree.
	 * @param root
	 * @param propertyId
	 */
	private void persistHierarchyTree(HierarchyTreeNode root, List<String> categories, long propertyId) {
		// Existing rows are deleted before new ones are saved so the recomputed ids, which restart
		// at the property's block start, do not collide.
		deleteHierarchyForProperty(propertyId);
		
		AtomicLong childId = new AtomicLong(CATEGORY_ID_MULTIPLICATOR * propertyId);
		List<HierarchyPossibleValue> listForPersist = new ArrayList<>();
		// Categories are added first so they take the lowest ids of the block and are read back in
		// order by row id.
		listForPersist.addAll(buildCategoryList(categories, childId, propertyId));
		listForPersist.addAll(buildHierarchyPossibleValueListForPersist(root, childId, null, propertyId));
		
		for (HierarchyPossibleValue t : listForPersist) {
			save(t);
		}
	}
	/*	
	 *  Returns the non-category hierarchy values below the given parent node, marking the selected ones
	 */
	public List<HierarchyListItemDTO> retrieveHierarchyValues(Long parentNodeId, long propertyId, List<String> values, boolean scenarioOverWrite) {

		List<HierarchyPossibleValue> possibleValues = getHierarchyPossibleValues(parentNodeId, propertyId);
		List<HierarchyListItemDTO> hierarchyValueMap= new ArrayList<>();
		
		for (HierarchyPossibleValue possibleValue : possibleValues) {
			if (!possibleValue.getCategory()) {
				
				boolean defaultValue;
				// A value listed in values is selected; stored defaults apply only when nothing is
				// selected and the scenario is not overwriting.
				if (values.contains(possibleValue.getValue())) {
					defaultValue = true;
				} else if (values.isEmpty() && !scenarioOverWrite) {
					defaultValue = possibleValue.getDefault();
				} else {
					defaultValue = false;
				}
				hierarchyValueMap.add(new HierarchyListItemDTO(possibleValue.getNodeId(), possibleValue.getValue(),
						defaultValue));
			}
		}

		return hierarchyValueMap;
	}

	@SuppressWarnings("unchecked")
	private List<HierarchyPossibleValue> getHierarchyPossibleValues(Long parentNodeId, long propertyId) {
		// A null parent lists the top-level values of the property; otherwise children are found
		// by parent node id alone, which is unique across properties.
		if (parentNodeId == null) {
			Query query = getSession().createQuery(HQL_GET_HIERARCHY_PROPERTY_BY_PARENT_ID_IS_NULL).setParameter("propertyId", propertyId);
			return HibernateCastUtil.list(query);
		} else {
			Query query = getSession().createQuery(HQL_GET_HIERARCHY_PROPERTY_BY_PARENT_ID).setParameter("nodeId", parentNodeId);
			return HibernateCastUtil.list(query);
		}
	}
	@SuppressWarnings("unchecked")
	public List<String> retrieveHierarchyCategories(long propertyId) {

		SQLQuery query = getSession().createSQLQuery(SQL_GET_HIERARCHY_CATEGORY_NAMES_BY_PROPERTY_ID);
		// Declares the table this native query reads so Hibernate flushes pending changes to it
		// before running the query.
		query.addSynchronizedQuerySpace("HIERARCHY_POSSIBLE_VALUES"); 
		query.addScalar("value", StandardBasicTypes.STRING);
		query.setParameter("propertyId", propertyId);
		return HibernateCastUtil.list(query);
	}
	
	public List<Property> retrievePropertiesByPersonProfileId(GwtFriendlyUuid profileId) {

		Query query = getSession().createQuery(HSQL_GET_PROPERTIES_BY_PERSON_PROFILE_ID).setParameter("profileId", profileId);
		return HibernateCastUtil.list(query);
	}

	@SuppressWarnings("unchecked")
	public List<Property> findPersonPropertiesByName(long orgId, String searchText, int limit) {
		// Escapes % and _ in user text so they match literally inside the LIKE pattern.
		searchText = HibernateQueryUtil.escapeDBWildcardCharacters(searchText);
		Query q = getSession().createQuery(HQL_FIND_PERSON_PROPERTIES_BY_NAME);
		q.setString("searchTerm", searchText);
		q.setLong("orgId", orgId);
		// Zero or negative limit means no row limit.
		if (limit > 0) {
			q.setMaxResults(limit);
		}
		return HibernateCastUtil.list(q);
	}

}
