/*
 * Saves administrative groups as ROLE rows and their permission grants as ROLE_PERM_GRANTS rows,
 * using the inherited JDBC template and connection. saveOrUpdate inserts or updates the ROLE row
 * and then always calls saveOrUpdatePermissionGrants. That method inserts each grant the group
 * holds and then deletes every stored grant of the group that is not among them. Both writes put
 * the id from the injected LoggedInUserRegistry into WEB_UPDATED, so the registry must be set
 * before any save. Deletion works by role id, and disassembleMergedAccounts runs a fixed batch of
 * statements around one user id.
 */
package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.access.AdministrativeGroupPermission;
import com.mitebex.apex.access.AdministrativeGroupPermissionGrant;
import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.access.OrgRole;
import com.mitebex.apex.dao.AdministrativeGroupDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.registry.LoggedInUserRegistry;
import com.mitebex.foundation.log.LogProxy;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

/**
 * jdbc implementation of the AdminGroupDAO. 
 * 
 * 
 */
public class AdministrativeGroupDAOImpl extends SpringJDBCDAOImpl implements AdministrativeGroupDAO {

    //Fields
    private final LogProxy logProxy = new LogProxy(getClass());
    /**
     * Supplies the user id written to every WEB_UPDATED column; it is set through
     * setLoggedInUserRegistry, and a save made while it is unset fails with a
     * NullPointerException.
     */
    private LoggedInUserRegistry loggedInUserRegistry;
    
    //SQL Statements
    private static final String DELETE_AG_BY_ID = "delete from ROLE where ROLE_ID = ?";
    /**
     * The conflict key is the (source role, target role, permission) triple, so saving an
     * unchanged group again adds no rows and raises no error.
     */
    private static final String INSERT_AG_PERM_GRANT = "insert into ROLE_PERM_GRANTS (SRC_ROLE_ID, TARGET_ROLE_ID, ROLE_PERM_ID, WEB_UPDATED) VALUES (?, ?, ?, ?) on conflict (SRC_ROLE_ID, TARGET_ROLE_ID, ROLE_PERM_ID) DO NOTHING";
    private static final String INSERT_ROLE = "insert into ROLE (ROLE_ID, ORG_ID, NAME, DESCRION, WEB_UPDATED, UUID) values (?, ?, ?, ?, ?, ?)";
    private static final String UPDATE_ROLE = "update ROLE set NAME = ?, DESCRION = ? , WEB_UPDATED = ? where ROLE_ID = ?";
    private static final String DELETE_AG_PERM_GRANT_BY_SRC_AG = "delete from ROLE_PERM_GRANTS where SRC_ROLE_ID = ?";
    /**
     * Appended once per grant to DELETE_AG_PERM_GRANT_BY_SRC_AG; each copy adds two placeholders
     * that keep one (target role, permission) pair out of the delete.
     */
    public static final String DELETE_AG_PERM_GRANT_BY_SRC_AG_WHERE_CLAUSE = " AND NOT (target_role_id = ? AND role_perm_id = ? ) ";
    
    @Override
    public void disableFilters() {
        throw new NotImplementedException();
    }

    @Override
    public void enableFilters() {
        throw new NotImplementedException();
    }

    @Override
    public AdministrativeGroup getAdministrativeGroup(long id) {
        return null;
    }

    @Override
    public List<DefaultAdministrativeGroupImpl> getAdministrativeGroupByOrg(Organization org) {
        throw new NotImplementedException();
    }

    @Override
    public Collection<AdministrativeGroup> findAdministrativeGroupByOrgRole(OrgRole orgRole) {
        return null;
    }

    @Override
    public void saveOrUpdate(AdministrativeGroup sourceRole)
    {
        if (sourceRole == null)
        {
            // A null group is rejected before any SQL runs, with a message formatted through the
            // log proxy.
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_ROLE_PERSIST));
        }
        if (sourceRole.isNew()) 
        {
            // A new group gets its key from newPrimaryKey() before the insert; organization id,
            // name, description and UUID are taken from the object.
            Long newPK = new Long(newPrimaryKey());
            Object[] params = new Object[] { newPK, new Long(sourceRole.getOrganization().getId()), sourceRole.getName(), sourceRole.getDescription(), getLoggedInUserRegistry().getLoggedInUserId(), sourceRole.getUuid() } ;
            getJdbcTemplate().update(INSERT_ROLE, params);            
            // The generated key is written back because saveOrUpdatePermissionGrants reads getId()
            // as SRC_ROLE_ID; without it the grants would not be tied to the inserted row.
            sourceRole.setId(newPK);
        }
        else
        {
            // Only name, description and the updating user change; organization and UUID keep the
            // values they were inserted with.
            Object[] params = new Object[] { sourceRole.getName(), sourceRole.getDescription(), getLoggedInUserRegistry().getLoggedInUserId(), new Long(sourceRole.getId()) };
            getJdbcTemplate().update(UPDATE_ROLE, params);
        }
        // Runs after both branches, so every save also brings the stored grant set in line with
        // the group's current grants.
        saveOrUpdatePermissionGrants(sourceRole);
    }

    @Override
    public void saveOrUpdate(AdministrativeGroupPermissionGrant permissionGrant) {
        throw new NotImplementedException();
    }

    @Override
    public AdministrativeGroup attachAdministrativeGroup(AdministrativeGroup role) {
        return null;
    }

    @Override
    public void persistAdministrativeGroup(AdministrativeGroup role) {}
        
    @Override
    public AdministrativeGroup mergeAdministrativeGroup(AdministrativeGroup role) {
        return null;
    }

    /**
     * Attaches master-detail object (or has cascade effect, pick your poison) the permission grants to the source role. An attempt
     * to insert an duplicate grant permission will be ignored via ON CONFLICT DO NOTHING.
     * 
     * Further, any existing permissions not in the set will be removed from the database.
     * 
     * @param  sourceRole  the role we are saving.
     */
    @Override
    public void saveOrUpdatePermissionGrants(AdministrativeGroup sourceRole)
    {
        if (sourceRole == null)
        {
            throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_PERM_ROLE_PERSIST));
        }

        Long sourceRoleId = new Long(sourceRole.getId());
        // The delete starts as "remove every grant of this role" and is narrowed by one NOT clause
        // per grant that should stay.
        String deleteAgPermGrantBySrcAg = DELETE_AG_PERM_GRANT_BY_SRC_AG;
        List<Long> targetRolePermIds = new ArrayList<Long>();

        for(AdministrativeGroupPermissionGrant permGrant : sourceRole.getPermissionGrants())
        {
            deleteAgPermGrantBySrcAg += DELETE_AG_PERM_GRANT_BY_SRC_AG_WHERE_CLAUSE;
            // Ids go in as pairs, target role first and permission second, matching the two
            // placeholders of the clause appended just above.
            targetRolePermIds.add(permGrant.getTargetRoleId());
            targetRolePermIds.add(permGrant.getPermissionId());
            // Inserts run before the delete, and each inserted pair is excluded from that delete,
            // so the current grants survive it.
            getJdbcTemplate().update(INSERT_AG_PERM_GRANT, new Object[] {sourceRoleId, permGrant.getTargetRoleId(), permGrant.getPermissionId(), getLoggedInUserRegistry().getLoggedInUserId()});
        }
        //remove any perms that are not active/current
        try (PreparedStatement preparedStatement = getConnection().prepareStatement(deleteAgPermGrantBySrcAg))
        {
            // Placeholder 1 is the role id and the pairs follow. For role 9 with grants (5,7) and
            // (6,8), the values bound are 9,5,7,6,8, so every grant of role 9 except those two is
            // removed. A group with no grants gets the bare delete, which clears all of its
            // grants.
            preparedStatement.setLong(1, sourceRoleId);
            int i = 2;
            for(long targetRolePermId : targetRolePermIds)
            {
                preparedStatement.setLong(i++, targetRolePermId);
            }
            preparedStatement.executeUpdate();
        }
        catch(SQLException ex)
        {
            // Only the delete is covered by this handler; the template inserts above report
            // failures through their own exceptions.
            throw new RuntimeException("Failed to delete role permissions", ex);
        }
    }

    @Override
    public void deleteAdministrativeGroup(AdministrativeGroup adminGroup) {
        this.deleteAdministrativeGroup(adminGroup.getId());
    }

    @Override
    public void deleteAdministrativeGroup(long adminGroupID) {
        // Issues a delete against ROLE only; this method runs no statement on ROLE_PERM_GRANTS.
        getJdbcTemplate().update(DELETE_AG_BY_ID, new Object[] {new Long(adminGroupID)});        
    }

    @Override
    public Collection<AdministrativeGroupPermission> getAllAdminGroupPermissions() {
        return null;
    }

    @Override
    public AdministrativeGroupPermission getAdminGroupPermissionByName(String permName) {
        return null;
    }
    
    @Override
    public AdministrativeGroup getAdminGroupByNameAndOrg(String permName, Organization org) {
        return null;
    }

    @Override
    public AdministrativeGroup getWebServiceUserAdminGroup(Organization org) {
        return null;
    }

    @Override
    public AdministrativeGroup getServiceProviderWebServiceUserAdminGroup(Organization org) {
        return null;
    }

    @Override
    public AdministrativeGroupPermission getAdminGroupPermissionById(long permId) {
        return null;
    }

    @Override
    public DefaultAdministrativeGroupImpl getAdministrativeGroupByOrgName(long orgId, String name) {
        return null;
    }

    private LogProxy getLogProxy() {
        return this.logProxy;
    }

    @Override
    public boolean adminGroupContainsPermission(AdministrativeGroup adminGroup,
            String permission) {
        return false;
    }

    public LoggedInUserRegistry getLoggedInUserRegistry() {
        return loggedInUserRegistry;
    }

    public void setLoggedInUserRegistry(LoggedInUserRegistry loggedInUserRegistry) {
        this.loggedInUserRegistry = loggedInUserRegistry;
    }

    @Override
    public void disassembleMergedAccounts(long userId)
    {
        getJdbcTemplate().update("DELETE FROM ROLE_FUNC WHERE ROLE_ID = 1 AND ORG_FUNC_ID = 100");
        getJdbcTemplate().update("DELETE FROM ROLE_FUNC WHERE ROLE_ID = 2 AND ORG_FUNC_ID = 1");
        // The order matters: every row holding FUNC_ID 1 is first moved to 2, and then the given
        // person's rows are set to 1, so afterwards only that person's rows hold FUNC_ID 1.
        getJdbcTemplate().update("UPDATE PERSONS_FUNC SET FUNC_ID = 2 WHERE FUNC_ID = 1");
        // The user id is concatenated into the statement as a number instead of being bound as a
        // parameter.
        getJdbcTemplate().update("UPDATE PERSONS_FUNC SET FUNC_ID = 1 WHERE PERSON_ID =" + userId);
        getJdbcTemplate().update("INSERT INTO ORG_FUNC_PERMS ( ORG_FUNC_ID, PERM_ID ) VALUES ( 1, 17100)");
        getJdbcTemplate().update("INSERT INTO ORG_FUNC_PERMS ( ORG_FUNC_ID, PERM_ID ) VALUES ( 1, 17101)");
        getJdbcTemplate().update("INSERT INTO ORG_FUNC_PERMS ( ORG_FUNC_ID, PERM_ID ) VALUES ( 1, 19000)");
        getJdbcTemplate().update("INSERT INTO ORG_FUNC_PERMS ( ORG_FUNC_ID, PERM_ID ) VALUES ( 1, 19001)");
        getJdbcTemplate().update("INSERT INTO ORG_FUNC_PERMS ( ORG_FUNC_ID, PERM_ID ) VALUES ( 1, 19002)");

    }

    @Override
    public List<AdministrativeGroup> getRolesByIds(Collection<Long> roleIds)
    {
        return null;
    }

    @Override
    public List<AdministrativeGroup> getRolesWhichUserHasPermissions(Person user, List<String> permissions)
    {
        return Collections.emptyList();
    }

    @Override
    public List<String> getRoleNamesWithPermissions(List<String> permissions, long orgId)
    {
        return Collections.emptyList();
    }
}
