/*
 * Looks up, saves, merges and deletes administrative groups, their permissions and permission
 * grants. It combines the generic helpers inherited from GenericDAOImpl (get, findFirstBy,
 * findByNamedParam, saveOrUpdate, merge, delete, flush, clear) with HQL queries run directly on
 * getSession(). Null or empty arguments are rejected up front with AlarmPoint exceptions whose
 * text comes from the shared LogProxy. Some lookups turn named session filters off and back on so
 * that groups those filters normally hide can be found. Because those filters belong to the
 * session, each disable must be matched by an enable.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.AdministrativeGroupPermission;
import com.mitebex.apex.access.AdministrativeGroupPermissionGrant;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.dao.AdministrativeGroupDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotRemoveException;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Collection;
import java.util.List;

import org.hibernate.Query;
import org.springframework.dao.DataAccessException;

public class AdministrativeGroupDAOImpl extends GenericDAOImpl implements AdministrativeGroupDAO
{

    private static final String QUERY_ALL_ADMIN_GROUP_PERMS = "from com.mitebex.apex.access.AdministrativeGroupPermission";
    private static final String QUERY_ALL_ADMIN_GROUPS = "from com.mitebex.apex.access.DefaultAdministrativeGroupImpl";
    private static final String QUERY_ADMIN_GROUP_PERM_BY_NAME = "from com.mitebex.apex.access.AdministrativeGroupPermission perm " +
                                                                    "where perm.name = :name";
    /**
     * The name is matched case-insensitively by upper-casing both sides, and the organization is
     * bound as an entity; "admins" and "Admins" in the same org both match, so uniqueResult would
     * find two rows.
     */
    private static final String QUERY_ADMIN_GROUP_BY_NAME_AND_ORG = "from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " + 
                                                                    "where UPPER(ag.name) = UPPER(:name) and ag.organization = :org";
    private static final String QUERY_ADMIN_GROUP_BY_ORG = "from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag " + 
                                                           "where ag.organization = :org";
    /**
     * Selects each group whose roles collection contains the bound role object.
     */
    private static final String QUERY_ADMIN_GROUP_BY_ORG_ROLE = "from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag where :role in elements(ag.roles)";
    /**
     * Unlike the name-and-org query above, this compares the organization by its id and the name
     * exactly, so case matters here.
     */
    private static final String QUERY_FIND_BY_EXTERNAL_KEY = " select ag from com.mitebex.apex.access.DefaultAdministrativeGroupImpl as ag "
    + " where ag.organization.id = :org" + " and ag.name = :name";
    
    
    /**
     * Joins the group to each of its roles and each role's permissions, counting rows whose
     * permission name matches. A group with two roles that both carry the permission yields a
     * count of 2, so callers treat any count above zero as true.
     */
    private static final String QUERY_ADMIN_GROUP_HAS_PERMISSION = "select count(ag.id) from com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag, " +
                                                                   "     com.mitebex.apex.access.OrgRoleImpl as role, " +
                                                                   "     com.mitebex.apex.access.PermissionImpl as perm " +
                                                                   "where  ag.id = :id and " +
                                                                   " role in elements(ag.roles) and " +
                                                                   " perm in elements(role.permissions) and " +
                                                                   " perm.name = :permission ";
    
    /**
     * The ids are bound as a parameter list, expanding into one placeholder per id.
     */
    private static final String QUERY_ROLES_BY_ID = "from com.mitebex.apex.access.DefaultAdministrativeGroupImpl r where r.id in (:ids)";
    
    /**
     * One proxy per DAO instance, keyed to the runtime class; it formats the log-message constants
     * used as exception text.
     */
    LogProxy logProxy = new LogProxy(getClass());

    @SuppressWarnings("cast")
    public AdministrativeGroup getAdministrativeGroup(long id)
    {
        return (AdministrativeGroup) get(DefaultAdministrativeGroupImpl.class, Long.valueOf(id));
    }

    /**
     * Gets all the administrative groups for an organization
     * 
     * @param org
     */
    public List<DefaultAdministrativeGroupImpl> getAdministrativeGroupByOrg(Organization org)
    {
        Query query =  getSession().createQuery(QUERY_ADMIN_GROUP_BY_ORG);
        query.setParameter("org", org);
        return HibernateCastUtil.list(query);
    }
    
    @SuppressWarnings("cast")
    public DefaultAdministrativeGroupImpl getAdministrativeGroupByOrgName(long orgId, String name)
    {
        // Binds orgId and name to the exact-match query and returns only the first row found.
        return (DefaultAdministrativeGroupImpl) findFirstBy(QUERY_FIND_BY_EXTERNAL_KEY, "org", orgId, "name", name);
    }

    /**
     * @param orgRole
     * @return an AdministrativeGroup Collection containing AdministrativeGroups with the given OrgRole, or null if there are none.
     */
    public Collection<AdministrativeGroup> findAdministrativeGroupByOrgRole(OrgRole orgRole)
    {
        if(orgRole == null)
            throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_ROLE));
        
        Collection<AdministrativeGroup> results = findByNamedParam(QUERY_ADMIN_GROUP_BY_ORG_ROLE,"role", orgRole);
        // An empty result is turned into null, so callers must check for null instead of testing
        // for an empty collection.
        if(results.isEmpty())
            return null;
        else
            return results;
    }

    /* (non-Javadoc)
     * @see com.mitebex.apex.access.AdministrativeGroupDAO#saveOrUpdate(com.mitebex.apex.access.AdministrativeGroup)
     */
    public void saveOrUpdate(AdministrativeGroup adminGroup)
    {
        if (adminGroup == null)
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_TEAM));

        super.saveOrUpdate(adminGroup);
    }
    
    /* (non-Javadoc)
     * try saveOrUpdate; if an exception is thrown, use merge
     */
    @SuppressWarnings("cast")
    public AdministrativeGroup attachAdministrativeGroup(AdministrativeGroup role)
    {
        if (role == null)
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_TEAM));

        // saveOrUpdate is tried first; if it raises a DataAccessException, merge is used instead.
        // Merge returns the managed instance rather than the argument, so callers must keep using
        // the returned object.
        try
        {
            saveOrUpdate(role);
            return role;
        }
        catch (DataAccessException dae)
        {
            return (AdministrativeGroup) merge(role);
        }
    }

    /* (non-Javadoc)
     * flushes and clears the session
     */
    public void persistAdministrativeGroup(AdministrativeGroup role)
    {
        if (role == null)
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_TEAM));
        
        // Flushing first writes pending changes to the database; clear then detaches every entity
        // in the session, so objects loaded earlier become detached. Reversing the order would
        // discard unwritten changes.
        flush();
        clear();
    }
    
    @SuppressWarnings("cast")
    public AdministrativeGroup mergeAdministrativeGroup(AdministrativeGroup role)
    {
        if (role == null)
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_TEAM));

        // Returns the merged, session-managed copy; the passed object itself stays detached.
        return (AdministrativeGroup) merge(role);
    }

    public void deleteAdministrativeGroup(AdministrativeGroup adminGroup)
    {
         if (adminGroup == null)
             throw new AlarmPointCouldNotRemoveException(getLogProxy().format(LogMessages.INVALID_REMOVE_TEAM));

        delete(adminGroup);
    }

    public void deleteAdministrativeGroup(long adminGroupID)
    {
        // The group is fetched by id and handed to the object overload. If the lookup gives null,
        // that overload throws the remove exception.
        deleteAdministrativeGroup(getAdministrativeGroup(adminGroupID));
    }

    @SuppressWarnings("unchecked")
    public Collection<AdministrativeGroupPermission> getAllAdminGroupPermissions()
    {
        // get all admin group permissions
        return (Collection<AdministrativeGroupPermission>) find(QUERY_ALL_ADMIN_GROUP_PERMS);
    }

    
    @SuppressWarnings("cast")
    public AdministrativeGroupPermission getAdminGroupPermissionByName(String permName)
    {
        if(StringUtility.isEmptyString(permName))
             throw new AlarmPointInvalidArgumentException(getLogProxy().format(LogMessages.INVALID_NAME));
        
        // uniqueResult returns null when no permission has this name and throws if several share
        // it.
        return (AdministrativeGroupPermission)getSession().createQuery(QUERY_ADMIN_GROUP_PERM_BY_NAME).setParameter("name", permName).uniqueResult();
    }

    
    @SuppressWarnings("cast")
    public AdministrativeGroup getAdminGroupByNameAndOrg(String permName, Organization org)
    {
        if(StringUtility.isEmptyString(permName))
            throw new AlarmPointInvalidArgumentException("Can't query a NULL name");
 
        Query query = getSession().createQuery(QUERY_ADMIN_GROUP_BY_NAME_AND_ORG);
        query.setParameter("name", permName);
        // Bound as an entity, so the organization must be one Hibernate can identify; a null org
        // compares against null and matches no rows.
        query.setParameter("org", org);

        return (AdministrativeGroup) query.uniqueResult();
    }
    
    /**
     * Obtain the special "Web Service User" role, if it exists.
     * 
     * The web service role filter is disabled during the lookup
     * so that the role can be seen, and enabled again afterwards.
     * 
     * @return the web service user role
     */
    public AdministrativeGroup getWebServiceUserAdminGroup(Organization org)
    {
        AdministrativeGroup adminGroup = null;
        
        // The filter is turned off so the web service group becomes visible to the name lookup. It
        // is turned back on right after, so later queries in the session hide it again.
        getSession().disableFilter("ExcludeWebServiceRole");
        adminGroup = getAdminGroupByNameAndOrg("Web Service User", org);
        getSession().enableFilter("ExcludeWebServiceRole");
        
        return adminGroup;
    }
    
    /**
     * Obtain the special "Service Provider WS User" role, if it exists.
     * 
     * The service provider web service role filter is disabled during
     * the lookup so that the role can be seen, and enabled again afterwards.
     * 
     * @return the service provider web service user role
     */
    public AdministrativeGroup getServiceProviderWebServiceUserAdminGroup(Organization org)
    {
        AdministrativeGroup adminGroup = null;
        
        // Works the same way as the web service lookup, but toggles the service provider filter
        // and searches for the service provider group name.
        getSession().disableFilter("ExcludeServiceProviderWebServiceRole");
        adminGroup = getAdminGroupByNameAndOrg("Service Provider WS User", org);
        getSession().enableFilter("ExcludeServiceProviderWebServiceRole");
        
        return adminGroup;
    }

    @SuppressWarnings("cast")
    public AdministrativeGroupPermission getAdminGroupPermissionById(long permId)
    {
        // Uses the get overload that takes the id first and the class second, the reverse order
        // from getAdministrativeGroup.
        return (AdministrativeGroupPermission) get(Long.valueOf(permId), AdministrativeGroupPermission.class);
    }

    public void saveOrUpdatePermissionGrants(AdministrativeGroup sourceAdminGroup)
    {
    }

    public void deleteAdminGroupPermissionGrant(AdministrativeGroupPermissionGrant permissionGrant)
    {
        if(permissionGrant == null)
            throw new AlarmPointCouldNotRemoveException(getLogProxy().format(LogMessages.INVALID_TEAM_PERMISSION));
        
        delete(permissionGrant);
    }

    public void saveOrUpdate(AdministrativeGroupPermissionGrant permissionGrant)
    {
        // Rejects a null grant before delegating to the generic saveOrUpdate.
        if(permissionGrant == null)
            throw new AlarmPointCouldNotRemoveException(getLogProxy().format(LogMessages.INVALID_TEAM_PERMISSION));
        
        super.saveOrUpdate(permissionGrant);
    }
    
    private LogProxy getLogProxy()
    {
        return logProxy;
    }

    public boolean adminGroupContainsPermission(AdministrativeGroup adminGroup, String permission)
    {
        Query q = getSession().createQuery(QUERY_ADMIN_GROUP_HAS_PERMISSION);
        // adminGroup is dereferenced directly, so it must be non-null; its id is boxed for the
        // query parameter.
        q.setParameter("id", Long.valueOf(adminGroup.getId()));
        q.setParameter("permission", permission);
        q.setMaxResults(1);
        
        // The count query returns a single Long; any value above zero means at least one role in
        // the group carries the named permission.
        return ((Long)q.uniqueResult()) > 0 ? true : false;
    }
    
    public void disassembleMergedAccounts(long userId)
    {
    }

    @SuppressWarnings("unchecked")
    public List<AdministrativeGroup> getRolesByIds(Collection<Long> roleIds)
    {
        Query query=  getSession().createQuery(QUERY_ROLES_BY_ID).setParameterList("ids", roleIds);
        
        return HibernateCastUtil.list(query);
    }    
    
    /**
     * Left-joins from the person through their groups to those groups' permission grants and
     * selects the distinct target groups. Only the person is filtered here; the permission-name
     * condition is appended at run time.
     */
    private final static String QUERY_ROLES_PERSON_HAS_PERMISSIONS_HQL = "SELECT DISTINCT pg.targetAdminGroup "
                                                                         + "FROM com.mitebex.apex.model.Person person "
                                                                         + "LEFT JOIN person.administrativeGroups ag " 
                                                                         + "LEFT JOIN ag.permissionGrants pg " 
                                                                         + "WHERE person = :person ";

    @SuppressWarnings("unchecked")
    public List<AdministrativeGroup> getRolesWhichUserHasPermissions(Person user, List<String> permissions)
    {
        HibernateQueryUtil queryUtil = new HibernateQueryUtil();
        queryUtil.setHibernateSession(getSession());
        // buildInClause appends an AND condition on pg.permission.name with named parameters built
        // from the "permission" prefix.
        String hql = QUERY_ROLES_PERSON_HAS_PERMISSIONS_HQL + queryUtil.buildInClause("AND", "pg.permission.name", "permission", permissions);
        queryUtil.setQueryString(hql);
        Query q = queryUtil.getQuery();
        q.setParameter("person", user);
        // Binds the list values using the same "permission" prefix and list that built the clause
        // above, so both calls must receive identical arguments for the placeholders to line up.
        queryUtil.setInClauseParameters(q, "permission", permissions);

        return HibernateCastUtil.list(q);
    }

    @SuppressWarnings("unchecked")
    public List<String> getRoleNamesWithPermissions(List<String> permissions, long orgId) 
    {
        // Inner joins drop groups with no roles, and roles with no permissions, so only groups
        // actually holding one of the named permissions in the given org are returned, each name
        // once.
        String sql = "select distinct ag.name FROM DefaultAdministrativeGroupImpl ag " + 
        "INNER JOIN ag.roles rl " +
        "INNER JOIN rl.permissions perm where ( perm.name IN (:permissions) ) and ag.organization.id = :orgId";
    
        Query q = getSession().createQuery(sql);
        q.setParameterList("permissions", permissions);
        q.setLong("orgId", orgId);
        return HibernateCastUtil.list(q);    	
    }

    public void disableFilters()
    {
        // Turns off all three exclusion filters so every group, including the hidden web service
        // ones, shows up in later session queries until enableFilters is called.
        getSession().disableFilter("ExcludeServiceProviderWebServiceRole");
        getSession().disableFilter("ExcludeWebServiceRole");
        getSession().disableFilter("ExcludeRestWebServiceRole");
    }

    public void enableFilters()
    {
        // Turns the same three filters back on, restoring the default of hiding those groups.
        getSession().enableFilter("ExcludeServiceProviderWebServiceRole");
        getSession().enableFilter("ExcludeWebServiceRole");
        getSession().enableFilter("ExcludeRestWebServiceRole");
        
    }
}
