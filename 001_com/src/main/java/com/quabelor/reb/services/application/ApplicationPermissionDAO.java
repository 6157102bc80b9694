/*
 * Stores and reads the permissions that give a person, a role or a group access to an application,
 * using the Hibernate session from its base DAO. Loading fetches an application's permission rows,
 * then runs up to three more queries to copy display names from the people, roles and groups they
 * point to. It then drops rows left without a name and sorts the rest by name. Saving replaces
 * every row of an application, and the access check tries the person first, then their roles, then
 * their groups.
 */
package com.quabelor.reb.services.application;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.PersonDAO;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.Group;
import com.quabelor.reb.client.application.ApplicationPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Query;

public class ApplicationPermissionDAO extends GenericDAOImpl {

    private static final String QUERY_APPLICATION_PERMS_BY_APPLICATION_ID = "from ApplicationPermission applicationPermission where applicationPermission.applicationId = :applicationId";
    /**
     * The %s in these three lookup queries is filled with a comma-separated list of ids built by
     * the matching getXQuery method below.
     */
    private static final String QUERY_PERSONS_BY_ID = "from com.mitebex.apex.model.Person p where p.id in (%s)";
    private static final String QUERY_ROLES_BY_ID = "from com.mitebex.apex.access.DefaultAdministrativeGroupImpl r where r.id in (%s)";
    private static final String QUERY_GROUPS_BY_ID = "from com.mitebex.apex.model.time.GroupImpl g where g.id in (%s)";
    private static final String DELETE_APPLICATION_PERMS_BY_APPLICATION_ID = "delete from ApplicationPermission applicationPermission where applicationPermission.applicationId = :applicationId ";

    /**
     * Each of these select queries gets " AND applicationId = :applicationId" appended where it is
     * used, so it only returns rows for one application.
     */
    private static final String GET_PERMITTED_APPLICATION_IDS_FOR_PERSON = "select applicationId from ApplicationPermission where personId = :personId";
    private static final String GET_PERMITTED_APPLICATION_IDS_FOR_ROLES = "select applicationId from ApplicationPermission where roleId in (:roles)";
    private static final String GET_PERMITTED_APPLICATION_IDS_FOR_GROUPS = "select applicationId from ApplicationPermission where groupId in (:groups)";

   
    /**
     * Expands a person into the ids of the groups they belong to directly or through nesting; it
     * must be set before isPanelPermittedForPerson reaches its group step, which calls it.
     */
    private PersonDAO personDAO;
 
    public void setPersonDAO(PersonDAO personDAO) {
		this.personDAO = personDAO;
	}

	/**
	 * Returns one application's permissions ready for display: names and descriptions are copied
	 * from the referenced entities, rows whose entity was not found are dropped, and the list is
	 * sorted by name. An application with no rows gives an empty list and runs no extra queries.
	 */
	@SuppressWarnings("unchecked")
	public List<ApplicationPermission> findApplicationPermissionsByApplicationId(long applicationId) {
    	Query query = getSession().createQuery(QUERY_APPLICATION_PERMS_BY_APPLICATION_ID);
        query.setParameter("applicationId", applicationId);
        
        List<ApplicationPermission> permissions = HibernateCastUtil.list(query);	

        // Each lookup query is null when no permission of that kind exists, which skips a query
        // whose in-list would be empty.
        String personQuery = getPersonQuery(permissions);
        if (personQuery != null) {
        	List<Person> persons = HibernateCastUtil.list(getSession().createQuery(personQuery));
        	copyPersonNameAndDescriptions(permissions, persons);
        }
        
        String roleQuery = getRolesQuery(permissions);
        if (roleQuery != null) {
        	List<AdministrativeGroup> roles = HibernateCastUtil.list(getSession().createQuery(roleQuery));
        	copyRoleNamesAndDescriptions(permissions, roles);
        }
        
        String groupQuery = getGroupQuery(permissions);
        if (groupQuery != null) {
        	List<Group> groups = HibernateCastUtil.list(getSession().createQuery(groupQuery));
        	copyGroupNameAndDescriptions(permissions, groups);
        }
        
        // This must run before the sort, because Comparator.comparing throws a
        // NullPointerException when it meets a null name.
        removeInvalidPermissions(permissions);
        
        Collections.sort(permissions, Comparator.comparing(ApplicationPermission::getName));
        
        return permissions;
    }
    
    /**
     * Edits the given list in place and removes through the iterator, which avoids a
     * ConcurrentModificationException; it is static and package-private, so it needs no session.
     */
    static void removeInvalidPermissions(List<ApplicationPermission> permissions) {
		for (Iterator<ApplicationPermission> permsIterator = permissions.iterator(); permsIterator.hasNext();) {
			ApplicationPermission permission = permsIterator.next();
			if (permission.getName() == null) {
				permsIterator.remove(); // no name implies the person, group or role was deleted
			}
		}
	}
	
	/**
	 * Joins the person ids of person permissions with ", ": for ids 5 and 9 the result ends in
	 * "p.id in (5, 9)". Returns null when there is no person permission.
	 */
	private String getPersonQuery(List<ApplicationPermission> permissions) {
		StringBuilder sb = new StringBuilder();
        boolean hasIds = false;
		for (ApplicationPermission p : permissions) {
			if (p.isPerson()) {
				if (hasIds) sb.append(", ");
				sb.append(p.getPersonId());
				hasIds = true;
			}
		}
		return hasIds ? String.format(QUERY_PERSONS_BY_ID, sb.toString()) : null;
	}
	
	/**
	 * For each loaded person, fills the first person permission with the same id and then stops; a
	 * permission whose person was not loaded keeps its null name.
	 */
	private void copyPersonNameAndDescriptions(List<ApplicationPermission> permissions, List<Person> persons) {
		for (Person person : persons) {
			for (ApplicationPermission permission : permissions) {
				if (permission.isPerson() && person.getId() == permission.getPersonId()) {
					permission.setName(person.getFullName());
					// The description is the full name followed by the target name in parentheses.
					permission.setDescription(String.format("%s (%s)", person.getFullName(), person.getTargetName()));
					// Only the ACTIVE status marks the person active; any other status gives
					// false.
					permission.setPersonActive(person.getStatus().equals(Status.ACTIVE));
					break;
				}
			}
		}
	}
	
	/**
	 * Same shape as getPersonQuery, built over role ids and the role query.
	 */
	private String getRolesQuery(List<ApplicationPermission> permissions) {
		StringBuilder sb = new StringBuilder();
        boolean hasIds = false;
		for (ApplicationPermission p : permissions) {
			if (p.isRole()) {
				if (hasIds) sb.append(", ");
				sb.append(p.getRoleId());
				hasIds = true;
			}
		}
		return hasIds ? String.format(QUERY_ROLES_BY_ID, sb.toString()) : null;
	}
	
	/**
	 * A role supplies one name, which is used as both the name and the description.
	 */
	private void copyRoleNamesAndDescriptions(List<ApplicationPermission> permissions, List<AdministrativeGroup> roles) {
		for (AdministrativeGroup role : roles) {
			for (ApplicationPermission permission : permissions) {
				if (permission.isRole() && role.getId() == permission.getRoleId()) {
					permission.setName(role.getName());
					permission.setDescription(role.getName());
					break;
				}
			}
		}
	}
	
	/**
	 * Same shape as getPersonQuery, built over group ids and the group query.
	 */
	private String getGroupQuery(List<ApplicationPermission> permissions) {
		StringBuilder sb = new StringBuilder();
        boolean hasIds = false;
		for (ApplicationPermission p : permissions) {
			if (p.isGroup()) {
				if (hasIds) sb.append(", ");
				sb.append(p.getGroupId());
				hasIds = true;
			}
		}
		return hasIds ? String.format(QUERY_GROUPS_BY_ID, sb.toString()) : null;
	}
	
	/**
	 * A group's display name is used as both the name and the description.
	 */
	private void copyGroupNameAndDescriptions(List<ApplicationPermission> permissions, List<Group> groups) {
		for (Group group : groups) {
			for (ApplicationPermission permission : permissions) {
				if (permission.isGroup() && group.getId() == permission.getGroupId()) {
					permission.setName(group.getDisplayName());
					permission.setDescription(group.getDisplayName());
					break;
				}
			}
		}
	}

	/**
	 * Replaces the whole set: every stored row of the application is deleted first, then each
	 * given permission is saved or updated in the same session. An empty list leaves the
	 * application with no permissions.
	 */
	public void saveApplicationPermissions(long applicationId, List<ApplicationPermission> applicationPermissions) {
		deleteApplicationPermissions(applicationId);
    	for (ApplicationPermission permission : applicationPermissions) {
    		getSession().saveOrUpdate(permission);
    	}
	}
	
	/**
	 * A bulk HQL delete that runs directly against the database for every row with this
	 * application id.
	 */
	public void deleteApplicationPermissions(long applicationId) {
        Query query = getSession().createQuery(DELETE_APPLICATION_PERMS_BY_APPLICATION_ID);
        query.setParameter("applicationId", applicationId);
        query.executeUpdate();
    }
	
	
    /**
     * Returns true as soon as one query finds a row: first a direct permission for the person,
     * then one for any of their administrative groups, then one for any group they belong to
     * directly or through nesting. It returns false only after all the steps that run find
     * nothing.
     */
    public boolean isPanelPermittedForPerson(long applicationId, Person person, Organization organization) {
    	boolean permitted = ! getSession().createQuery(GET_PERMITTED_APPLICATION_IDS_FOR_PERSON + " AND applicationId = :applicationId")
    			.setParameter("personId", person.getId())
    			.setParameter("applicationId", applicationId)
    			.list().isEmpty();
    	
    	if (permitted) return true;
    	
    	List<Long> roleIds = getRoleIds(person);
    	
    	// The role and group steps are skipped when their id list is empty, so no empty in-list is
    	// bound to a query.
    	if (CollectionUtils.isNotEmpty(roleIds)) {
    		permitted = ! getSession().createQuery(GET_PERMITTED_APPLICATION_IDS_FOR_ROLES +  " AND applicationId = :applicationId")
        			.setParameterList("roles", getRoleIds(person) )
        			.setParameter("applicationId", applicationId)
        			.list().isEmpty();
        	
        	if (permitted) return true;
    	}
    	
    	// This is the only use of personDAO in this class.
    	List<Long> groupIds = personDAO.getDirectAndNestedMemberGroupIds(person);
    	
    	if (CollectionUtils.isEmpty(groupIds)) return false;
    	
    	return ! getSession().createQuery(GET_PERMITTED_APPLICATION_IDS_FOR_GROUPS +  " AND applicationId = :applicationId")
    			.setParameterList("groups", groupIds)
    			.setParameter("applicationId", applicationId)
    			.list().isEmpty();
	}
    
    /**
     * Collects the ids of the person's administrative groups; a person with none gives an empty
     * list.
     */
    private List<Long> getRoleIds(Person person) {
    	List<Long> roleIds = new ArrayList<Long>();
    	for (AdministrativeGroup group : person.getAdministrativeGroups()) {
    		roleIds.add(group.getId()) ;
    	}
    	return roleIds;
    }
}
