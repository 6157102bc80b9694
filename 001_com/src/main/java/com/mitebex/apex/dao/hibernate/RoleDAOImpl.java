/*
 * Reads and writes plain roles and organization-level roles through the Hibernate session of
 * GenericDAOImpl, using HQL constants for name lookups, a count and full listings. Plain roles are
 * found by id or name, while org roles are found by id or by name within one organization, where a
 * second match counts as invalid data. Writes go through saveOrUpdate, which flushes at once, or
 * attachOrgRole, which builds on it; persistOrgRole flushes and then clears the session, detaching
 * every entity loaded so far. Bad arguments and duplicate data are reported by exceptions whose
 * messages are formatted by the shared log proxy.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.access.OrgRoleImpl;
import com.mitebex.apex.access.Role;
import com.mitebex.apex.access.RoleImpl;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.RoleDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.List;

import org.hibernate.Query;
import org.springframework.dao.DataAccessException;

/**
 * Hibernate implementation of RoleDAO.
 */
public class RoleDAOImpl
    extends GenericDAOImpl
	implements RoleDAO
{
	/**
	 * Used only to format the messages of the exceptions this class throws.
	 */
	private LogProxy	logProxy		= new LogProxy(getClass());

	/** Finds a non {@link OrgRole OrgRole} by name. */
	private static final String	QUERY_FIND_BY_NAME					= "from com.mitebex.apex.access.RoleImpl where name = :name";
	/**
	 * Finds a OrgRole by name and organization.
	 */
	private static final String	QUERY_ORG_ROLES_BY_ROLE_ORG			= "from com.mitebex.apex.access.OrgRoleImpl orgRole where orgRole.name = :name and orgRole.organization = :org";
	/** Finds the number of distinct org role names, excluding the given role names. */
	private static final String	QUERY_COUNT_DISTINCT_ROLES			= "select count(distinct orgRole.name) from com.mitebex.apex.access.OrgRoleImpl orgRole where orgRole.name not in (:roleNames)";
    /** Queries for all existing non {@link OrgRole OrgRole} standard administrative functions. */
    private static final String QUERY_FIND_ALL_STANDARD_FUNCTIONS = "from com.mitebex.apex.access.RoleImpl";
	/** Queries for all existing standard administrative groups. */
	private static final String	QUERY_FIND_ALL_STANDARD_ADMINGROUPS	= "from com.mitebex.apex.access.StandardAdministrativeGroupImpl";


	/** 
	 * Constructor.
	 */
	public RoleDAOImpl() {}


	/*
	 * (non-Javadoc)
	 * @see com.mitebex.apex.dao.RoleDAO#getRole(long)
	 */
	public Role getRole(long functionId)
	{
		return get(RoleImpl.class, functionId);
	}

	
	/**
	 * Get an organization level role based on its internal ID.
	 * 
	 * @param roleId
	 *                  id of the desired org role.
	 * @return The desired role.
	 */
	public OrgRole getOrgRole(long roleId) {
	    return get(OrgRoleImpl.class, roleId);
	}
	
	
	/**
	 * Returns the role named roleName in the organization, or null if there is none. A null
	 * organization or name throws AlarmPointInvalidDataException instead of returning null.
	 */
	public OrgRole getOrgRoleWithName(Organization organization, String roleName)
	{
		// validate
		if ((organization != null) && (roleName != null))
		{
			// use query to retrieve
			Query query = getSession().createQuery(
					QUERY_ORG_ROLES_BY_ROLE_ORG).setParameter("name",
					roleName).setEntity("org", organization).setFetchSize(2).setMaxResults(2);
			// At most two rows are fetched, which is enough to tell a unique match from a
			// duplicate. Zero rows give null, one row gives the role, and two fall through to the
			// throw.
			List<OrgRole> list = HibernateCastUtil.list(query);
			if (list.size() == 0)
				return null;
			else if (list.size() == 1)
				return (OrgRole) list.get(0);

			// we have too many results
			throw new AlarmPointInvalidDataException(getLogProxy().format(
					LogMessages.TOO_MANY_DATA));

		}

		// we have invalid arguments
		throw new AlarmPointInvalidDataException(getLogProxy().format(
				LogMessages.INVALID_ORG_ROLE));
	}


	/*
	 * (non-Javadoc)
	 * @see com.mitebex.apex.dao.RoleDAO#getRoleByName(java.lang.String)
	 */
	public Role getRoleByName(String functionName)
	{
		// A name rejected by isEmptyString throws before any query runs.
		if( StringUtility.isEmptyString(functionName) )
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_NAME));
		
		return (Role) findFirstBy( QUERY_FIND_BY_NAME, "name", functionName );
	}
	
	
	
	
	/**
	 * First tries saveOrUpdate and returns the same instance. This call resolves to the OrgRole
	 * overload below, so it also flushes. If that throws a DataAccessException, merge is used
	 * instead and its result is returned, so callers should keep the returned object rather than
	 * their argument.
	 */
	public OrgRole attachOrgRole( OrgRole function )
	{
		if( function == null )
	    	throw new AlarmPointCouldNotSaveOrUpdateException(
	    				getLogProxy().format(LogMessages.INVALID_ROLE_PERSIST));

	    try
	    {	// fall back to merging if the role cannot be saved or updated
	    	saveOrUpdate(function);
	    	return function;
	    }
	    catch( DataAccessException dae )
	    {
	    	return (OrgRole)merge( function );
	    }
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.mitebex.apex.dao.RoleDAO#persistOrgRole(com.mitebex.apex.access.OrgRole)
	 */
	public void persistOrgRole( OrgRole function )
	{
	    // Only the null check uses the argument. The flush writes pending changes, and the clear
	    // then detaches everything the session holds, so entities loaded earlier must be
	    // reattached before further use.
	    if( function == null )
	    	throw new AlarmPointCouldNotSaveOrUpdateException(
	    				getLogProxy().format(LogMessages.INVALID_ROLE_PERSIST));

	    flush();
	    clear();
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.mitebex.apex.dao.RoleDAO#saveOrUpdate(com.mitebex.apex.access.OrgRole)
	 */
	public void saveOrUpdate( OrgRole orgRole )
	{
		if( orgRole == null )
	    	throw new AlarmPointCouldNotSaveOrUpdateException(
	    				getLogProxy().format(LogMessages.INVALID_ROLE_PERSIST));
	    
	    // Flushing right after saveOrUpdate sends the insert or update now, so database errors
	    // surface in this call rather than later.
	    super.saveOrUpdate(orgRole);
	    flush();
	}
	
	@Override
    public void deleteRole(long id) {
        // The lookup uses OrgRoleImpl, so this id is resolved as an organization-level role.
        OrgRole role = get(OrgRoleImpl.class, id);
        delete(role);
    }

	/** 
	 * @see com.mitebex.apex.dao.RoleDAO#getOrgRoleByRoleOrganization(com.mitebex.apex.model.location.Organization, com.mitebex.apex.access.Role)
	 */
	public OrgRole getOrgRoleByRoleOrganization(Organization org, Role role)
	{
		if( org == null )
			throw new AlarmPointInvalidArgumentException(
				getLogProxy().format(LogMessages.INVALID_ORG));
		
		if( role == null )
			throw new AlarmPointInvalidArgumentException(
				getLogProxy().format(LogMessages.INVALID_ROLE));
		
		
		// This is the same query as getOrgRoleWithName, keyed by the given role's name. Null
		// arguments throw AlarmPointInvalidArgumentException here, not invalid-data errors, while
		// a duplicate match still throws AlarmPointInvalidDataException.
		Query query = getSession().createQuery(QUERY_ORG_ROLES_BY_ROLE_ORG)
			.setParameter("name", role.getName()).setParameter("org", org)
			.setFetchSize(2).setMaxResults(2);
		List<OrgRoleImpl> list = HibernateCastUtil.list(query);
		
		if(list.isEmpty())
			return null;
		else if( list.size() > 1 )
			throw new AlarmPointInvalidDataException(
				getLogProxy().format(LogMessages.TOO_MANY_DATA));
		
		return list.get(0);
	}
	
	@SuppressWarnings("unchecked")
    @Override
    public int getSystemRoleCount() {
        final Query query = getSession().createQuery(QUERY_COUNT_DISTINCT_ROLES);
        // Counts distinct org role names other than the three listed. For example, org roles named
        // COMPANY, USER and Dispatcher in each of two organizations give a count of 1.
        query.setParameterList("roleNames", new String[]{"COMPANY", "SUPER", "USER"});
        return ((Long)query.uniqueResult()).intValue();
    }
    
    @Override
    public List<Role> getAllStandardFunctions() {
        return super.find(QUERY_FIND_ALL_STANDARD_FUNCTIONS);
    }
	
	
	/*
	 * (non-Javadoc)
	 * @see com.mitebex.apex.dao.RoleDAO#getAllStandardAdminGroups()
	 */
	public List<AdministrativeGroup> getAllStandardAdminGroups()
	{
		return super.find(QUERY_FIND_ALL_STANDARD_ADMINGROUPS);
	}
	
	
	private LogProxy getLogProxy()													{ return logProxy; }
}
