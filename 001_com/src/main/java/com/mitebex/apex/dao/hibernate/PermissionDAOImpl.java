/*
 * Loads permissions, on their own or reached through a person's or group's administrative groups
 * and roles, and stores them. Several methods wrap their query in changes to the session filter
 * named VisibleFilter: getPermissions turns it off, while getPermissionsForRole and
 * hasPermissionsForPerson turn it on, and each restores the state it found in a finally block.
 * getPermissionsForPerson and getFilteredPermissions enable it and leave it on for later queries
 * on the same session.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.Permission;
import com.mitebex.apex.access.PermissionImpl;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.PermissionDAO;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;

/**
 * Permission DAO
 */
public class PermissionDAOImpl extends GenericDAOImpl implements PermissionDAO {

	/**
	 * Used only to format the message of the null-permission exception in saveOrUpdate.
	 */
	private LogProxy logProxy = new LogProxy(getClass());

    /**
     * distinct collapses a permission reached through more than one of the group's roles.
     */
    private static final String QUERY_PERMISSIONS_FOR_ROLE =
            " select distinct permissions " +
            " from com.mitebex.apex.access.DefaultAdministrativeGroupImpl as roles " +
            " left join roles.roles as functions " +
            " left join functions.permissions as permissions " +
            "where roles.id = :roleId ";


    /**
     * The IS NOT NULL test drops the empty rows the left joins produce for a person with no group,
     * role or permission.
     */
    private static final String QUERY_PERMISSIONS_FOR_PERSON =
            " select distinct permissions " +
            " from com.mitebex.apex.model.PersonImpl as persons "   +
            "left join persons.administrativeGroups as roles " +
            " left join roles.roles as functions " +
            " left join functions.permissions as permissions " +
            "where persons.id = :personId " +
            " and permissions.id IS NOT NULL ";

    /**
     * count skips null permissions, and the name test keeps only joined permissions with that
     * exact name.
     */
    private static final String QUERY_PERSON_HAS_PERMISSION =
            " select count(permissions) " +
            " from com.mitebex.apex.model.PersonImpl as persons "   +
            "left join persons.administrativeGroups as roles " +
            " left join roles.roles as functions " +
            " left join functions.permissions as permissions " +
            "where persons.id = :personId " +
            " and permissions.name = :permissionName ";


    @Override
    public Permission getPermission(long permissionId) {
        return get(PermissionImpl.class, permissionId);
    }

    @Override
    public List<Permission> getPermissions() {

        boolean isEnableFilter = false;
        List<Permission> result = new ArrayList<Permission>();

        try {
            // getEnabledFilter returns null when the filter is off, so the flag records whether it
            // has to be turned back on afterwards.
            if (getSession().getEnabledFilter("VisibleFilter") != null) {
                isEnableFilter = true;
                getSession().disableFilter("VisibleFilter");
            }

            result = find("from com.mitebex.apex.access.PermissionImpl as permission");
        }
        finally {
            if (isEnableFilter) {
                getSession().enableFilter("VisibleFilter");
            }
        }

        return result;
    }

    @Override
    public List<Permission> getPermissionsForRole(long agId) {

        boolean isEnableFilter = false;
        List<Permission> result = new ArrayList<Permission>();

        try {
            // Here the flag means this call switched the filter on, so only then is it switched
            // off again, leaving a filter the caller enabled as it was.
            if (getSession().getEnabledFilter("VisibleFilter") == null) {
                isEnableFilter = true;
                getSession().enableFilter("VisibleFilter");
            }

            result = findByNamedParam(QUERY_PERMISSIONS_FOR_ROLE, "roleId", agId);
        }
        finally {
            if (isEnableFilter) {
                getSession().disableFilter("VisibleFilter");
            }
        }

        return result;
    }


    @Override
    public List<Permission> getPermissionsForPerson(long personId) {

        getSession().enableFilter("VisibleFilter");
        return findByNamedParam(QUERY_PERMISSIONS_FOR_PERSON,
                "personId", personId);
    }

    @Override
    public Boolean hasPermissionsForPerson(long personId, String permissionName) {

        boolean isEnableFilter = false;
        try {
            if (getSession().getEnabledFilter("VisibleFilter") == null) {
                isEnableFilter = true;
                getSession().enableFilter("VisibleFilter");
            }

            Query q = getSession().createQuery(QUERY_PERSON_HAS_PERMISSION);
            q.setParameter("personId", personId);
            q.setParameter("permissionName",permissionName);
            q.setMaxResults(1);

            // A count query yields a single row; null is treated as no permission.
            Long result = (Long)q.uniqueResult();
            return (result != null && result.intValue() > 0);
        }
        finally {
            if (isEnableFilter) {
                getSession().disableFilter("VisibleFilter");
            }
        }
    }

    @Override
    public List<Permission> getFilteredPermissions() {
        getSession().enableFilter("VisibleFilter");
        return find("from com.mitebex.apex.access.PermissionImpl as permission");
    }

    @Override
    public void saveOrUpdate(Permission permission) {
        // Null is rejected before reaching the inherited saveOrUpdate, using the message from
        // LogMessages.INVALID_PERM_PERSIST.
        if (permission == null) {
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(
                    LogMessages.INVALID_PERM_PERSIST));
        }

        super.saveOrUpdate(permission);
    }

	private LogProxy getLogProxy() {
		return this.logProxy;
	}
}
