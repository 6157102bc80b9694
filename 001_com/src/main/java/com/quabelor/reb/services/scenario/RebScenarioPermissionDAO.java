/*
 * Stores and queries scenario permissions, each granted to a person or to a role, through the
 * inherited Hibernate session. Every lookup starts from the HQL that filters by scenario id, and
 * suffixes narrow it to a person, to a person or any of their roles, to a role, or to super
 * permissions. findPermissionByRebScenarioId loads a scenario's rows and fills in display names
 * from Person and role entities. saveScenarioPermissions compares the requested set with that list
 * to decide what to delete, insert or merge.
 */
package com.quabelor.reb.services.scenario;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Status;
import com.quabelor.reb.client.scenario.RebScenarioPermission;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;

public class RebScenarioPermissionDAO extends GenericDAOImpl {

	private static final String ROLE_ID = "roleId";
	private static final String ROLES = "roles";
	private static final String REB_SCENARIO_ID = "rebScenarioId";
	private static final String PERSON_ID = "personId";
	private static final String MESSAGE_PANEL_ID = "messagePanelId";

	/**
	 * This is the base query for every suffix below, so each suffix begins with " and" and uses
	 * the rsp alias.
	 */
	private static final String QUERY_BY_REBSCENARIO_ID = "from RebScenarioPermission rsp where rsp." + REB_SCENARIO_ID + " = :" + REB_SCENARIO_ID;
	private static final String POST_FIX_REBSCENARIO_PERSON_BY_ID = " and rsp." + PERSON_ID + " = :" + PERSON_ID;
	/**
	 * The person-or-role test sits in parentheses so that its "or" stays inside the scenario-id
	 * restriction.
	 */
	private static final String POST_FIX_REBSCENARIO_PERSON_BY_ID_OR_ROLE_ID = " and (rsp." + PERSON_ID + " = :" + PERSON_ID + " or rsp." + ROLE_ID + " in (:" + ROLES + "))";
	/**
	 * The %s is filled with a comma-separated id list built in code, not with a bound parameter.
	 */
	private static final String QUERY_PERSONS_BY_ID = "from com.mitebex.apex.model.Person p where p.id in (%s)";
	private static final String QUERY_ROLES_BY_ID = "from com.mitebex.apex.access.DefaultAdministrativeGroupImpl r where r.id in (%s)";
	private static final String DELETE_SCEN_PERMS_FOR_SCENARIO_ID = "delete from RebScenarioPermission where " + REB_SCENARIO_ID + " = :" + REB_SCENARIO_ID + " ";
	private static final String POST_FIX_REBSCENARIO_ROLE_BY_ID = " and rsp." + ROLE_ID + " = :" + ROLE_ID;
	/**
	 * Three entities are listed with no select clause, so each result row is an Object[] rather
	 * than a single permission. The query matches permissions on any scenario of the given panel.
	 */
	private static final String QUERY_BY_MESSAGE_PANEL_ID = "from RebScenarioPermission rsp, RebScenario rs, MessagePanel mp "
			+ "where rsp." + REB_SCENARIO_ID + " = rs.id "
			+ "  AND mp.id = rs." + MESSAGE_PANEL_ID + " "
			+ "  AND rs." + MESSAGE_PANEL_ID + " = :" + MESSAGE_PANEL_ID;

	private static final String POST_FIX_SCENARIO_SUPER = " and rsp.isScenarioSuper = 'Y'";

	/**
	 * Joins the person ids of person permissions with commas, so ids 5 and 9 give "... where p.id
	 * in (5, 9)". Returns null when no permission is for a person, and the caller then skips the
	 * query instead of running an empty in list.
	 */
	private String getPersonQuery(List<RebScenarioPermission> permissions) {
		StringBuilder sb = new StringBuilder();
		boolean hasIds = false;
		for (RebScenarioPermission p : permissions) {
			if (p.isPerson()) {
				if (hasIds) {
					sb.append(", ");
				}
				sb.append(p.getPersonId());
				hasIds = true;
			}
		}
		return hasIds ? String.format(QUERY_PERSONS_BY_ID, sb.toString()) : null;
	}

	/**
	 * For each loaded person, fills only the first permission with that person id and then stops.
	 * A second permission for the same person keeps a null name. The description is the full name
	 * followed by the target name in parentheses.
	 */
	private void copyPersonNameAndDescriptions(List<RebScenarioPermission> permissions, List<Person> persons) {
		for (Person person : persons) {
			for (RebScenarioPermission permission : permissions) {
				if (permission.isPerson() && (person.getId() == permission.getPersonId())) {
					permission.setName(person.getFullName());
					permission.setDescription(String.format("%s (%s)", person.getFullName(), person.getTargetName()));
					permission.setPersonActive(person.getStatus().equals(Status.ACTIVE));
					break;
				}
			}
		}
	}

	/**
	 * Works like getPersonQuery but for role ids, and returns null when no permission is for a
	 * role.
	 */
	private String getRolesQuery(List<RebScenarioPermission> permissions) {
		StringBuilder sb = new StringBuilder();
		boolean hasIds = false;
		for (RebScenarioPermission p : permissions) {
			if (p.isRole()) {
				if (hasIds) {
					sb.append(", ");
				}
				sb.append(p.getRoleId());
				hasIds = true;
			}
		}
		return hasIds ? String.format(QUERY_ROLES_BY_ID, sb.toString()) : null;
	}

	/**
	 * A role's name becomes both the name and the description. Only the first matching permission
	 * for each role is filled.
	 */
	private void copyRoleNamesAndDescriptions(List<RebScenarioPermission> permissions, List<AdministrativeGroup> roles) {
		for (AdministrativeGroup role : roles) {
			for (RebScenarioPermission permission : permissions) {
				if (permission.isRole() && (role.getId() == permission.getRoleId())) {
					permission.setName(role.getName());
					permission.setDescription(role.getName());
					break;
				}
			}
		}
	}

	/**
	 * Runs up to three queries: the permissions first, then persons and roles only when some
	 * permission refers to them.
	 */
	public List<RebScenarioPermission> findPermissionByRebScenarioId(GwtFriendlyUuid rebScenarioId) {
		Query query = getSession().createQuery(QUERY_BY_REBSCENARIO_ID);
		query.setParameter(REB_SCENARIO_ID, rebScenarioId);
		List<RebScenarioPermission> permissions = HibernateCastUtil.list(query);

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

		// Sort the list by name, since we'll now have names for person and role permissions.
		// We'd like to have the role permissions intermixed with the person permissions so we don't want
		// to depend on the SQL sort order.
		Collections.sort(permissions, (RebScenarioPermission left, RebScenarioPermission right) -> {
			// Null names sort first, because a null counts as smaller than any name and two nulls
			// are equal. Collections.sort is stable, so unnamed rows keep their query order.
			int result;
			if (left.getName() == null && right.getName() == null) {
				result = 0;
			} else if (left.getName() != null && right.getName() == null) {
				result = 1;
			} else if (left.getName() == null && right.getName() != null) {
				result = -1;
			} else {
				result = left.getName().compareTo(right.getName());
			}
			return result;
		});

		return permissions;
	}

	/**
	 * Treats the given set as the complete desired state. Stored rows missing from the set are
	 * deleted, and the rest are written. Membership is tested with RebScenarioPermission equality,
	 * so its equals and hashCode decide which rows count as the same.
	 */
	public void saveScenarioPermissions(GwtFriendlyUuid scenarioId, Set<RebScenarioPermission> rebScenarioPermissions) {
		// 1. Find all of the existings scenario permissions
		List<RebScenarioPermission> original = findPermissionByRebScenarioId(scenarioId);

		// 2. For each original, check to see if it is in the rebScenarioPermissions set of things to be saved.
		// If not, than it was deleted, and should be deleted from the database.
		for (RebScenarioPermission rebScenarioPermission : original) {
			if (!rebScenarioPermissions.contains(rebScenarioPermission)) {
				getSession().delete(rebScenarioPermission);
			}
		}
		// 3. For each new thing, check to see if it was in the original list.
		// If not, than add it, otherwise simply update.
		for (RebScenarioPermission rebScenarioPermission : rebScenarioPermissions) {
			// Entries that were not loaded from the database go through saveOrUpdate. An entry
			// equal to a loaded one goes through merge, which copies its state onto the instance
			// already in the session.
			if (!original.contains(rebScenarioPermission)) {
				getSession().saveOrUpdate(rebScenarioPermission);
			} else {
				getSession().merge(rebScenarioPermission);
			}
		}
	}

	/**
	 * This bulk HQL delete runs directly in the database, so permission objects already loaded in
	 * this session stay there.
	 */
	public void deleteRebScenarioPermissions(GwtFriendlyUuid scenarioId) {
		Query query = getSession()
				.createQuery(DELETE_SCEN_PERMS_FOR_SCENARIO_ID);
		query.setParameter(REB_SCENARIO_ID, scenarioId);
		query.executeUpdate();
	}

	public void addRebScenarioPermission(RebScenarioPermission permission) {
		getSession().saveOrUpdate(permission);
	}

	/**
	 * uniqueResult throws if more than one row matches this scenario and person. When no row
	 * matches, nothing is deleted.
	 */
	public void deleteRebScenarioPermissionByIdForPerson(GwtFriendlyUuid rebScenarioId, long personId) {
		Query query = getSession().createQuery(QUERY_BY_REBSCENARIO_ID + POST_FIX_REBSCENARIO_PERSON_BY_ID);
		query.setParameter(REB_SCENARIO_ID, rebScenarioId);
		query.setParameter(PERSON_ID, personId);

		RebScenarioPermission permission = (RebScenarioPermission) query.uniqueResult();
		if (permission != null) {
			delete(permission);
		}
	}

	/**
	 * The role counterpart of the person delete, with the same expectation of at most one row.
	 */
	public void deleteRebScenarioPermissionByIdForRole(GwtFriendlyUuid rebScenarioId, long roleId) {
		Query query = getSession().createQuery(QUERY_BY_REBSCENARIO_ID + POST_FIX_REBSCENARIO_ROLE_BY_ID);
		query.setParameter(REB_SCENARIO_ID, rebScenarioId);
		query.setParameter(ROLE_ID, roleId);

		RebScenarioPermission permission = (RebScenarioPermission) query.uniqueResult();
		if (permission != null) {
			delete(permission);
		}
	}

	/**
	 * Returns the id of each administrative group of the person. A person with no groups gives an
	 * empty list.
	 */
	public List<Long> getRoleIds(Person person) {
		List<Long> roleIds = new ArrayList<Long>();
		for (AdministrativeGroup group : person.getAdministrativeGroups()) {
			roleIds.add(group.getId());
		}
		return roleIds;
	}

	/**
	 * Only existence matters, so one row is fetched. Returns true when any scenario on the panel
	 * grants a permission to the person or to one of their roles.
	 */
	public boolean hasScenarioInitiatorPermission(Long messagePanelId, Person person) {
		Query query = getSession().createQuery(QUERY_BY_MESSAGE_PANEL_ID + POST_FIX_REBSCENARIO_PERSON_BY_ID_OR_ROLE_ID)
				.setParameter(MESSAGE_PANEL_ID, messagePanelId)
				.setParameter(PERSON_ID, person.getId())
				.setParameterList(ROLES, getRoleIds(person))
				.setFetchSize(1)
				.setMaxResults(1);

		List<Object[]> list = HibernateCastUtil.list(query);
		return !list.isEmpty();
	}

	/**
	 * The same test as the panel check, but limited to one scenario id.
	 */
	public boolean hasScenarioSpecificInitiatorPermission(GwtFriendlyUuid scenarioId, Person person) {
		Query query = getSession().createQuery(QUERY_BY_REBSCENARIO_ID + POST_FIX_REBSCENARIO_PERSON_BY_ID_OR_ROLE_ID)
				.setParameter(PERSON_ID, person.getId())
				.setParameterList(ROLES, getRoleIds(person))
				.setParameter(REB_SCENARIO_ID, scenarioId)
				.setFetchSize(1)
				.setMaxResults(1);

		List<Object[]> list = HibernateCastUtil.list(query);
		return !list.isEmpty();
	}

	/**
	 * Adds the isScenarioSuper = 'Y' condition and loads every match, with no row limit.
	 */
	public boolean hasScenarioSuperPermission(GwtFriendlyUuid scenarioId, Person person) {
		Query query = getSession().createQuery(QUERY_BY_REBSCENARIO_ID + POST_FIX_REBSCENARIO_PERSON_BY_ID_OR_ROLE_ID + POST_FIX_SCENARIO_SUPER);
		query.setParameter(REB_SCENARIO_ID, scenarioId);
		query.setParameter(PERSON_ID, person.getId());
		query.setParameterList(ROLES, getRoleIds(person));
		List<RebScenarioPermission> permissions = HibernateCastUtil.list(query);
		return permissions != null && permissions.size() > 0;
	}

	/**
	 * Returns the raw rows for the person and their roles. Unlike findPermissionByRebScenarioId,
	 * it does not fill in names or descriptions.
	 */
	public List<RebScenarioPermission> findPermissionForUserAndScenario(GwtFriendlyUuid scenarioId, Person person) {
		Query query = getSession().createQuery(QUERY_BY_REBSCENARIO_ID + POST_FIX_REBSCENARIO_PERSON_BY_ID_OR_ROLE_ID);
		query.setParameter(REB_SCENARIO_ID, scenarioId);
		query.setParameter(PERSON_ID, person.getId());
		query.setParameterList(ROLES, getRoleIds(person));
		return HibernateCastUtil.list(query);
	}

	/**
	 * The name and description use the same formats as copyPersonNameAndDescriptions.
	 */
	public void addRebScenarioForPerson(GwtFriendlyUuid rebScenarioId, Person person) {
		RebScenarioPermission rebScenarioPermission = new RebScenarioPermission(rebScenarioId, null, person.getId(), person.getFullName(), String
				.format("%s (%s)", person.getFullName(), person.getTargetName()), true);

		getSession().saveOrUpdate(rebScenarioPermission);
	}
}
