package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.AdministrativeGroupPermission;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.access.OrgRoleImpl;
import com.mitebex.apex.access.Permission;
import com.mitebex.apex.access.Role;
import com.mitebex.apex.dao.AdministrativeGroupDAO;
import com.mitebex.apex.dao.PermissionDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.RoleDAO;
import com.mitebex.apex.exceptions.AlarmPointUninitializedException;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.AccessService;
import com.mitebex.foundation.log.FormattedLogging;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AccessServiceImpl handles service methods for roles, permissions,
 * administrative groups and recipients.
 */
public class AccessServiceImpl extends AlarmPointObject implements AccessService {

    /**
     * One logger is shared by all instances. It is used only for the timing lines in
     * addUuidToRecipients.
     */
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(AccessServiceImpl.class);

    /** The role dao. */
    private RoleDAO roleDAO = null;

    /** The Permission dao. */
    private PermissionDAO permissionDAO = null;

    /** The recipient dao. */
    private RecipientDAO recipientDAO = null;

    /** The Administrative Group dao. */
    private AdministrativeGroupDAO administrativeGroupDAO = null;

	/**
	 * Unlike the other DAO getters, the getter for this one has no null guard, so a missing wiring
	 * fails at the first call.
	 */
	private AdministrativeGroupDAO administrativeGroupJDBCDAO = null;

    /** The filtered role names. */
    private Set<String> filteredRoles = null;

    /**
     * Attach org role.
     * 
     * @param function
     *            the function
     * @return the org role
     */
    @Override
    public OrgRole attachOrgRole(OrgRole function) {
        // This and the following role methods delegate straight to the role DAO, which throws if
        // it was never set.
        return getRoleDAO().attachOrgRole(function);
    }

    /**
     * Persist org role.
     * 
     * @param function
     *            the function
     */
    @Override
    public void persistOrgRole(OrgRole function) {
        getRoleDAO().persistOrgRole(function);
    }

    /**
     * Create org role.
     * 
     * @param organization
     *            the organization
     * @return the org role
     */
    @Override
    public OrgRole createOrgRole(Organization organization) {
        // The new role is only built in memory. It is not saved until persistOrgRole or
        // saveOrUpdateRole is called.
        OrgRole orgRole = new OrgRoleImpl();
        orgRole.setOrganization(organization);

        return orgRole;
    }

    /**
     * Gets the role.
     * 
     * @param roleId
     *            the role id
     * @return the role
     */
    @Override
    public Role getRole(long roleId) {
        return getRoleDAO().getRole(roleId);
    }

    /**
     * Gets the org role.
     * 
     * @param roleId
     *            the role id
     * @return the org role
     */
    @Override
    public OrgRole getOrgRole(long roleId) {
        return getRoleDAO().getOrgRole(roleId);
    }

    /**
     * Gets the org role with name.
     * 
     * @param organization
     *            the organization
     * @param rolename
     *            the rolename
     * @return the org role with name
     */
    @Override
    public OrgRole getOrgRoleWithName(Organization organization, String rolename) {
        // Returns null when no role of that name exists in the organization.
        return getRoleDAO().getOrgRoleWithName(organization, rolename);
    }

	/**
	 * @see AccessService#saveOrUpdateRole(OrgRole)
	 */
	@Override
	public void saveOrUpdateRole(OrgRole orgRole) {
		getRoleDAO().saveOrUpdate(orgRole);
	}

	/**
	 * @see AccessService#orgRoleNameExists(OrgRole)
	 */
    @Override
    public boolean orgRoleNameExists(OrgRole orgRole) {
        // The name is looked up within the role's own organization, so the same name in another
        // organization does not count.
        OrgRole existingOrgRole = getRoleDAO().getOrgRoleWithName(orgRole.getOrganization(),
                orgRole.getName());
        // A role of that name counts as existing even when it is the role passed in, such as when
        // an existing role is re-saved.
        return existingOrgRole != null;
    }

    /**
     * Delete org role.
     * 
     * @param roleId
     *            the role id
     */
    @Override
    public void deleteOrgRole(long roleId) {
        // Deletes by id through the role DAO. Any follow-on effects depend on that DAO.
        getRoleDAO().deleteRole(roleId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.mitebex.apex.services.view.AccessService#getAllPermissions(Person)
     */
    @Override
    public List<Permission> getAllPermissions(Person loggedInUser) {
        /** This currently gets all filtered permissions ignoring the specific user. */
        List<Permission> permissions = getPermissionDAO().getFilteredPermissions();
        // The DAO's list is sorted in place by Permission's natural order before it is returned.
        Collections.sort(permissions);
        return permissions;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.services.view.AccessService#getAllPermissionsForUser
     * (long)
     */
    @Override
    public List<Permission> getAllPermissionsForUser(long personId) {
        // Delegates to the permission DAO, which throws if it was never set.
        return getPermissionDAO().getPermissionsForPerson(personId);
    }

    /**
     * @see AccessService#getPermissionsForRole(long)
     */
    @Override
    public List<Permission> getPermissionsForRole(long agId) {
        return getPermissionDAO().getPermissionsForRole(agId);
    }

    /**
     * 
     * @see com.mitebex.apex.services.view.AccessService#hasPermissionsForPerson
     * (long, java.lang.String)
     */
    @Override
    public Boolean hasPermissionsForPerson(long personId, String permissionName) {
        return getPermissionDAO().hasPermissionsForPerson(personId, permissionName);
    }

    /**
     * Get a list of all the Permission names.
     * 
     * @return the all permission names
     */
    @Override
    public Set<String> getAllPermissionNames() {
        Set<String> names = new HashSet<String>();

        // A set drops duplicate names, so the number of names can be smaller than the number of
        // permissions.
        for (Permission permission : getPermissionDAO().getPermissions()) {
            names.add(permission.getName());
        }

        return names;
    }

    /**
     * Retrieve the Permission object given the id.
     * 
     * @param permissionId
     *            the permission id
     * @return the permission object or null.
     */
    @Override
    public Permission getPermission(long permissionId) {
        // Returns null when no permission has that id.
        return getPermissionDAO().getPermission(permissionId);
    }

	/**
	 * @see AccessService#saveOrUpdate(Permission)
	 */
	@Override
	public void saveOrUpdate(Permission permission) {
		getPermissionDAO().saveOrUpdate(permission);
	}

    /**
     * Create an instance of an AdministrativeGroup.
     * 
     * @param organization
     *            the organization
     * 
     * @return an AdministrativeGroup.
     */
    @Override
    public AdministrativeGroup createAdministrativeGroup(Organization organization) {
        // The group must have its organization set before the org role lookup, because that lookup
        // reads it back.
        AdministrativeGroup adminGroup = new DefaultAdministrativeGroupImpl();
        adminGroup.setOrganization(organization);
        // Any new Admin Group gets the USER role already attached.
        // Fetch the user role, then get the corresponding org role.
        Role userSystemRole = getRoleDAO().getRoleByName("USER");
        // The Organization the adminGroup belongs to
        Organization org = adminGroup.getOrganization();
        // And then get the org role
        OrgRole orgSystemRole = getRoleDAO().getOrgRoleByRoleOrganization(org, userSystemRole);
        // If the organization has no USER org role, the lookup result is added as returned, which
        // may be null.
        adminGroup.addRole(orgSystemRole);
        return adminGroup;
    }

    /**
     * get the AdminGroup based on id.
     * 
     * @param id
     *            the adminGroup id
     * @return an AdministrativeGroup
     */
    @Override
    public AdministrativeGroup getAdministrativeGroup(long id) {
        // Admin group reads go through the JPA-style DAO, while saves and deletes go through the
        // JDBC DAO.
        return getAdministrativeGroupDAO().getAdministrativeGroup(id);
    }

	/**
	 * @see AccessService#getAdminGroupByNameAndOrg
	 */
    @Override
    public AdministrativeGroup getAdminGroupByNameAndOrg(String permName, Organization org) {
        // Despite the parameter name, this looks up the admin group by name within the given
        // organization.
        return getAdministrativeGroupDAO().getAdminGroupByNameAndOrg(permName, org);
    }

	/**
	 * @see AccessService#getWebServiceUserAdminGroup
	 */
	@Override
	public AdministrativeGroup getWebServiceUserAdminGroup(Organization org) {
		// Delegates to the admin group DAO, which throws if it was never set.
		return getAdministrativeGroupDAO().getWebServiceUserAdminGroup(org);
	}

    /**
     * {@inheritDoc}
     * 
     * @see com.mitebex.apex.services.view.AccessService#getServiceProviderWebServiceUserAdminGroup(com.mitebex.apex.model.location.Organization)
     */
    @Override
    public AdministrativeGroup getServiceProviderWebServiceUserAdminGroup(Organization org) {
        // Delegates to the admin group DAO, which throws if it was never set.
        return getAdministrativeGroupDAO().getServiceProviderWebServiceUserAdminGroup(org);
    }

    /**
     * Save the AdministrativeGroup in the persistence layer.
     * 
     * @param adminGroup
     *            the administrative group.
     * 
     */
    @Override
    public void saveOrUpdate(AdministrativeGroup adminGroup) {
		// The save goes through the JDBC DAO, not the DAO used by persistAdministrativeGroup.
		getAdministrativeGroupJDBCDAO().saveOrUpdate(adminGroup);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AdministrativeGroup attachAdministrativeGroup(AdministrativeGroup role) {
        // Delegates to the admin group DAO, which throws if it was never set.
        return getAdministrativeGroupDAO().attachAdministrativeGroup(role);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void persistAdministrativeGroup(AdministrativeGroup role) {
		// persist the admin group.
		getAdministrativeGroupJDBCDAO().saveOrUpdate(role);

		// The JDBC save runs first, and then the same group is persisted through the other DAO.
		// Both writes happen on every call.
		getAdministrativeGroupDAO().persistAdministrativeGroup(role);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AdministrativeGroup mergeAdministrativeGroup(AdministrativeGroup role) {
        // The return value is the merged instance the caller should use from then on, not the
        // argument.
        return getAdministrativeGroupDAO().mergeAdministrativeGroup(role);
    }

    /**
     * 
     * @see AccessService#obtainAdministrativeGroup
     */
    @Override
    public AdministrativeGroup obtainAdministrativeGroup(long roleId,
            Collection<AdministrativeGroup> roles) {
        // A null collection is treated the same as no match.
        if (roles == null) {
            return null;
        }

        // Only the first group with a matching id is merged and returned.
        for (AdministrativeGroup role : roles) {
            if (role.getId() == roleId) {
                // The match is merged before it is returned, so the caller gets the managed
                // instance.
                return mergeAdministrativeGroup(role);
            }
        }

        return null;
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public Map<String, Collection<String>> saveOrUpdateAdminGroupRoles(AdministrativeGroup adminGroup,
            Collection<OrgRole> roles) {
        // Nothing is ever added to this map, so the early return never runs and the method returns
        // null.
        Map<String, Collection<String>> unsavedObjects = new HashMap<String, Collection<String>>();

        // now we need to figure out if we have to delete or add a role to the
        // admin group. (IT COULD BE BOTH!)
        // get the List of orgRoles we originally belong to:
        Collection<OrgRole> originalRoles = (Collection<OrgRole>) (Collection<?>) adminGroup.getRoles();

        // These are the ones that we want to remove from the original list
        // because they exist in both lists
        originalRoles.removeAll(roles);

        // if the original roles list is not empty, it now contains
        // those elements that we need to remove
        if (!originalRoles.isEmpty()) {
            // loop over the original roles list and remove
            for (Iterator<OrgRole> iter = originalRoles.iterator(); iter.hasNext();) {
                // Together with removeAll, this drains the live role collection held by the group.
                iter.next();
                // Removing through the iterator changes the group's own roles, so the later adds
                // rebuild the set from the requested roles.
                iter.remove();
            }
        }

        // return any objects that could not be saved; the caller must handle this situation.
        if (unsavedObjects.isEmpty() == false) {
            // Callers handle a non-null map as a failure to save.
            return unsavedObjects;
        }

        // now add the requested roles to the adminGroup.
        for (OrgRole orgRole : roles) {
            // After the clearing above, the group ends up with exactly the requested roles.
            adminGroup.addRole(orgRole);
        }

        // saves changes to Admin Group roles.
        getAdministrativeGroupDAO().saveOrUpdate(adminGroup);

        // null means every change was saved.
        return null;
    }
    
	/**
	 * Deletes an administrative group.
	 * 
	 * @param adminGroup The administrative group to delete.
	 */
	@Override
	public void deleteAdministrativeGroup(AdministrativeGroup adminGroup) {
		// Deletion goes through the JDBC DAO.
		getAdministrativeGroupJDBCDAO().deleteAdministrativeGroup(adminGroup);
	}
    
    /**
     * Deletes by id through the JDBC DAO, the same as the object overload.
     */
    @Override
    public void deleteAdministrativeGroup(long adminGroupId) {
		// This getter has no null guard, so a missing wiring throws NullPointerException here.
		getAdministrativeGroupJDBCDAO().deleteAdministrativeGroup(adminGroupId);
	}

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.mitebex.apex.services.view.AccessService#getAllAdminGroupPermissions
     * ()
     */
    @Override
    public Collection<AdministrativeGroupPermission> getAllAdminGroupPermissions() {
        // Delegates to the admin group DAO, which throws if it was never set.
        return getAdministrativeGroupDAO().getAllAdminGroupPermissions();
    }

    /**
     * Sets the role dao.
     * 
     * @param roleDAO
     *            the new role dao
     */
    public void setRoleDAO(RoleDAO roleDAO) {
        // Set by wiring. Every getRoleDAO call fails until this runs.
        this.roleDAO = roleDAO;
    }

    /**
     * Gets the role dao.
     * 
     * @return the role dao
     */
    public RoleDAO getRoleDAO() {
        // A missing wiring fails fast with a clear message instead of a later
        // NullPointerException.
        if (roleDAO == null) {
            throw new AlarmPointUninitializedException(
                    logString(LogMessages.DAO_ROLE_NOT_INI));
        }
        // Returns the role DAO once it is known to be set.
        return roleDAO;
    }

    /**
     * Sets the Permission dao.
     * 
     * @param permissionDAO
     *            the new Permission dao
     */
    public void setPermissionDAO(PermissionDAO permissionDAO) {
        // Set by wiring. Every getPermissionDAO call fails until this runs.
        this.permissionDAO = permissionDAO;
    }

    /**
     * Gets the Permission dao.
     * 
     * @return the Permission dao
     */
    public PermissionDAO getPermissionDAO() {
        // A missing wiring fails fast with a clear message.
        if (permissionDAO == null) {
            throw new AlarmPointUninitializedException(
                    logString(LogMessages.DAO_PERM_NOT_INI));
        }
        // Returns the permission DAO once it is known to be set.
        return permissionDAO;
    }

    /**
     * Gets the Administrative group dao.
     * 
     * @return the Administrative group dao.
     */
    public AdministrativeGroupDAO getAdministrativeGroupDAO() {
        // A missing wiring fails fast with a clear message.
        if (administrativeGroupDAO == null) {
            throw new AlarmPointUninitializedException(
                    logString(LogMessages.DAO_AGRP_NOT_INI));
        }
        // Returns the admin group DAO once it is known to be set.
        return administrativeGroupDAO;
    }

    /**
     * Sets the administrative group dao.
     * 
     * @param administrativeGroupDAO
     *            the AdministrativeGroupDAO.
     */
    public void setAdministrativeGroupDAO(AdministrativeGroupDAO administrativeGroupDAO) {
        // Set by wiring. Every getAdministrativeGroupDAO call fails until this runs.
        this.administrativeGroupDAO = administrativeGroupDAO;
    }

	/**
	 * Get the administrative group jdbc dao.
	 * 
	 * @return the administrative group jdbc dao.
	 */
	public AdministrativeGroupDAO getAdministrativeGroupJDBCDAO() {
		// Returns the field as is, so it can be null.
		return administrativeGroupJDBCDAO;
	}

	/**
	 * Sets the administrative group jdbc dao.
	 * 
	 * @param administrativeGroupJDBCDAO
	 *            the AdministrativeGroupDAO
	 */
	public void setAdministrativeGroupJDBCDAO(AdministrativeGroupDAO administrativeGroupJDBCDAO) {
		// Set by wiring. It is used for all admin group saves and deletes.
		this.administrativeGroupJDBCDAO = administrativeGroupJDBCDAO;
	}

    /**
     * Get how many systems roles exist in the system.
     * 
     * @return number of system roles.
     */
    @Override
    public int getSystemRoleCount() {
        // Delegates to the role DAO, which throws if it was never set.
        return getRoleDAO().getSystemRoleCount();
    }

	/**
     * @see AccessService#getRecipientDAO()
	 */
	@Override
	public RecipientDAO getRecipientDAO() {
		// A missing wiring fails fast with a clear message.
		if (recipientDAO == null) {
			throw new AlarmPointUninitializedException(logString(LogMessages.DAO_REC_NOT_INI));
        }
		// Returns the recipient DAO once it is known to be set.
		return recipientDAO;
    }

	/**
     * @see AccessService#setRecipientDAO(RecipientDAO)
	 */
	@Override
	public void setRecipientDAO(RecipientDAO recipientDAO) {
		// Set by wiring. The lookup methods below read the field directly.
		this.recipientDAO = recipientDAO;
	}

	/* (non-Javadoc)
     * @see com.mitebex.apex.services.view.AccessService#getRecipientByTargetName(com.mitebex.apex.model.location.Organization, java.lang.String)
	 */
	@Override
	public Recipient getRecipientByTargetName(Organization org, String recipientName) {
		// This reads the field directly and skips the guard, so an unset DAO throws
		// NullPointerException.
		return recipientDAO.findRecipient(org, recipientName);
	}

	/**
	 * Looks up the device recipient by target name. An unset DAO throws NullPointerException.
	 */
	@Override
	public Recipient getRecipientDeviceByTargetName(Organization org, String recipientName) {
		// Reads the field directly and skips the guard in getRecipientDAO.
		return recipientDAO.findRecipientDevice(org, recipientName);
	}

    /** {@inheritDoc} */
	@Override
	public Recipient getGroupRecipientByTargetName(Organization org, String recipientName) {
		// Runs the same lookup as getRecipientByTargetName, with no group-specific filter.
		return recipientDAO.findRecipient(org, recipientName);
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    public boolean isGroupTargetNameInUse(Organization org, String recipientName, String currentRecipientId) {
    	// The id of the current recipient is passed so the check can leave it out.
    	return recipientDAO.isTargetNameInUse(org, recipientName, currentRecipientId);
    }

	/* (non-Javadoc)
     * @see com.mitebex.apex.services.view.AccessService#getGroupTeamRecipientByTargetName(com.mitebex.apex.model.location.Organization, java.lang.String)
	 */
	@Override
	public Recipient getGroupTeamRecipientByTargetName(Organization org, String recipientName) {
		// Reads the field directly and skips the guard in getRecipientDAO.
		return recipientDAO.findGroupTeamRecipient(org, recipientName);
	}

	/* (non-Javadoc)
     * @see com.mitebex.apex.services.view.AccessService#getGroupableRecipient(long)
	 */
	@Override
	public GroupableRecipient getGroupableRecipient(long recipientId) {
		// Reads the field directly and skips the guard in getRecipientDAO.
		return recipientDAO.getGroupableRecipient(recipientId);
	}

	/* (non-Javadoc)
     * @see com.mitebex.apex.services.view.AccessService#getRecipient(long)
	 */
	@Override
	public Recipient getRecipient(long recipientId) {
		// Reads the field directly and skips the guard in getRecipientDAO.
		return recipientDAO.getRecipient(recipientId);
	}

	/* (non-Javadoc)
     * @see com.mitebex.apex.services.view.AccessService#getAdministrativeGroupByOrgName(long, java.lang.String)
	 */
	@Override
	public AdministrativeGroup getAdministrativeGroupByOrgName(long orgId, String name) {
		// Looks up the group by name within the organization with that id.
		return getAdministrativeGroupDAO().getAdministrativeGroupByOrgName(orgId, name);
	}

	/**
	 * @see AccessService#getVisibleRoles(AdministrativeGroup)
	 */
	@Override
	public Set<Role> getVisibleRoles(AdministrativeGroup adminGroup) {
		// The set is pre-sized to the role count, since at most that many roles can be visible.
		Set<Role> roles = new HashSet<Role>(adminGroup.getRoles().size());
        for (Role r : adminGroup.getRoles()) {
			// Roles whose names are in the filter set are hidden, and the match is an exact string
			// compare.
			if (!getFilteredRoles().contains(r.getName())) {
				roles.add(r);
			}
		}

		// A new set is returned, so changing it does not change the group's roles.
		return roles;
	}

	/**
	 * @see AccessService#getFilteredRoles
	 */
	@Override
	public Set<String> getFilteredRoles() {
		// This is created lazily so that no filter configured means nothing is hidden.
		if (filteredRoles == null) {
        	filteredRoles = new HashSet<String>();
		}
		// The live set is returned, so callers that add to it change the filtering.
		return filteredRoles;
	}

	/**
	 * @see AccessService#setFilteredRoles(Set)
	 */
	@Override
	public void setFilteredRoles(Set<String> filteredRoles) {
		// A null here is replaced with an empty set on the next read.
		this.filteredRoles = filteredRoles;
	}

	/* (non-Javadoc)
     * @see com.mitebex.apex.services.view.AccessService#findAdministrativeGroupByOrgRole(com.mitebex.apex.access.OrgRole)
	 */
	@Override
	public Collection<AdministrativeGroup> findAdministrativeGroupByOrgRole(OrgRole orgRole) {
		// Delegates to the admin group DAO, which throws if it was never set.
		return getAdministrativeGroupDAO().findAdministrativeGroupByOrgRole(orgRole);
    }

	/**
	 * @see AccessService#countRecipientsWithoutUuids
	 */
    @Override
    public int countRecipientsWithoutUuids() {
		// Delegates to the recipient DAO, going through the guard.
		return getRecipientDAO().countRecipientsWithoutUuids();
	}

    /**
     * @see AccessService#addUuidToRecipients
     */
    @Override
    public int addUuidToRecipients(int total, int batchSize) {
        // Logs the start and end around the DAO call so the elapsed time of the batch update can
        // be seen.
        LOGGER.info("start of addUuidToRecipients");
        long startTime = System.currentTimeMillis();
        // The DAO does the batching, and the return value is its count of recipients updated.
        int totalUpdated = getRecipientDAO().addUuidToRecipients(total, batchSize);
        // This is wall-clock time, so a system clock change during the run distorts it.
        long elapsedTime = System.currentTimeMillis() - startTime;
        LOGGER.info("end of addUuidToRecipients, time = " + elapsedTime
                + " ms and updated " + totalUpdated + " recipients");
        // Returns the DAO's count of updated recipients unchanged.
        return totalUpdated;
    }

}
