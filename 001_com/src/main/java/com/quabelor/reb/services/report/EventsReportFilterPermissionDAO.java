/*
 * Reads and replaces the sharing permissions of one events-report filter, where each permission
 * names either a person or a role (administrative group). Reading loads the filter's permission
 * rows, fills in display names with one batch query for persons and one for roles, drops any row
 * still without a name, and sorts by name. saveFilterPermissions compares that list with the new
 * set. As it deletes, merges or adds rows, it sets the owning filter's isPublic flag through a
 * bulk HQL update.
 */
package com.quabelor.reb.services.report;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Status;
import com.quabelor.reb.client.reporting.eventsreportfilter.EventsReportFilterPermission;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;

/**
 * Data Access Object for FilterPermission
 */
public class EventsReportFilterPermissionDAO extends GenericDAOImpl {

    private static final String FILTER_ID = "filterId";

    private static final String QUERY_BY_FILTER_ID = "from EventsReportFilterPermission erp " + " where erp."
            + FILTER_ID + " = :" + FILTER_ID;

    /**
     * %s receives a comma-separated id list built from the permissions, so ids 3 and 7 give 'where
     * p.id in (3, 7)'.
     */
    private static final String QUERY_PERSONS_BY_ID = "from com.mitebex.apex.model.Person p where p.id in (%s)";
    private static final String QUERY_ROLES_BY_ID = "from com.mitebex.apex.access.DefaultAdministrativeGroupImpl r where r.id in (%s)";
    private static final String QUERY_UPDATE_FILTER_PUBLIC_FLAG = "update EventsReportFilter filter set filter.isPublic = :isPublic where filter.id = :filterId";

    /**
     * Matches old and new rows with EventsReportFilterPermission.equals. Removals run first, so a
     * filter that loses some permissions and gains others in one call ends with isPublic true.
     * Rows dropped for lacking a name are not in original, so this method never deletes them.
     */
    public void saveFilterPermissions(GwtFriendlyUuid filterId, Set<EventsReportFilterPermission> filterPermissions) {
        List<EventsReportFilterPermission> original = findPermissionByFilterId(filterId);
        for (EventsReportFilterPermission filterPermission : original) {
            // Delete the removed filter permissions and update the filter isPublic flag to false.
            if (!filterPermissions.contains(filterPermission)) {
                Query hql = getSession().createQuery(QUERY_UPDATE_FILTER_PUBLIC_FLAG);
                hql.setParameter("filterId", filterPermission.getFilterId());
                hql.setBoolean("isPublic", false);
                hql.executeUpdate();
                getSession().delete(filterPermission);
            }
        }

        // Save new permissions. For newly saved filters, update
        // the isPublic value to true.
        for (EventsReportFilterPermission filterPermission : filterPermissions) {
            // Rows that existed before are merged; rows that did not exist before are saved and
            // mark the filter public.
            if (original.contains(filterPermission)) {
                getSession().merge(filterPermission);
            } else {
                getSession().saveOrUpdate(filterPermission);
                Query hql = getSession().createQuery(QUERY_UPDATE_FILTER_PUBLIC_FLAG);
                hql.setParameter("filterId", filterPermission.getFilterId());
                hql.setBoolean("isPublic", true);
                hql.executeUpdate();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public List<EventsReportFilterPermission> findPermissionByFilterId(GwtFriendlyUuid filterId) {
        Query query = getSession().createQuery(QUERY_BY_FILTER_ID);
        query.setParameter(FILTER_ID, filterId);

        List<EventsReportFilterPermission> permissions = HibernateCastUtil.<EventsReportFilterPermission> list(query);

        // Add Person Names
        String personQuery = getPersonQuery(permissions);
        if (personQuery != null) {
            List<Person> persons = HibernateCastUtil.<Person> list(getSession().createQuery(personQuery));
            copyPersonNameAndDescriptions(permissions, persons);
        }

        // Add Role Names
        String roleQuery = getRolesQuery(permissions);
        if (roleQuery != null) {
            List<AdministrativeGroup> roles = HibernateCastUtil.<AdministrativeGroup> list(getSession().createQuery(roleQuery));
            copyRoleNamesAndDescriptions(permissions, roles);
        }

        // Removal must come before sorting, because Comparator.comparing on getName would throw on
        // a null name.
        removeInvalidPermissions(permissions);

        // Sort permissions by name.
        Collections.sort(permissions, Comparator.comparing(EventsReportFilterPermission::getName));

        return permissions;
    }

    /** Filters out the EventsReportFilterPermission with null names, which seems to happen when the Person or Role can't be found */
    static void removeInvalidPermissions(List<EventsReportFilterPermission> permissions) {
        // Iterator.remove avoids the ConcurrentModificationException that removing through the
        // list inside a for-each loop would cause.
        Iterator<EventsReportFilterPermission> permsIterator = permissions.iterator();
        while (permsIterator.hasNext()) {
            EventsReportFilterPermission current = permsIterator.next();
            if (current.getName() == null) {
                permsIterator.remove();
            }
        }
    }

    /**
     * Returns null when no permission names a person, so the caller skips the query rather than
     * running it with an empty in list.
     */
    private String getPersonQuery(List<EventsReportFilterPermission> permissions) {
        StringBuilder sb = new StringBuilder();
        boolean hasIds = false;
        for (EventsReportFilterPermission p : permissions) {
            if (p.isPerson()) {
                if (hasIds) {
                    sb.append(", ");
                }
                sb.append(p.getPersonId());
                hasIds = true;
            }
        }

        return (hasIds) ? String.format(QUERY_PERSONS_BY_ID, sb.toString()) : null;
    }

    private String getRolesQuery(List<EventsReportFilterPermission> permissions) {
        StringBuilder sb = new StringBuilder();
        boolean hasIds = false;
        for (EventsReportFilterPermission p : permissions) {
            if (p.isRole()) {
                if (hasIds) {
                    sb.append(", ");
                }
                sb.append(p.getRoleId());
                hasIds = true;
            }
        }

        return (hasIds) ? String.format(QUERY_ROLES_BY_ID, sb.toString()) : null;
    }

    private void copyRoleNamesAndDescriptions(List<EventsReportFilterPermission> permissions, List<AdministrativeGroup> roles) {
        for (AdministrativeGroup role : roles) {
            for (EventsReportFilterPermission permission : permissions) {
                // Because of the break, only the first permission matching each role is filled in;
                // a role's description is simply its name.
                if (permission.isRole() && role.getId() == permission.getRoleId().longValue()) {
                    permission.setName(role.getName());
                    permission.setDescription(role.getName());
                    break;
                }
            }
        }
    }

    private void copyPersonNameAndDescriptions(List<EventsReportFilterPermission> permissions, List<Person> persons) {
        for (Person person : persons) {
            for (EventsReportFilterPermission permission : permissions) {
                // The description combines the full name and the target name as 'Full Name
                // (target)'; personActive is true only for Status.ACTIVE.
                if (permission.isPerson() && person.getId() == permission.getPersonId().longValue()) {
                    permission.setName(person.getFullName());
                    permission.setDescription(String.format("%s (%s)", person.getFullName(), person.getTargetName()));
                    permission.setPersonActive(person.getStatus().equals(Status.ACTIVE));
                    break;
                }
            }
        }
    }
}
